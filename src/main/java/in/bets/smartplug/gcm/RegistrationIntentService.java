/*
 * Runs on the IntentService worker thread. It gets a push token from InstanceID for the sender id
 * in the gcm_defaultSenderId resource and saves it through SharedPrefDB, where CreateGCMRegID
 * reads it. Any failure is caught and logged as a warning, so nothing is stored and the next
 * lookup still finds the id missing.
 */
package in.bets.smartplug.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

public class RegistrationIntentService extends IntentService {

    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();

    }

    private void registerGCM() {
    	try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        Logger.i("RegistrationIntentService", getString(R.string.gcm_defaultSenderId));
        // getToken blocks on network I/O, which is why it runs here off the main thread.
        String token = instanceID.getToken( getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d("GCMRegIntentService", "token received");

            SharedPrefDB sharedPrefDB = new SharedPrefDB(this);
            sharedPrefDB.setGCMDeviceRegId(token);
        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error");
        }
    	
       
    }
}
