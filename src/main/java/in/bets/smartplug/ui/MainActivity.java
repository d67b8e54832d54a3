/*
 * Hosts the app's main fragments, prepares the picture storage folder, and acts on notification
 * intents that start it. onCreate fixes portrait orientation, records itself in a static field
 * read through getApplicationContextOfApp, stores the folder path in the static BASEPATH, and
 * starts a service when the GCM_NOTIFICATION extra asks for a restart or cancel. onBackPressed
 * routes Back by which fragment sits in each container. onResume shows the update dialog when the
 * old-version flag saved after login is true, and onPause finishes the activity when the main
 * container holds a fragment.
 */
package in.bets.smartplug.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import in.bets.smartplug.service.ServiceIntruderSchedulerCancel;
import in.bets.smartplug.service.ServiceMotionSensorRestart;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.common.ShowAlertDialog;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private final ArrayList <String> brands = new ArrayList<>();
    /**
     * Intent extra key whose value selects the notification action in onCreate.
     */
    public static final String NOTIFICATION_INTENT_TYPE = "GCM_NOTIFICATION";
    public static CustomSplitActionBarFrag cSAB;

    /**
     * Holds "basePath" until onCreate replaces it with the picture folder path.
     */
    public static String BASEPATH = "basePath";
    public File directory;
    private final String TAG = "MainActivity";
    private static MainActivity mainActivity;
    private Device deviceInvite;
    private SharedPrefDB sharedPrefDB;
    public Fragment currentFragment;
    private static final int PERMISSION_REQUEST_CODE = 1;


    /**
     * Returns the most recently created MainActivity, or null before any onCreate has run.
     */
    public static Context getApplicationContextOfApp() {
        return mainActivity;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* Status bar color from API 21 onwards */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.activity_main);
        sharedPrefDB = new SharedPrefDB(this);
        mainActivity = this;

        // Folder under the public Pictures directory; it is created along with any missing parents
        // when absent.
        File directory = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES) + "/SmartPlug/" + ".pics");
        if (!directory.exists()) {
            directory.mkdirs();
            Logger.i(TAG, "directory");
        }

        BASEPATH = directory.getPath();
        Logger.i(TAG, directory.toString());

        try {
            String notif_type;
            Bundle b = getIntent().getExtras();

            // Without extras notif_type stays null, and only the final log branch runs.
            if (b != null) {

                notif_type = b.getString(NOTIFICATION_INTENT_TYPE);

            } else {

                notif_type = null;
            }

            // Types are matched ignoring case. Example: "restart" starts
            // ServiceMotionSensorRestart with the deviceId extra, and "CANCEL" starts
            // ServiceIntruderSchedulerCancel.
            if (notif_type != null
                    && notif_type.equalsIgnoreCase("RESTART")) {
                Intent smartIntent = new Intent(this, ServiceMotionSensorRestart.class);
                try {
                    smartIntent.putExtra("deviceId", b.getString("deviceId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startService(smartIntent);
            } else if (notif_type != null
                    && notif_type.equalsIgnoreCase("CANCEL")) {

                Intent scheduleCancelIntent = new Intent(this, ServiceIntruderSchedulerCancel.class);
                scheduleCancelIntent.putExtra("deviceId", b.getString("deviceId"));
                startService(scheduleCancelIntent);

            } else if (notif_type != null && notif_type.equalsIgnoreCase(getResources().getString
                    (R.string.app_name))) {
                // An extra equal to the app name marks a normal launch and is only logged.
                Logger.e(TAG, "Activity not started from notification");


            } else {
                Logger.e(TAG, "notif: " + notif_type);
            }
        } catch (Exception e) {
            // Any failure while reading extras or starting a service is only printed, so the
            // screen still opens.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int stack = fm.getBackStackEntryCount();
        Fragment f = fm.findFragmentById(R.id.frame_container);
        Fragment myF = fm.findFragmentById(R.id.myframe_container);
        // With a fragment in the main container and no stored devices, Back commits
        // currentFragment again instead of leaving. With devices, that fragment handles Back first
        // and then the default behaviour runs. currentFragment must be set, and in the second case
        // it must be a BaseFragment.
        if (f != null) {
            SmartPlugDB smartPlugDB = new SmartPlugDB(this);
            ArrayList<Device> deviceList = new ArrayList<>();
            deviceList = smartPlugDB.getDeviceList();
            if (deviceList.size() < 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, currentFragment)
                        .commit();
            } else {
                ((BaseFragment) currentFragment).onBackPressed();
                super.onBackPressed();
            }

        } else if ((myF != null && (myF instanceof AcknowledgeAlertFrag)
                || (myF instanceof InviteUserFrag) || (myF instanceof SettingsFrag))
                && stack < 1) {
            // stay on these screens while the back stack is empty
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sharedPrefDB != null) {
            boolean isOldVersion = sharedPrefDB.isAppOldVersion();
            // The flag is written by Login's version check; while it stays true, the dialog shows
            // on every resume.
            if (isOldVersion) {
                Logger.i(TAG, "** APP UPDATE DIALOG VISIBLE****");
                ShowAlertDialog.showUpdateAppDialog(this);
            }
        }

		
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "**APP SET IN BACKGROUND**");
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		Logger.i(TAG, " IS CHANGED NAME--> " + ConstantsTags.ISCHENGED_SETTINGS);
		// With a fragment in the main container, any pause, such as switching to another app,
		// finishes this activity.
		if (f != null) {
            finish();
        }
    }
}
