/*
 * Posts a single big-text system notification whose tap opens GreenActivity in a fresh task,
 * replacing any earlier one with the same ID. Callers construct it with a Context, then call
 * setCustomNotification, which copies title, message, icon and ID into fields and starts an
 * AsyncTask that builds and posts it. The static NotificationManager is reassigned by every
 * constructor.
 */
package in.bets.smartplug.ui.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import in.bets.smartplug.ui.GreenActivity;
import in.bets.smartplug.ui.R;

public class CreateNotification {

	private static NotificationManager mNotificationManager;
	private Context context;
	private String title, msg;
	private int drawable;
	private int notificationID=0;

	public CreateNotification(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setCustomNotification(String title, String msg, int drawable,int notificationID) {

		this.title = title;
		this.msg = msg;
		this.drawable = drawable;
		this.notificationID=notificationID;

		// The background task reads the fields when it runs, so a second call before then
		// overwrites the first message.
		new Create().execute();

	}

	public class Create extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Notification noti = setCustomViewNotification();

			// Lights, vibration and sound use the system defaults; FLAG_ONLY_ALERT_ONCE keeps an
			// update to an already shown notification silent.
			noti.defaults |= Notification.DEFAULT_LIGHTS;
			noti.defaults |= Notification.DEFAULT_VIBRATE;
			noti.defaults |= Notification.DEFAULT_SOUND;

			noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

			mNotificationManager.notify(notificationID, noti);

			return null;
		}

	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification setCustomViewNotification() {

		Notification notification = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		} else {
			Intent intentOpenApp = new Intent(context, GreenActivity.class);
			intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The fixed request code and identical intent make every call reuse one PendingIntent,
			// updated in place by FLAG_UPDATE_CURRENT.
			PendingIntent pendingIntentOpenApp = PendingIntent.getActivity(
					context, 10021, intentOpenApp,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.launcher);

			notification = new NotificationCompat.Builder(context)
			.setSmallIcon(drawable)
			.setAutoCancel(true)
			.setLargeIcon(icon)
			.setContentText(msg)
			.setStyle(
					new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentIntent(pendingIntentOpenApp).setContentTitle(title).build();
		}

		return notification;
	}





}
