/*
 * Started with a device id extra. It loads the Device from SmartPlugDB and, through
 * CustomAsyncTaskNoProgressDialogue, has MotionSensorParser post it with the value "true" to the
 * motion-sensor state URL. doInBackground creates the parser and sends the request, and
 * onPostExecute reads the response code from that same parser. DEVICE_EXPIRED opens a subscription
 * dialog with the server's message, and DEVICE_MOTION_SENSOR_CHANGE_PROGRESS shows a short toast.
 * Other codes give no feedback.
 */
package in.bets.smartplug.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.MotionSensorParser;

public class ServiceMotionSensorRestart extends Service {


    public static final String DEVICE_ID = "deviceId";
    private Device device;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SmartPlugDB spDB = new SmartPlugDB(getApplicationContext());
        // Kept in a field so doInBackground, on the worker thread, can post it; needs a non-null
        // intent.
        device = spDB.getDevice(intent.getStringExtra(DEVICE_ID));
        restartMotionSensor();
        // Not restarted after its process dies, as a restart would bring no intent.
        return START_NOT_STICKY;
    }

    private void restartMotionSensor() {
        new CustomAsyncTaskNoProgressDialogue(restartMotionSensorServerConnectionListener, this, "", false).execute("");
    }

    private ServerConnectionListener restartMotionSensorServerConnectionListener = new ServerConnectionListener() {

        private MotionSensorParser restartMotionSensorParser;

        @Override
        public void onPostExecute() {

            // Depends on doInBackground having assigned the parser; it stays null if the task
            // never reached that step.
            long x = restartMotionSensorParser.getResponceCode();
            if (x == ServerConstant.ResponseCodes.DEVICE_EXPIRED) {

                // Both button callbacks are empty, so choosing CANCEL or PAY NOW starts nothing
                // more here.
                BaseActivity.showCustomAlertDialogOptions(getApplicationContext(), getApplicationContext().getResources().getString(R.string.subscription), restartMotionSensorParser.getResponceMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
            if (x == ServerConstant.ResponseCodes.DEVICE_MOTION_SENSOR_CHANGE_PROGRESS) {
                Toast.makeText(getApplicationContext(), "Motion Sensor Activated", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String doInBackground() {

            // The requested state goes to the parser as the string "true", not as a boolean.
            restartMotionSensorParser = new MotionSensorParser(
                    ServerConstant.URL_UPDATE_MOTION_SENSOR_STATE, device,
                    "true", getApplicationContext()
            );
            restartMotionSensorParser.getDataPost();
            return null;
        }
    };
}
