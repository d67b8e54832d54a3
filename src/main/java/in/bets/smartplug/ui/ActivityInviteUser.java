/*
 * Holds the state for a scheduler-style screen: on and off times with hours and minutes, a repeat
 * flag, a once or daily mode, seven per-day flags and the matching day views. onCreate only calls
 * the superclass, so no layout is set and the fields keep their initial values.
 */
package in.bets.smartplug.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.model.Device;

import org.json.JSONObject;

public class ActivityInviteUser extends Activity {
    
    private static final String TAG = ActivityInviteUser.class.getName();
    
    private ToggleButton toggleRepeat;
    
    private ToggleButton toggleSchedular;
    
    private Bundle extras;
    
    private Resources res;

    private TextView textViewDisclamer;
    
    private JSONObject objScheduledFor;
    
    private TextView txtViewHeader, txtViewWelcome;
    private EditText edtTextOffTime;
    
    private EditText edtTextOnTime;
    
    private boolean repeat;
    
    /**
     * Defaults to the same text as SCHEDULER_ONCE.
     */
    private String scheduledFor = "once";
    
    private String onTime;
    
    private String offTime;
    
    private Device device;
    
    private LinearLayout rLInner, llCage;
    
    private TextView txtViewSave;
    
    private String deviceID;
    
    private boolean status;

    
    private int OFF_TIME = 0;
    
    private int ON_TIME = 1;
    
    /**
     * Starts at OFF_TIME (0); ON_TIME (1) is the other value for this field.
     */
    private int TIME = OFF_TIME;
    
    public static final String REPEAT = "repeat";
    
    public static final String DAYS = "days";
    
    public static final String DAILY = "Daily";
    
    public static final String SCHEDULER_ONCE = "once";
    
    private int offTimeHours = 0;
    
    private int offTimeMinutes = 0;
    
    private int onTimeHours = 0;
    
    private int onTimeMinutes = 0;
    
    /**
     * One flag per weekday, matching the two seven-slot TextView arrays below; every day starts
     * selected.
     */
    private boolean[] seletedDays = {
        true, true, true, true, true, true, true
    };
    
    private TextView[] txtViewWeekDays = new TextView[7];
    
    private TextView[] txtViewWeekDaySelected = new TextView[7];
    
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
