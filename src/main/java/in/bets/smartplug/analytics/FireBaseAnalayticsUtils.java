package in.bets.smartplug.analytics;

import android.content.Context;

import in.bets.smartplug.utility.Logger;

/**
 * The analytics library is not available, so events are recorded through Logger only.
 */
public class FireBaseAnalayticsUtils {

	private static final String TAG = "FireBaseAnalayticsUtils";

	/**
	 * Set by registerAnalytics. While it is null, trackEvent drops every event.
	 */
	private static Context context;

	public static void registerAnalytics(Context ctx) {
		// Keeps the application context, so this static field never holds on to an activity.
		context = ctx.getApplicationContext();
		Logger.i(TAG, "analytics registered for " + context.getPackageName());
	}

	/**
	 * Does nothing until registerAnalytics has run.
	 */
	public static void trackEvent(String event) {
		if (context == null) {
			return;
		}
		Logger.i(TAG, "event: " + event);
	}
}
