/*
 * Shows a transparent payment-expiry dialog built on the motion-sensor layout, with its buttons
 * relabelled "Pay Now" and "Cancel". The message comes from the "message" extra. Pay Now passes
 * the payment URL on to PaymentGateway, marked as coming from a push notification, and closes this
 * dialog; Cancel only closes it.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;

public class ActivityDialogExpire extends Activity implements OnClickListener {
    
    private static final String TAG = "ActivityDialog";
    
    private String deviceID;
    
    private Button btnReset;
    
    private Button btnOff;
    
    private TextView txt;
    
    private Device device;
    
    private String title;
    
    private String message;
    private String paymentUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_motion_sensor_response);
        
        txt = (TextView)findViewById(R.id.textViewEmergencyMessage);
        btnReset = (Button)findViewById(R.id.buttonTurnOn);
        // Replaces the labels that come with the shared layout so the buttons fit this dialog.
        btnReset.setText("Pay Now");
        btnOff = (Button)findViewById(R.id.buttonCancel);
        btnOff.setText("Cancel");
        
        btnReset.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        
        deviceID = getIntent().getExtras().getString("deviceID");
        // The extras key is the paymentUrl string resource, and the same key is used when passing
        // it on in onClick.
        paymentUrl = getIntent().getExtras().getString(ActivityDialogExpire.this.getString(R.string.paymentUrl));
        device = new SmartPlugDB(this).getDevice(deviceID);
        
        // If reading the message throws, the error is printed and the text view keeps its layout
        // text.
        try {
            message = getIntent().getExtras().getString("message");
            txt.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonTurnOn:
            	Intent payment = new Intent(this, PaymentGateway.class);
                payment.putExtra(ActivityDialogExpire.this.getString(R.string.paymentUrl),paymentUrl);
                // CALLER set to PUSH_NOTI tells PaymentGateway it was opened from a notification.
                payment.putExtra(PaymentGateway.CALLER, PaymentGateway.PUSH_NOTI);
                startActivity(payment);
                finish();
                
                break;
            case R.id.buttonCancel:
                finish();                
                break;
            
            default:
                break;
        }
    }
}
