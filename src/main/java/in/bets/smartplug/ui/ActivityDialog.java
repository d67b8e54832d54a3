/*
 * Shows a transparent dialog with no title for a motion-sensor alert on one device, found in
 * SmartPlugDB by the "deviceID" extra. If the signed-in email, compared case-insensitively, is not
 * the device's motion-sensor initiator, the cancel button is hidden and the other button reads
 * "OK" and only closes the dialog. Otherwise the turn-on button runs
 * intruderRestartServerConnectionListener in a CustomAsyncTask with a progress dialog. The cancel
 * button runs intruderDisableSchedulerServerConnectionListener in a task without one. Each button
 * logs a timestamped line, and each listener creates its parser in doInBackground and reads the
 * response code from it in onPostExecute.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.MotionSensorParser;
import in.bets.smartplug.ui.parser.MotionSensorSchedulerParser;

public class ActivityDialog extends Activity implements OnClickListener {
    
    private static final String TAG = "ActivityDialog";
    
    private String deviceID;
    
    private Button btnReset;
    
    private Button btnOff;
    
    private TextView txtMessage;
    
    private Device device;
    
    private String title;
    
    private String message;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_motion_sensor_response);
        
        txtMessage = (TextView)findViewById(R.id.textViewEmergencyMessage);
        btnReset = (Button)findViewById(R.id.buttonTurnOn);
        btnOff = (Button)findViewById(R.id.buttonCancel);
        
        btnReset.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        
        // Assumes the launching intent has extras and a device with this ID exists; device is
        // dereferenced below.
        deviceID = getIntent().getExtras().getString("deviceID");
        device = new SmartPlugDB(this).getDevice(deviceID);
        
        // The fallback applies only if reading the extra throws; a key that is missing just gives
        // null.
        try {
            title = getIntent().getExtras().getString("Intruder");
        } catch (Exception e) {
            title = "Alert";
        }
        try {
            message = getIntent().getExtras().getString("message");
        } catch (Exception e) {
            String deviceName = new SmartPlugDB(this).getDevice(deviceID).getDeviceName();
            message = getString(R.string.dialogIntruderDetected) + " " + deviceName
                + " " + getString(R.string.dialogIntruderDetected1);
        }
        // Only the user who started the motion sensor gets both actions; anyone else sees a single
        // OK button.
        if (!new SharedPrefDB(this).getEmailId().equalsIgnoreCase(device.getDeviceMotionSensorInitiator())) {
            btnOff.setVisibility(View.GONE);
            btnReset.setText("OK");
            txtMessage.setText(message);
        }
        else {
            txtMessage.setText(message);
        }        
        super.onCreate(savedInstanceState);
    }
    
    private ServerConnectionListener intruderRestartServerConnectionListener = new ServerConnectionListener() {
        
        // Set in doInBackground and read in onPostExecute, so the task must call them in that
        // order.
        MotionSensorParser parser = null;
        
        @Override
        public void onPostExecute() {
            long responseCode = parser.getResponceCode();
            
            // The dialog closes only when the server returns DEVICE_MOTION_SENSOR_CHANGE_PROGRESS;
            // any other code leaves it open.
            if (responseCode == ServerConstant.ResponseCodes.DEVICE_MOTION_SENSOR_CHANGE_PROGRESS.longValue()) {
                finish();
            }
        }
        
        @Override
        public String doInBackground() {
            parser = new MotionSensorParser(ServerConstant.URL_UPDATE_MOTION_SENSOR_STATE,
                device, "true", ActivityDialog.this.getApplicationContext());
            parser.getDataPost();
            return null;
        }
    };
    
    private ServerConnectionListener intruderDisableSchedulerServerConnectionListener = new ServerConnectionListener() {
        
        MotionSensorSchedulerParser intruderSchedulerParser;
        
        @Override
        public void onPostExecute() {
            
            // Whatever code comes back, this listener then finishes the activity.
            long responseCode = intruderSchedulerParser.getResponceCode();
            
            if (responseCode == ServerConstant.ResponseCodes.DEVICE_MOTION_SENSOR_SCHEDULER_OFF.longValue()) {
            }
            
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public String doInBackground() {
            // This request sends only the device MSISDN, not the whole Device object the restart
            // request sends.
            intruderSchedulerParser = new MotionSensorSchedulerParser(
                ServerConstant.URL_DISABLE_MOTION_SENSOR_SCHEDULER,
                device.getDeviceMSISDN(), ActivityDialog.this.getApplicationContext());
            intruderSchedulerParser.getDataPost();
            return null;
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonTurnOn:
                // turn on
                if (btnReset.getText().toString().equalsIgnoreCase("Ok")) {
                    finish();
                } else {
                    new CustomAsyncTask(intruderRestartServerConnectionListener, this,
                        getString(R.string.pleaseWait)).execute("");
                    String timestamp = BaseActivity.getTimeStamp();
                    BaseActivity.appendLogMotionSensor("Motion Sensor Turn On " + timestamp, false);
                }
                break;
            case R.id.buttonCancel:
                // turn off
                new CustomAsyncTaskNoProgressDialogue(intruderDisableSchedulerServerConnectionListener,
                    getApplicationContext(), getString(R.string.pleaseWait),false).execute("");
                String timestamp = BaseActivity.getTimeStamp();
                BaseActivity.appendLogMotionSensor("Motion Sensor Turn Off " + timestamp, false);
                finish();
                
                break;
            
            default:
                break;
        }
    }
}
