/*
 * On each broadcast it loads every device from SmartPlugDB. For each device with scheduling on and
 * a non-null period, it parses the period JSON and reads its "repeat" flag. A malformed period or
 * a missing flag throws; the exception is caught and printed for that device, and the loop moves
 * on to the next device.
 */
package in.bets.smartplug.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;

import java.util.List;

import org.json.JSONObject;

public class RepeatingAlarmReciever extends BroadcastReceiver {

    private static final String TAG = "RepeatingAlarmReciever";


    @Override
    public void onReceive(Context context, Intent intent) {

        SmartPlugDB db = new SmartPlugDB(context);
        List<Device> deviceList = db.getDeviceList();

        for (Device device : deviceList) {
            boolean deviceScheduledStatus = device.isDeviceScheduleStatus();
            if (deviceScheduledStatus) {
                String period = device.getDeviceSchedulePeriod();
                if (period != null) {


                    try {
                        JSONObject periodJson = new JSONObject(period);
                        periodJson.getBoolean("repeat");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    }
}
