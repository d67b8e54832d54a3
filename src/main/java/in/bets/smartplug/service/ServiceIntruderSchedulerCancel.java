/*
 * Started with a device id extra. It looks up that device's MSISDN in SmartPlugDB and posts it to
 * the URL that disables the motion-sensor scheduler, using CustomAsyncTaskNoProgressDialogue. The
 * listener's doInBackground builds the MotionSensorSchedulerParser and sends the request;
 * onPostExecute then reads the response code from that same parser. So doInBackground must have
 * set the shared parser field before onPostExecute runs.
 */
package in.bets.smartplug.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.parser.MotionSensorSchedulerParser;

public class ServiceIntruderSchedulerCancel extends Service {

    public static final String DEVICE_ID = "deviceId";
    private  String deviceMsisdn="";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SmartPlugDB spDB = new SmartPlugDB(getApplicationContext());
        Toast.makeText(getBaseContext(), "ServerConnectionListener", Toast.LENGTH_SHORT).show();
        // Needs a non-null intent. The MSISDN is read here, before the task starts, and kept in a
        // field for doInBackground.
        deviceMsisdn = spDB.getDevice(intent.getStringExtra(DEVICE_ID)).getDeviceMSISDN();
        cancelIntruderScheduler();
        // Not restarted after its process dies, as a restart would bring no intent.
        return START_NOT_STICKY;
    }

    private void cancelIntruderScheduler() {
        new CustomAsyncTaskNoProgressDialogue(serverListener, this, "", false).execute("");
    }

    private ServerConnectionListener serverListener = new ServerConnectionListener() {

        MotionSensorSchedulerParser intruderSchedulerParser;

        @Override
        public void onPostExecute() {
            intruderSchedulerParser.getResponceCode();
        }

        @Override
        public String doInBackground() {

            // Reads deviceMsisdn when the task runs, so a new start before that point replaces the
            // number that is sent.
            intruderSchedulerParser = new MotionSensorSchedulerParser(ServerConstant.URL_DISABLE_MOTION_SENSOR_SCHEDULER, deviceMsisdn, getApplicationContext());
            intruderSchedulerParser.getDataPost();
            return null;
        }
    };
}
