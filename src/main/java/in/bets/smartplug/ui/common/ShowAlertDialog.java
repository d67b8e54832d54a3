package in.bets.smartplug.ui.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

import in.bets.smartplug.ui.R;
import in.bets.smartplug.utility.ShowMessages;

public class ShowAlertDialog {

	/**
	 * The activity whose update dialog is open. MainActivity asks again on every resume, so while
	 * that activity is alive with the dialog open no second dialog is stacked on it.
	 */
	private static WeakReference<Activity> shownOn;

	/**
	 * Tells the user a newer version exists and offers the store page or to go on. The dialog can
	 * only be closed with its buttons.
	 */
	public static void showUpdateAppDialog(final Activity activity) {
		Activity current = shownOn != null ? shownOn.get() : null;
		// A holder that has been collected, is finishing or is destroyed no longer blocks a new
		// dialog.
		if (current != null && !current.isFinishing() && !current.isDestroyed()) {
			return;
		}
		// Remembered before the dialog opens.
		shownOn = new WeakReference<Activity>(activity);
		ShowMessages.showCustomAlertDialogOptions(activity, activity.getString(R.string.beconnected),
				"A newer version of the app is available. Update now?", "UPDATE", "LATER",
				new ShowMessages.AlertDialogClickListener() {
					@Override
					public void onPositiveClick() {
						// Either button clears the record, so the next resume may ask again.
						shownOn = null;
						openStorePage(activity);
					}

					@Override
					public void onNegativeClick() {
						shownOn = null;
					}
				});
	}

	private static void openStorePage(Activity activity) {
		String id = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			// no store app: the web listing
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}
}
