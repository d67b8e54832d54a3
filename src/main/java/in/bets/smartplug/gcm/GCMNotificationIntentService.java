package in.bets.smartplug.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import in.bets.smartplug.ui.ActivityDialog;
import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.common.CreateGenericNotification;
import in.bets.smartplug.ui.common.CreateNotification;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.JsonTagContainer;
import in.bets.smartplug.ui.constants.NotificationIDConstants;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;
import in.bets.smartplug.utility.ServiceDialog;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE). This app defines the
 * push format: each message is a flat set of string keys.
 * <ul>
 * <li>alertType: the message type, one of the ConstantsTags types: DEVICE_ACK (the plug carried
 * out a switch command), DEVICE_INTRUDER (the plug's motion sensor detected someone),
 * DEVICE_BALANCE, DEVICE_RESET, DEVICE_USER_BLOCKED, DEVICE_MASTER_CHANGE,
 * DEVICE_SCHEDULE_UPDATE, DEVICE_SCHEDULE_RESET, ...</li>
 * <li>alertBody: the text shown to the user.</li>
 * <li>deviceId (optional): the plug the message is about.</li>
 * <li>deviceStatus (optional): the plug's switch state, "ON" or "OFF".</li>
 * <li>actionPending (optional): "true" while a switch command is still on its way, else "false".</li>
 * <li>badge (optional): the number of unread notifications; without it the count goes up by one.</li>
 * <li>paymentGwUrl (optional): the payment page of an expired plug; ActivityDialogExpire offers it.</li>
 * </ul>
 * An acknowledgement opens the acknowledgement list next (NOTIF_TYPE "ACK"), any other message the
 * alert list. An intruder alert gets its own notification (NotificationIDConstants.INTRUDER_DETECTED)
 * and ActivityDialog, which re-arms the sensor or stops its alerts; the other messages collect in one
 * inbox-style notification.
 */
public class GCMNotificationIntentService extends GcmListenerService {

    private static final String TAG = "GCMNotificationIntentService";

    /**
     * "ACK" after an acknowledgement, "ALERT" after any other message; read by AcknowledgeAlertFrag.
     */
    public static String NOTIF_TYPE = "";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for any key the message leaves out.
        String alertType = data.getString(JsonTagContainer.ALERTTYPE);
        String alertBody = data.getString(ConstantsTags.ALERT_BODY);
        String deviceId = data.getString(ConstantsTags.DEVICE_ID);
        String title = getString(R.string.app_name);
        Logger.i(TAG, "push message type " + alertType);

        // Set on every message, so it only ever reflects the latest one.
        NOTIF_TYPE = TextUtils.equals(ConstantsTags.DEVICE_ACK, alertType) ? "ACK" : "ALERT";

        SharedPrefDB sharedPrefDB = new SharedPrefDB(this);
        String badge = data.getString(ConstantsTags.BADGE);
        // A sent badge replaces the stored count. Without one the count rises by one: stored 3
        // with no badge gives 4, badge "0" gives 0.
        sharedPrefDB.setNotificationBadge(badge != null ? Integer.parseInt(badge) : sharedPrefDB.getNotificationBadge() + 1);

        // a plug that is not stored matches no row, so the update changes nothing
        if (deviceId != null && (data.containsKey(ConstantsTags.DEVICE_STATUS) || data.containsKey(ConstantsTags.ACTION_PENDING))) {
            // Only the keys present in the message change the stored device. Its other fields are
            // written back as they were read.
            SmartPlugDB smartPlugDB = new SmartPlugDB(this);
            Device device = smartPlugDB.getDevice(deviceId);
            if (data.containsKey(ConstantsTags.DEVICE_STATUS)) {
                // Any status other than "OFF", in any case, counts as switched on.
                device.setDeviceControlStatus(!data.getString(ConstantsTags.DEVICE_STATUS).equalsIgnoreCase("OFF"));
            }
            if (data.containsKey(ConstantsTags.ACTION_PENDING)) {
                // Only "true", in any case, marks a switch command as still pending.
                device.setActionPending(data.getString(ConstantsTags.ACTION_PENDING).equalsIgnoreCase("true"));
            }
            smartPlugDB.updateDevice(device);
        }

        // DeviceAction reloads its list from the database on this broadcast and on its next resume
        ConstantsTags.IS_PUSHNOTIF_RECEIVED = true;
        // The receiver matches on this action name and the "action" extra, so both strings have to
        // stay exactly as they are.
        Intent intentUpdate = new Intent("SMSLocalReciever");
        intentUpdate.putExtra("action", "RefreshDeviceActionPage");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdate);

        // TextUtils.equals accepts a missing alertType. Such a message falls through to the
        // generic notification.
        if (TextUtils.equals(ConstantsTags.DEVICE_INTRUDER, alertType)) {
            new CreateNotification(this).setCustomNotification(title, alertBody, R.drawable.launcher,
                    NotificationIDConstants.INTRUDER_DETECTED);
            Intent dialog = new Intent(this, ActivityDialog.class);
            dialog.putExtra("deviceID", deviceId);
            dialog.putExtra("message", alertBody);
            // Started from a service, which has no task of its own, so the activity needs a new
            // task.
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialog);
        } else {
            // Every non-intruder message passes id 0 here.
            new CreateGenericNotification(this).setCustomNotification(title, alertBody, R.drawable.launcher, 0);
        }
        // Checked regardless of alertType: any message carrying a payment page also opens the
        // expiry dialog.
        if (data.containsKey(ConstantsTags.paymentGwUrl)) {
            ServiceDialog.showDeviceExpireDialog(this, alertBody, data.getString(ConstantsTags.paymentGwUrl));
        }
    }
}
