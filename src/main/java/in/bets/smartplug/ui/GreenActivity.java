/*
 * Shows a green start screen, makes sure the app may write to external storage, and then hands
 * over to Splash. If the permission is already granted, gotoSplash waits one second on a worker
 * thread and then opens Splash. Otherwise an explanatory dialog leads to the system permission
 * prompt, and its answer arrives in onRequestPermissionsResult. On denial, that callback shows a
 * second dialog whose Continue button also leads to gotoSplash. Creation also empties the static
 * notifications collection.
 */
package in.bets.smartplug.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import in.bets.smartplug.ui.common.CreateGenericNotification;
import in.bets.smartplug.utility.ShowMessages;

public class GreenActivity extends Activity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green);

        // Only starts a thread or shows a dialog and does not block, so the notification clearing
        // below still runs at once.
        checkPermission();
        try {
            // Any exception from clearing is printed and swallowed so that startup goes on.
            CreateGenericNotification.notifications.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeping off the main thread keeps the green layout on screen for about one second without
     * freezing the UI.
     */
    private void gotoSplash() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Looper.prepare();

                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {

                    // Sits in finally, so Splash opens even if prepare or sleep throws; finish
                    // removes this screen so Back from Splash does not return to it.
                    Intent i = new Intent(GreenActivity.this, Splash.class);
                    startActivity(i);
                    finish();
                }
            }

        });

        thread.start();
    }

    /**
     * Granted goes straight to gotoSplash; otherwise only the dialog's positive button leads on,
     * via requestPermission.
     */
    public void checkPermission() {

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            gotoSplash();
        }
        else {

            ShowMessages.showCustomAlertDialogOptions(this, "Permission Alert ", "In order to perform smoothly, " +
                    "Application requires to access your phone storage. Please click allow in the next message prompt.", "Continue", null, new ShowMessages.AlertDialogClickListener() {

                @Override
                public void onPositiveClick() {

                    requestPermission();
                }

                @Override
                public void onNegativeClick() {
                    ShowMessages.showToast(GreenActivity.this, "Please remove negative button");
                }
            });
        }
    }

    public void requestPermission() {

        // The system prompt's answer comes back through onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is cut short, falls into the
                // denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoSplash();
                } else {
                    ShowMessages.showCustomAlertDialogOptions(this, "Alert", "Permission denied to access the phone storage. " +
                            "This may limit the App functionality.", "Continue ", null,
                            new ShowMessages.AlertDialogClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    // Denial still continues to Splash once acknowledged, so the
                                    // app runs without storage access.
                                    gotoSplash();
                                }

                                @Override
                                public void onNegativeClick() {
                                    ShowMessages.showToast(GreenActivity.this, "Please remove negative button");
                                }
                            }

                    );

                }
                break;
        }
    }
}
