/*
 * Gives an activity the device's push registration id. getRegId returns the id cached in
 * SharedPrefDB when there is one. If there is none and the network is up, registerGCM starts
 * RegistrationIntentService, which fetches and stores the token later. So a first call returns the
 * still-empty cached value, or null when offline because regId is never assigned, and a later call
 * reads the stored token.
 */
package in.bets.smartplug.gcm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

public class CreateGCMRegID {
	Activity context;
	GoogleCloudMessaging gcm;

	private String regId;
	private SharedPrefDB sharedPrefDB;

	public CreateGCMRegID(Activity activity) {
		context = activity;
		sharedPrefDB = new SharedPrefDB(context);
	}

	public String getRegId() {

		// Calling trim() requires the stored value to be non-null; a whitespace-only id counts as
		// missing here.
		if (sharedPrefDB.getGCMDeviceRegId().trim().length() == 0) {
			if (BaseActivity.checkNetworkStatus(context)) {
				regId = registerGCM();
				Logger.i("RegisterActivity", "GCM RegId: " + regId);
			}
		} else {
			regId = sharedPrefDB.getGCMDeviceRegId();
		}
		return regId;
	}

	private String registerGCM() {

		gcm = GoogleCloudMessaging.getInstance(context);
		regId = sharedPrefDB.getGCMDeviceRegId();

		// TextUtils.isEmpty does not trim, so a whitespace-only id reaches the toast branch
		// instead of registering.
		if (TextUtils.isEmpty(regId)) {
			// the token is fetched and stored asynchronously by RegistrationIntentService
			registerInBackground();

			Log.d("RegisterActivity",
					"registerGCM - successfully registered with GCM server - regId: "
							+ regId);
		} else {
			((BaseActivity) context).showToast("RegId already available");
		}
		return regId;
	}

	private void registerInBackground() {
		Intent itent = new Intent(context, RegistrationIntentService.class);
		context.startService(itent);

	}
}
