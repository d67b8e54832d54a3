/*
 * Opens dialog-style activities from any context, passing the text to show as intent extras.
 * showDialog and showDialogTest build the same implicit intent for the dialog action, while
 * showDeviceExpireDialog names the expiry activity directly and adds a payment URL.
 */
package in.bets.smartplug.utility;

import android.content.Context;
import android.content.Intent;

import in.bets.smartplug.ui.ActivityDialogExpire;
import in.bets.smartplug.ui.R;

public class ServiceDialog {
    public static void showDialog(final Context context, String title,
                                  String message, String deviceID) {

        // Resolved by action name, so whichever activity declares this action in the manifest
        // receives the extras.
        Intent intent = new Intent("in.bets.smartplug.ui.DIALOG_ACTIVITY");
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("deviceID", deviceID);
        // NEW_TASK is required when the context is not an Activity, such as a receiver or service;
        // CLEAR_TOP closes activities above an existing instance and brings it forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showDialogTest(final Context context, String title,
                                  String message, String deviceID) {

        Intent intent = new Intent("in.bets.smartplug.ui.DIALOG_ACTIVITY");
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("deviceID", deviceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showDeviceExpireDialog(final Context context, String msg,
                                  String url) {
        Intent intent = new Intent(context, ActivityDialogExpire.class);
        intent.putExtra("message", msg);
        // The extra's key comes from a string resource, so the receiving activity must read it
        // back with the same resource.
        intent.putExtra(context.getString(R.string.paymentUrl), url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
