/*
 * Shows a transparent dialog whose title and message come from the TITLE and MESSAGE extras and
 * which has one button that closes it. The device named by DEVICE_ID is loaded from SmartPlugDB.
 * The public constants are the extras keys that callers must use when they start this activity.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;

public class ActivityServiceDialog extends Activity {
    
    private ImageButton closeImageButton;
    
    private Button positiveButton;
    
    private Button negativeButton;
    
    private TextView txtViewTitle;
    
    private TextView txtViewMessage;
    
    private String deviceID;
    
    private Device device;
    
    private String title;
    
    private String message;
    
    private String negativeButtonText;
    
    private String positveButtonText;
    
    /**
     * These keys must match the names callers put into the intent; onCreate reads DEVICE_ID, TITLE
     * and MESSAGE.
     */
    public static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";
    
    public static final String NEGATIVE_BUTTON_TEXT = "negativeButtonText";
    
    public static final String DIALOG_CLICK_LISTENER = "dialogClickListener";
    
    public static final String TITLE = "title";
    
    public static final String MESSAGE = "message";
    
    public static final String DEVICE_ID = "deviceID";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog);
        // Assumes the launching intent carries extras; each value is read from this bundle.
        Bundle extras = getIntent().getExtras();
        deviceID = extras.getString(DEVICE_ID);
        SmartPlugDB db = new SmartPlugDB(this);
        device = db.getDevice(deviceID);
        title = extras.getString(TITLE);
        message = extras.getString(MESSAGE);
        // Must come after setContentView, since initView finds its views in the inflated layout,
        // and after the extras are read, since it shows title and message.
        initView();
        super.onCreate(savedInstanceState);
    }
    
    private void initView() {
        positiveButton = (Button)findViewById(R.id.buttonPositiveClick);
        txtViewMessage = (TextView)findViewById(R.id.textViewMessage);
        txtViewTitle = (TextView)findViewById(R.id.textViewTitle);
        
        txtViewTitle.setText(title);
        txtViewMessage.setText(message);
        
        // The positive button only closes the dialog.
        positiveButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
