/*
 * Sends one text message to a device's phone number through the platform's default SmsManager,
 * shortening it to fit a single SMS first.
 */
package in.bets.smartplug.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import in.bets.smartplug.ui.model.Device;

public class SendSMS {

    public void sendSMS(Context context, Device device, String msg) {
        SmsManager sm = SmsManager.getDefault();

        // The "SMS_SENT" broadcast fires once the radio reports the send result; no
        // delivery-report intent is passed.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);

        // messages longer than one SMS keep only their last 160 characters
        String text;
        // For a 200-character msg this sends characters 40 through 199; a message of exactly 160
        // goes out whole.
        if (msg.length() > 160)
            text = msg.substring(msg.length() - 160, msg.length());
        else
            text = msg;

        try {
            sm.sendTextMessage(device.getDeviceMSISDN(), null, text, sentPI, null);
            try {
                // Blocks the calling thread for 250 ms after queuing, so back-to-back calls are
                // spaced at least that far apart.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
