/*
 * On each broadcast it writes a timestamped line through WriteSDCard, then loads every device from
 * SmartPlugDB. For each device with scheduling on and a non-null period, it parses the period as
 * JSON with a "repeat" flag and, when that is true, a "days" array of booleans, and reads today's
 * entry. Parse failures are printed and written out with the exception message.
 */
package in.bets.smartplug.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.WriteSDCard;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BootDeviceReciever extends BroadcastReceiver {

    private static final String TAG = "BootDeviceReciever";
    /**
     * Static, so the value is shared by all instances; each broadcast overwrites it before any
     * use.
     */
    static String timeStamp = "";



    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = Calendar.getInstance();
        // For example, the 5th of a month at 14:07 gives "Date-5 Hour-14 Minute-7", with no zero
        // padding and no month or year.
        timeStamp = "Date-" + calendar.get(Calendar.DAY_OF_MONTH) + " Hour-" + calendar.get(Calendar.HOUR_OF_DAY) + " Minute-" +
                calendar.get(Calendar.MINUTE);
        WriteSDCard.writeToFile("BootDeviceReciever runs","BootDeviceReciever "+timeStamp);

        SmartPlugDB db = new SmartPlugDB(context);
        List<Device> deviceList = db.getDeviceList();

        for (Device device : deviceList) {
            boolean deviceScheduledStatus = device.isDeviceScheduleStatus();
            if (deviceScheduledStatus) {
                String period = device.getDeviceSchedulePeriod();
                // A null period is skipped; an empty or malformed string throws JSONException,
                // which the catch below handles for that device only.
                if (period != null) {


                    try {
                        JSONObject periodJson = new JSONObject(period);
                        // org.json's getBoolean also accepts the strings "true" and "false", and
                        // throws when the key is missing or holds any other value.
                        boolean repeat = periodJson.getBoolean("repeat");
                        if (repeat) {
                            JSONArray days = periodJson.getJSONArray("days");
                            // DAY_OF_WEEK is 1 (Sunday) to 7, so today is 0 to 6, its index in
                            // the Sunday-first days array.
                            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                            // Throws when the array is shorter than today's index needs; on a
                            // Saturday today is 6, so the array needs 7 entries.
                            days.getBoolean(today);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WriteSDCard.writeToFile("Exception in getting Json " + e.getMessage(), "RepeatingAlarmReciever_OffTime_" + timeStamp);
                    }

                }
            }

        }

    }

    /**
     * Sets today's date to the given hour and minute, keeping the current seconds and
     * milliseconds, and compares that with now. At 14:07:30, (13, 59) gives false and (14, 8)
     * gives true. (14, 7) compares two instants that differ only by the time between the two
     * getInstance calls.
     */
    private static boolean timeIsGreaterCurrentTime(int timeHours, int timeMins) {

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        long nowMillis = now.getTimeInMillis();
        Calendar time = Calendar.getInstance();
        time.setTimeZone(TimeZone.getDefault());
        time.set(Calendar.HOUR_OF_DAY, timeHours);
        time.set(Calendar.MINUTE, timeMins);
        long timeMillis = time.getTimeInMillis();
        return timeMillis > nowMillis;
    }

}
