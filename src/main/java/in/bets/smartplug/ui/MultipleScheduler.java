/*
 * Lets the user create or edit one on/off schedule for a single smart-plug device, which is loaded
 * from SmartPlugDB by the "deviceID" extra. Both time fields open one 24-hour time picker, and its
 * one listener writes into the off or on field according to timeToSet. The repeat toggle and seven
 * day views build the period JSON held in objScheduledFor. Save is checked in onClick and save(),
 * then sent through SchedulerParser on a CustomAsyncTask: update() when the screen was opened in
 * edit mode, save(String,String) otherwise. A successful response rewrites the stored schedule
 * rows and device status, and dialogs then lead to GetSchedulerList or reset the form.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant.ResponseCodes;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.SchedulerParser;
import in.bets.smartplug.utility.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the Save label, both time fields and the seven day labels, all registered in
 * initViewHeader and initView; the repeat toggle gets its own anonymous listener there.
 */
public class MultipleScheduler extends Activity implements View.OnClickListener {

    private TextView txtViewWelcome;
    private TextView textViewDisclamer;

    LinearLayout lLRepeat;
    private LinearLayout llTime;
    /**
     * Holds the day selectors. It is visible only while repeat is on, and every path here that
     * unchecks the toggle also hides it.
     */
    private LinearLayout llCage;
    /**
     * True when the launch intent carries any of OnTime, OffTime, DevicePeriod or update; save()
     * takes the update path only while this is true and the "update" key is present.
     */
    boolean intentKey;
    /**
     * Last hour (0 to 23) and minute (0 to 59) picked for each field. They stay 0 for times that
     * were only filled in from the intent extras.
     */
    private int offTimeHours = 0;
    private int offTimeMinutes = 0;
    private int onTimeHours = 0;
    private int onTimeMinutes = 0;
    /**
     * OFF_TIME and ON_TIME are the two values of timeToSet. timeToSet decides which field the next
     * time-picker result is written to.
     */
    private int OFF_TIME = 0;
    private int ON_TIME = 1;
    /**
     * Every caller sets timeToSet before it calls showTimePicker(), because the shared picker listener
     * reads it to pick the field.
     */
    private int timeToSet = OFF_TIME;
    /**
     * REPEAT and DAYS are the keys of the period JSON: REPEAT holds a boolean and DAYS a
     * seven-entry boolean array, read in initView and written by setForOnce and setForRepeat.
     */
    public static final String SCHEDULER_ONCE = "once";
    public static final String REPEAT = "repeat";
    public static final String DAYS = "days";
    /**
     * Text of the period JSON from setForOnce or setForRepeat. In this class it is only logged;
     * the requests receive objScheduledFor.
     */
    private String scheduledFor = SCHEDULER_ONCE;
    /**
     * Index 0 is Sunday through 6 for Saturday, matching the order the day views are bound in
     * initView; all seven start unselected.
     */
    private boolean[] seletedDays = { false, false, false, false, false, false, false };
    private TextView[] txtViewWeekDays = new TextView[7];
    /**
     * Marker views, one per day. Each is visible only while its day's flag is set.
     */
    private TextView[] txtViewWeekDaySelected = new TextView[7];
    private Device device;
    private EditText edtTextOffTime;
    private EditText edtTextOnTime;
    /**
     * Set to false in initView, which keeps the disclaimer hidden.
     */
    private boolean status;
    private ToggleButton toggleRepeat;
    private TextView txtViewHeader;
    private TextView txtViewSave;
    private Resources res;
    private String deviceID;
    /**
     * Read from the "schedulerId" extra only on the update path. The add path passes whatever
     * value this holds, which is 0 unless an earlier update set it.
     */
    private int schedulerId;
    /**
     * Period JSON handed to SchedulerParser. save() rebuilds it before either request is created,
     * so it reflects the toggle and day flags at the moment Save passed its checks.
     */
    private JSONObject objScheduledFor;
    /**
     * Last "HH:mm" pick accepted for each field. The requests use the field texts, so a time
     * loaded from the extras reaches the server even though these stay null.
     */
    private String offTime;
    private String onTime;
    private boolean repeat;
    private Bundle extras;
    /**
     * Copied from the intent extras in initView; newPeriod is the period JSON text of the schedule
     * being edited.
     */
    private String newOnTime,newOffTime;
    private String newPeriod;

    String TAG = "Multiple SCheduler";




    /**
     * Read once, when the activity object is created. The picker's near-now check uses this
     * instance and currentHour, so its window is measured from that moment and not from the time
     * of the pick.
     */
    Calendar c = Calendar.getInstance();


    int currentHour = c.get(Calendar.HOUR_OF_DAY);

  int currentMinute = c.get(Calendar.MINUTE);
    /**
     * Order matters here: the layout must be set before any view lookup, res must be set before
     * initViewHeader reads a string, and device must be loaded before initView formats its name.
     * The intent must carry extras with a "deviceID" that names a device stored in SmartPlugDB.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 21 and newer the window draws the status bar itself, filled with the app's green.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }

        setContentView(R.layout.multiplescheduler);

        res = getResources();

        initViewHeader();

        extras = getIntent().getExtras();
        deviceID = extras.getString("deviceID");
        SmartPlugDB db = new SmartPlugDB(this);
        device = db.getDevice(deviceID);

        Logger.i(TAG, device.toString());

       initView();
        super.onCreate(savedInstanceState);

    }

    /**
     * Save starts hidden. It becomes visible once the user changes something, and onBackPressed
     * treats a visible Save as unsaved work.
     */
    private void initViewHeader() {
        txtViewHeader = (TextView) findViewById(R.id.txtHeader);
        txtViewHeader.setText(res.getString(R.string.headerScheduler));
        txtViewSave = (TextView) findViewById(R.id.txtSave);
        txtViewSave.setVisibility(View.GONE);
        txtViewSave.setOnClickListener(this);

    }
    /**
     * Binds the views, restores the schedule passed in the intent if there is one, and wires the
     * field and toggle listeners. It relies on res, device and extras being set first.
     */
    private void initView() {

        this.txtViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        textViewDisclamer = (TextView) findViewById(R.id.textViewDisclamer);



        // The welcome resource is a format string with one slot for the device name, and the
        // result is rendered as HTML.
        String text = String.format(res.getString(R.string.textSchedulerWelcome), device.getDeviceName());
        CharSequence styledText = Html.fromHtml(text);
        this.txtViewWelcome.setText(styledText);
        toggleRepeat = (ToggleButton) findViewById(R.id.toggleRepeat);
        // This binding order sets the day order used by seletedDays and by the days JSON array:
        // Sunday first, Saturday last.
        txtViewWeekDays[0] = (TextView) findViewById(R.id.textViewSun);
        txtViewWeekDays[1] = (TextView) findViewById(R.id.textViewMon);
        txtViewWeekDays[2] = (TextView) findViewById(R.id.textViewTue);
        txtViewWeekDays[3] = (TextView) findViewById(R.id.textViewWed);
        txtViewWeekDays[4] = (TextView) findViewById(R.id.textViewThu);
        txtViewWeekDays[5] = (TextView) findViewById(R.id.textViewFri);
        txtViewWeekDays[6] = (TextView) findViewById(R.id.textViewSat);

        txtViewWeekDaySelected[0] = (TextView) findViewById(R.id.textViewSunSelected);
        txtViewWeekDaySelected[1] = (TextView) findViewById(R.id.textViewMonSelected);
        txtViewWeekDaySelected[2] = (TextView) findViewById(R.id.textViewTueSelected);
        txtViewWeekDaySelected[3] = (TextView) findViewById(R.id.textViewWedSelected);
        txtViewWeekDaySelected[4] = (TextView) findViewById(R.id.textViewThuSelected);
        txtViewWeekDaySelected[5] = (TextView) findViewById(R.id.textViewFriSelected);
        txtViewWeekDaySelected[6] = (TextView) findViewById(R.id.textViewSatSelected);

        // Every flag is still false at this point, so this loop paints the grey, unmarked state
        // and registers the activity for day taps.
        for (int i = 0; i < txtViewWeekDays.length; i++) {
            txtViewWeekDays[i].setTextColor(seletedDays[i] ? Color.WHITE : Color.GRAY);
            txtViewWeekDaySelected[i].setVisibility(seletedDays[i] ? View.VISIBLE : View.GONE);
            txtViewWeekDays[i].setOnClickListener(this);
        }
        llTime = (LinearLayout) findViewById(R.id.llTime);
        lLRepeat = (LinearLayout) findViewById(R.id.lLRepeat);
        llCage = (LinearLayout) findViewById(R.id.llCage);
        status = false;
        Logger.i(TAG,device.toString());
        device.getDeviceSchedulePeriod();
        textViewDisclamer.setVisibility(status ? View.VISIBLE : View.GONE);

        edtTextOffTime = (EditText) findViewById(R.id.editTxtOffTime);
        // Both fields are made non-focusable further down, so taps reach onClick, which also sets
        // timeToSet and opens the picker.
        edtTextOffTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeToSet = OFF_TIME;
                    showTimePicker();
                }
            }
        });

        edtTextOnTime = (EditText) findViewById(R.id.editTxtOnTime);
        edtTextOnTime.setClickable(true);
        edtTextOnTime.setFocusable(false);
        edtTextOnTime.setOnClickListener(this);
        // Sets ON_TIME before opening so the shared listener writes into the on field; the
        // Calendar read here only goes to the log.
        edtTextOnTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeToSet = ON_TIME;
                    Calendar cal = Calendar.getInstance();
                    cal.getTime();

                    Logger.e(TAG,"TIME"+cal.getTime());
                    showTimePicker();
                }
            }
        });
        // Clickable but not focusable, so a tap goes to onClick and the field is never edited
        // through the keyboard; the picker is the only way to enter a time.
        edtTextOffTime.setClickable(true);
        edtTextOffTime.setFocusable(false);
        edtTextOffTime.setOnClickListener(this);
        toggleRepeat.setEnabled(true);
        toggleRepeat.setClickable(true);
        edtTextOffTime.setEnabled(true);
        edtTextOffTime.setTextColor(getResources().getColor(R.color.text_color));

        // Any one of the four keys switches to edit mode. Bundle.getString returns null for an
        // absent key, so a missing period takes the no-repeat branch.
        if(extras.containsKey("OnTime") || extras.containsKey("OffTime") || extras.containsKey("DevicePeriod") || extras.containsKey("update"))
        {
            intentKey = true;
            newOnTime = extras.getString("OnTime");
            newOffTime = extras.getString("OffTime");
            newPeriod = extras.getString("DevicePeriod");
            // Bundle.getBoolean returns false when "update" is absent.
            updateScheduler = extras.getBoolean("update");
            Logger.showSampleToast(this, "on time " + newOnTime + " off " + newOffTime);
            edtTextOffTime.setText(newOffTime);
            edtTextOnTime.setText(newOnTime);
            // With no period extra, the form shows a one-time schedule and leaves the toggle
            // usable.
            if(newPeriod == null)
            {
                toggleRepeat.setEnabled(true);
                toggleRepeat.setChecked(false);
                llCage.setVisibility(View.GONE);
                toggleRepeat.setClickable(true);
            }
            else {
                try {
                    // The period text is JSON such as
                    // {"repeat":true,"days":[false,true,false,true,false,false,false]}. An empty
                    // string falls through to the else branch below.
                    if (newPeriod != null && newPeriod.length() >0) {
                        JSONObject periodJson = new JSONObject(newPeriod);
                        repeat = periodJson.getBoolean(REPEAT);
                        Logger.e(TAG, "repeat" + repeat);
                        Logger.e(TAG, "Repeat case: " + repeat);
                        if (repeat) {

                            Logger.e(TAG, "Repeat if case: " + repeat);
                            llCage.setVisibility(View.VISIBLE);
                            // The toggle is left checked and enabled, so the user can still turn
                            // repeat off.
                            toggleRepeat.setChecked(true);
                            toggleRepeat.setEnabled(true);


                            // getJSONArray throws JSONException when "days" is absent, and
                            // getBoolean does the same for an index past the array's end; both
                            // land in the catch below.
                            JSONArray daysJson = periodJson.getJSONArray(DAYS);
                            for (int i = 0; i < seletedDays.length; i++) {
                                seletedDays[i] = daysJson.getBoolean(i);
                                txtViewWeekDays[i].setTextColor(seletedDays[i] ? Color.WHITE : Color.GRAY);
                                txtViewWeekDaySelected[i].setVisibility(seletedDays[i] ? View.VISIBLE : View.GONE);
                                // Each restored day gets the green circle; only the markers of
                                // selected days are visible.
                                txtViewWeekDaySelected[i].setBackgroundResource(R.drawable.circle_green_no_border);
                            }
                        } else {
                            // An edited one-time schedule keeps the toggle disabled, so this
                            // screen cannot turn it into a repeating one.
                            toggleRepeat.setEnabled(false);
                            llCage.setVisibility(View.GONE);
                            toggleRepeat.setChecked(false);


                        }
                    }else {
                        toggleRepeat.setEnabled(true);

                        llCage.setVisibility(View.GONE);
                        toggleRepeat.setChecked(false);
                        toggleRepeat.setClickable(true);
                    }
                } catch (JSONException e) {
                    // Malformed period JSON or a missing "repeat" key ends here with the days
                    // hidden; the times already put into the fields stay.
                    llCage.setVisibility(View.GONE);

                    e.printStackTrace();
                }
            }
        }
        else{
            // New schedule: both fields start empty with a 00:00 hint, so their text length is 0.
            edtTextOffTime.setText("");
            edtTextOffTime.setHint("00:00");
            edtTextOnTime.setText("");
            edtTextOnTime.setHint("00:00");
        }

        // Any tap on the toggle shows Save. Turning repeat off only hides the days and leaves
        // seletedDays as it is, so turning it back on shows the earlier selection.
        toggleRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtViewSave.setVisibility(View.VISIBLE);
                    if (toggleRepeat.isChecked()) {
                        toggleRepeat.setEnabled(true);
                        llCage.setVisibility(View.VISIBLE);
                        for (int i = 0; i < txtViewWeekDays.length; i++) {
                            txtViewWeekDays[i].setClickable(true);

                        }
                    } else
                        llCage.setVisibility(View.GONE);

            }
        });


    }

    /**
     * Builds the dialog requested by showTimePicker and ignores the id. The platform calls this
     * only the first time an id is shown and reuses that dialog afterwards, so the picker starts
     * at the time of its first opening, in 24-hour mode.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        final Calendar c = Calendar.getInstance();
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

         return new TimePickerDialog(this, timePickerListener, hour, minute, true);


    }

    /**
     * Calls Activity.showDialog(int) with id 11, not the showDialog(String) overload further down.
     * timeToSet must already be set, because the listener reads it only when the user confirms.
     */
    private void showTimePicker() {
        showDialog(11);
    }
    /**
     * Writes the picked time into the field chosen by timeToSet, formatted as zero-padded "HH:mm", for
     * example 7 and 5 become "07:05".
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        // Save is shown or hidden by comparing the field's current text with the last accepted
        // value. This happens before the new pick is checked, so Save can end up visible even when
        // the pick is rejected.
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

            if (timeToSet == OFF_TIME) {
                offTimeHours = selectedHour;
                offTimeMinutes = selectedMinute;
                if (!edtTextOffTime.getText().equals(offTime)) {
                    txtViewSave.setVisibility(View.VISIBLE);
                } else {
                    txtViewSave.setVisibility(View.GONE);
                }

                // reject times within four minutes of the current time
                if (offTimeHours == currentHour) {
                    // Worked example: with c at minute 30, min4 is 34 and min is 26, so picks from
                    // 27 through 33 clear the field and show an alert, while 26 and 34 are
                    // accepted. The check runs only when the picked hour equals the hour stored at
                    // creation.
                    int min = c.get(Calendar.MINUTE);
                    int min4 = min+4;
                    min = min-4;
                    if (offTimeMinutes < min4 && offTimeMinutes > min) {
                        edtTextOffTime.setText("");
                        edtTextOffTime.setHint("00:00");
                        BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.validatecurrenttime));
                    }
                    else
                    {
                        // Only an accepted pick updates offTime. A rejected pick clears the field
                        // but leaves offTime at its previous value.
                        offTime = (offTimeHours < 10 ? "0" + offTimeHours : offTimeHours) + ":"
                                + (offTimeMinutes < 10 ? "0" + offTimeMinutes : offTimeMinutes);
                        edtTextOffTime.setText(offTime);
                    }
                }
                else {
                    offTime = (offTimeHours < 10 ? "0" + offTimeHours : offTimeHours) + ":"
                            + (offTimeMinutes < 10 ? "0" + offTimeMinutes : offTimeMinutes);
                    edtTextOffTime.setText(offTime);
                }
            } else {
                // Same rules as the off branch, applied to the on field and onTime.
                onTimeHours = selectedHour;
                onTimeMinutes = selectedMinute;
                if (!edtTextOnTime.getText().equals(onTime)) {
                    txtViewSave.setVisibility(View.VISIBLE);
                } else {
                    txtViewSave.setVisibility(View.GONE);
                }
                if (onTimeHours == currentHour) {
                    // Same window as above: at stored minute 5, minOn becomes 1 and minEn 9, so
                    // minutes 2 through 8 of the stored hour are rejected.
                    int minOn = c.get(Calendar.MINUTE);
                    int minEn = minOn+4;
                    minOn  = minOn - 4;
                    if (onTimeMinutes < minEn && onTimeMinutes > minOn) {
                        edtTextOnTime.setText("");
                        edtTextOnTime.setHint("00:00");
                        BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.validatecurrenttime));

                    }
                    else
                    {
                        onTime = (onTimeHours < 10 ? "0" + onTimeHours : onTimeHours) + ":"
                                + (onTimeMinutes < 10 ? "0" + onTimeMinutes : onTimeMinutes);
                        edtTextOnTime.setText(onTime);
                    }

                } else {
                    onTime = (onTimeHours < 10 ? "0" + onTimeHours : onTimeHours) + ":"
                            + (onTimeMinutes < 10 ? "0" + onTimeMinutes : onTimeMinutes);
                    edtTextOnTime.setText(onTime);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Save is shown for every click routed here, including taps on a time field or a day,
        // before the switch on the view id.
        txtViewSave.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.txtSave:
                Calendar c = Calendar.getInstance();

                int currentHour = c.get(Calendar.HOUR_OF_DAY);

                int currentMinute = c.get(Calendar.MINUTE);
                String s = currentHour + ":" + (currentMinute-1);
                // The network is checked first. With no connection, nothing is validated or sent.
                if (!BaseActivity.checkNetworkStatus(MultipleScheduler.this)) {
                    BaseActivity.showNewCustomAlertDialog(this, getResources().getString(R.string.beconnected), getResources().getString(R.string.checkNetworkStatus));
                }else {
                // Texts of length 0 or 1 count as empty, and Save needs at least one time. A hint
                // is not text, so an untouched field has length 0.
                if ((edtTextOnTime.getText() + "").trim().length() <= 1 && (edtTextOffTime.getText() + "").trim().length() <= 1) {
                    BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.scheduler_onoff_empty));
                }else if(edtTextOnTime.getText().toString().equalsIgnoreCase(edtTextOffTime.getText().toString()))
                    {
                        // Reached when both fields hold the same text, for example 10:00 and
                        // 10:00; the comparison ignores case.
                        BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.scheduler_on_off_notequal));                    }
                else if (toggleRepeat.isChecked()) {
                    // With repeat on, at least one day must be selected. Otherwise the alert is
                    // shown and hideDaysSelector turns repeat off, so the next Save goes through
                    // as a one-time schedule.
                    if (!checkAtleastOneDaySelected()) {
                        BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.scheduler_days_empty));
                        hideDaysSelector();
                    } else {

                        save();
                    }
                } else {
                    // A one-time schedule goes straight to save(), including the case where only
                    // one field is filled; save() runs its gap check only when both are filled.
                    save();
                }}
                break;
            case R.id.editTxtOnTime:
                // timeToSet is set before the dialog opens, because the listener reads it only
                // when the user confirms a time.
                timeToSet = ON_TIME;
                showTimePicker();
                break;
            case R.id.editTxtOffTime:
                timeToSet = OFF_TIME;
                showTimePicker();
                break;
            case R.id.toggleRepeat:
                // Turning repeat on here also makes each day label and marker clickable and
                // enabled before the days are shown.
                if (toggleRepeat.isChecked()) {
                    toggleRepeat.setEnabled(true);
                    llCage.setVisibility(View.VISIBLE);
                    for (int i = 0; i < txtViewWeekDays.length; i++) {
                        txtViewWeekDaySelected[i].setClickable(true);
                        txtViewWeekDays[i].setClickable(true);
                        txtViewWeekDays[i].setEnabled(true);
                    }
                } else
                    llCage.setVisibility(View.GONE);
                break;

            // from here on, day selection
            case R.id.textViewSun:
                // Each day case flips its flag, paints the label white or grey, switches the
                // marker between the green and grey circle, and shows the marker only while the
                // day is selected. Clearing the last selected day calls hideDaysSelector, which
                // turns repeat off.
                seletedDays[0] = !seletedDays[0];
                txtViewWeekDays[0].setTextColor(seletedDays[0] ? Color.WHITE : Color.GRAY);
                if(seletedDays[0]) {
                    txtViewWeekDaySelected[0].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[0].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[0].setVisibility(seletedDays[0] ? View.VISIBLE : View.GONE);

                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewMon:
                // Monday is index 1; the steps match the Sunday case.
                seletedDays[1] = !seletedDays[1];
                txtViewWeekDays[1].setTextColor(seletedDays[1] ? Color.WHITE : Color.GRAY);
                if(seletedDays[1]){
                    txtViewWeekDaySelected[1].setBackgroundResource(R.drawable.circle_green_no_border);
                }else {
                    txtViewWeekDaySelected[1].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[1].setVisibility(seletedDays[1] ? View.VISIBLE : View.GONE);
                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewTue:
                seletedDays[2] = !seletedDays[2];
                txtViewWeekDays[2].setTextColor(seletedDays[2] ? Color.WHITE : Color.GRAY);
                if(seletedDays[2]) {
                    txtViewWeekDaySelected[2].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[2].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[2].setVisibility(seletedDays[2] ? View.VISIBLE : View.GONE);
                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewWed:
                seletedDays[3] = !seletedDays[3];
                txtViewWeekDays[3].setTextColor(seletedDays[3] ? Color.WHITE : Color.GRAY);
               if(seletedDays[3]) {
                    txtViewWeekDaySelected[3].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[3].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[3].setVisibility(seletedDays[3] ? View.VISIBLE : View.GONE);
                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewThu:
                seletedDays[4] = !seletedDays[4];
                txtViewWeekDays[4].setTextColor(seletedDays[4] ? Color.WHITE : Color.GRAY);
                if(seletedDays[4]) {
                    txtViewWeekDaySelected[4].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[4].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[4].setVisibility(seletedDays[4] ? View.VISIBLE : View.GONE);
                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewFri:
                seletedDays[5] = !seletedDays[5];
                txtViewWeekDays[5].setTextColor(seletedDays[5] ? Color.WHITE : Color.GRAY);
                if(seletedDays[5]) {
                    txtViewWeekDaySelected[5].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[5].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[5].setVisibility(seletedDays[5] ? View.VISIBLE : View.GONE);
                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            case R.id.textViewSat:
                // Saturday is index 6, the last entry of the days array.
                seletedDays[6] = !seletedDays[6];
                txtViewWeekDays[6].setTextColor(seletedDays[6] ? Color.WHITE : Color.GRAY);
                if(seletedDays[6]) {
                    txtViewWeekDaySelected[6].setBackgroundResource(R.drawable.circle_green_no_border);
                }
                else {
                    txtViewWeekDaySelected[6].setBackgroundResource(R.drawable.circle_grey_border);
                }
                txtViewWeekDaySelected[6].setVisibility(seletedDays[6] ? View.VISIBLE : View.GONE);

                if (!checkAtleastOneDaySelected()) {
                    hideDaysSelector();
                }
                break;
            // Only sets timeToSet here. The picker is not opened from this view.
            case R.id.editTextSetFor:
                timeToSet = ON_TIME;
                break;
            default:
                break;
        }
    }

    /**
     * Returns true as soon as any of the seven flags is set, and false when none is.
     */
    private boolean checkAtleastOneDaySelected() {
        for (int i = 0; i < seletedDays.length; i++) {
            if (seletedDays[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns repeat off and hides the days without clearing seletedDays.
     */
    private void hideDaysSelector() {
        toggleRepeat.setChecked(false);
        llCage.setVisibility(View.GONE);
    }

    /**
     * Passed to SchedulerParser by update(). It is set from the "update" extra in initView and
     * read again in save() just before update() runs; save(String,String) passes false instead.
     */
    private boolean updateScheduler = false;
    /**
     * Runs the checks that need both times, rebuilds the period JSON, then sends either an update
     * or a new schedule. The onClick checks run before this.
     */
    private void save() {

        // Lengths of the raw field texts. An empty field gives 0, since hints are not text.
        int lOff = edtTextOffTime.getText().toString().length();
        int lOn = edtTextOnTime.getText().toString().length();

        if(lOn <= 0 && lOff <= 0){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.alert));
            alert.setMessage(getResources().getString(R.string.enter_on_or_off_time));

        }
        if(lOff > 0 && lOn > 0){
            // Both strings are parsed as times on the same base day, so subtracting them gives the
            // gap in minutes. For example, on 10:00 and off 10:03 give diff1 = 3 and diff2 = -3.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date inTime = null;
            Date outTime = null;
            String ontime,offtime;
            ontime = edtTextOnTime.getText().toString();
            offtime = edtTextOffTime.getText().toString();
            try {
                inTime = sdf.parse(ontime);
                outTime = sdf.parse(offtime);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            // difference in minutes, both directions
            long diff1 = (inTime.getTime() - outTime.getTime()) / (60 * 1000);

            long diff2 = (outTime.getTime() - inTime.getTime()) / (60 * 1000);
            // A gap of 0 to 3 minutes in either direction is refused and nothing is sent: 10:00
            // against 10:03 is refused, while 10:00 against 10:04 (gap 4) passes.
            if(((diff1 < 4) && (diff1 >= 0)) || ((diff2 < 4) && (diff2 >= 0)))
            {
                BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getResources().getString(R.string.beconnected), getResources().getString(R.string.validateOnOffSameTime));
                return;
            }
        }
        Logger.e("Schedular","save");
        // Rebuilds objScheduledFor from the current toggle and day flags; both request paths read
        // it when their parser is created.
        if (toggleRepeat.isChecked()) {
            scheduledFor = setForRepeat();
            Logger.e(TAG,"Scheduled Days = "+scheduledFor);

        }else {
            scheduledFor = setForOnce();
            Logger.e(TAG,"Scheduled Days = "+scheduledFor);

        }

        // Update runs only when the screen was opened with an "update" extra and intentKey is
        // still true. Any other case adds a new schedule.
        if(extras.containsKey("update") && intentKey == true) {

            updateScheduler = extras.getBoolean("update");
            // Bundle.getInt returns 0 when "schedulerId" is absent.
            schedulerId = extras.getInt("schedulerId");

            update(edtTextOffTime.getText().toString(),edtTextOnTime.getText().toString(),schedulerId);

        }else{
            save(edtTextOffTime.getText().toString(),edtTextOnTime.getText().toString());

        }
        Logger.e("Scheduler ON OFF Values", offTime + " : " + onTime);

    }

    /**
     * Builds {"repeat":false}, stores it in objScheduledFor and returns its text with any "/"
     * characters removed. The object holds only a boolean, so the text comes back as built.
     */
    private String setForOnce() {
        JSONObject periodJson = new JSONObject();
        try {
            periodJson.put(REPEAT, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        objScheduledFor = periodJson;
        String text;
        if (periodJson.toString().contains("/")) {
            text =  periodJson.toString().replace("/","");
        } else {
            text = periodJson.toString();

        }
        Logger.e(TAG,"setForOnce = "+text);
        return periodJson.toString().contains("/") ? periodJson.toString().replace("/","") : periodJson.toString();
    }

    /**
     * Builds {"repeat":true,"days":[...]} with one boolean per day. For example, with Monday and
     * Wednesday selected, days is [false,true,false,true,false,false,false].
     */
    private String setForRepeat() {
        JSONObject periodJson = new JSONObject();
        try {
            periodJson.put(REPEAT, true);
            JSONArray daysJson = new JSONArray();
            // Always seven entries in seletedDays order, so initView can read them back by index.
            for (int i = 0; i < seletedDays.length; i++) {
                if (seletedDays[i]) {
                    daysJson.put(true);
                    Logger.i(TAG + "set for repeat", "" + seletedDays[i] + i);

                }else{
                daysJson.put(false);}
            }
            periodJson.put(DAYS, daysJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text;
        if (periodJson.toString().contains("/")) {
            text =  periodJson.toString().replace("/","");
        } else {
            text = periodJson.toString();
        }
        Logger.e(TAG,"setForRepeat = "+text);
        // objScheduledFor holds the object; the returned text, with any "/" removed, goes into
        // scheduledFor.
        objScheduledFor = periodJson;
        Logger.i(TAG, "objScheduledFor" + objScheduledFor);

        Logger.i(TAG, periodJson.toString().contains("/") ? periodJson.toString().replace("/", "") : periodJson.toString());
        return periodJson.toString().contains("/") ? periodJson.toString().replace("/","") : periodJson.toString();
    }

    /**
     * Sends an edit of schedule schedulerId for this device. The parser field is set when the
     * listener object is built, on the calling thread, so it captures the times, the id,
     * updateScheduler and objScheduledFor as they are at that moment.
     */
    private void update(final String offTime, final String onTime, final int schedulerId) {

        Logger.showSampleToast(this, "update");

        if (BaseActivity.checkNetworkStatus(this)) {

            Logger.e("Scheduler", "All fields are properly validated.");

            new CustomAsyncTask(new ServerConnectionListener() {

                SchedulerParser parser = new SchedulerParser(ServerConstant.MULTISCHEDULERSET, device, onTime, offTime,MultipleScheduler.this,schedulerId,updateScheduler,objScheduledFor);

                @Override
                public String doInBackground() {

                    // Only posts the request. Its results are read from the parser's getters in
                    // onPostExecute, so null is returned here.
                    parser.getDataPost();
                    return null;
                }

                @Override
                public void onPostExecute() {
                    try {

                        Long responseCode = parser.getResponseCode();

                        // Response codes are compared as Long values, and a code that matches no
                        // branch shows the server's message. Logged in elsewhere: the local
                        // session is ended and the app restarts at Splash in a new, cleared task.
                        if (ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(responseCode) == 0) {
                            BaseActivity.doLogout(MultipleScheduler.this);
                            Intent intent = new Intent(MultipleScheduler.this, Splash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(MultipleScheduler.this, getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();
                        } else if (ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());
                        } else if (ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                            // Subscription dialog with two callbacks. Both clear the form first.
                            // One then leaves, to the schedule list if the device already has
                            // schedules; the other opens PaymentGateway with the URL from the
                            // response.
                            BaseActivity.showCustomAlertDialogOptions(MultipleScheduler.this, getString(R.string.subscription), parser.getResponseMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    BaseActivity.cancel();
                                    edtTextOffTime.setText("");
                                    edtTextOnTime.setText("");

                                    llCage.setVisibility(View.GONE);
                                    txtViewSave.setVisibility(View.GONE);
                                    if (device.getDeviceSchedulerData().size() > 0) {
                                        Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        i.putExtra("deviceID", deviceID);
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                    } else {
                                        finish();
                                        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);

                                    }
                                }

                                @Override
                                public void onNegativeClick() {
                                    BaseActivity.cancel();
                                    edtTextOffTime.setText("");
                                    edtTextOnTime.setText("");
                                    llCage.setVisibility(View.GONE);
                                    txtViewSave.setVisibility(View.GONE);
                                    String urlPayGway = parser.getPaymentGatewayUrl();

                                    Intent browserIntent = new Intent(MultipleScheduler.this, PaymentGateway.class);
                                    browserIntent.putExtra(getString(R.string.paymentUrl), urlPayGway);
                                    startActivity(browserIntent);
                                }
                            });
                        } else if (ResponseCodes.DeviceSchedulerResponse.compareTo(responseCode) == 0) {

                            // Success: the response carries the device's full schedule list, which
                            // replaces the list held on device as well as the stored rows.
                            SmartPlugDB db = new SmartPlugDB(MultipleScheduler.this);
                            device.setDeviceSchedulerData(parser.getSchedulerdata());
                            // replace the stored schedules with the server's list
                            db.deleteScheduler(deviceID);
                            // lastRowId holds only the result of the last insert. An empty list from the
                            // server leaves lastRowId at 0, and the error dialog below is shown even
                            // though the old rows are already gone.
                            long lastRowId = 0;
                            for (int j = 0; j < parser.getSchedulerdata().size(); j++) {

                                 lastRowId = db.addSchedulerData(deviceID,parser.getSchedulerdata().get(j));
                                if (lastRowId > 0) {
                                    try {
                                        Logger.e("DELETE Scheduler Parser", "device scheduler successfully entered into DB for device id " + deviceID+" y = ."+lastRowId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            Logger.e("deviceNull", "before update: " + device.getDeviceID());
                            Logger.e(TAG, "after update: " + device);

                            if (lastRowId > 0) {
                                // The device status is stored only when a row was inserted, and
                                // the follow-up dialogs appear only if updateDevice reports at
                                // least one changed row; otherwise nothing further is shown.
                                device.setDeviceScheduleStatus(parser.getIsDeviceScheduleStatus());
                                if (db.updateDevice(device) > 0) {

                                    if (edtTextOnTime.getText().length() > 0 && edtTextOffTime.getText().length() < 1) {
                                        String.format(getResources().getString(R.string.dialogScheduleOnlyONorOFF), device.getDeviceName(), "ON", edtTextOnTime.getText());
                                    } else if ((edtTextOnTime.getText().length() < 1) && (edtTextOffTime.getText().length() > 0)) {
                                        String.format(getResources().getString(R.string.dialogScheduleOnlyOFFnorON), device.getDeviceName(), "OFF", edtTextOffTime.getText());
                                    } else if (((onTimeHours * 60) + onTimeMinutes) < ((offTimeHours * 60) + offTimeMinutes)) {
                                        String.format(device.getDeviceName() + " will turn ON at " + edtTextOnTime.getText().toString() + " hrs & turn OFF at " + edtTextOffTime.getText().toString() + " hrs");
                                    } else {
                                        String.format(device.getDeviceName() + " will turn OFF at " + edtTextOffTime.getText().toString() + " hrs & turn ON at " + edtTextOnTime.getText().toString() + " hrs");

                                    }
                                    // Clearing intentKey makes the next Save on this screen add a
                                    // new schedule through save(String,String) instead of editing
                                    // this one.
                                    intentKey = false;
                                    // Six schedules is treated as the full list. A non-cancelable
                                    // dialog says so, and its button opens GetSchedulerList and
                                    // closes this screen; any other count asks whether to
                                    // continue.
                                    if(device.getDeviceSchedulerData().size() == 6){
                                        final Dialog dialogscheduler = new Dialog(MultipleScheduler.this);
                                        dialogscheduler.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogscheduler.getWindow().setBackgroundDrawable(
                                                new ColorDrawable(Color.TRANSPARENT));
                                        dialogscheduler.setContentView(R.layout.dialog);
                                        TextView textViewTitle = (TextView) dialogscheduler.findViewById(R.id.textViewTitle);
                                        textViewTitle.setText(getString(R.string.beconnected));
                                        TextView textViewMessage = (TextView) dialogscheduler.findViewById(R.id.textViewMessage);
                                        textViewMessage.setText(getString(R.string.schedulerFullUpdate));


                                        dialogscheduler.setCancelable(false);
                                        Button btnPositive = (Button) dialogscheduler.findViewById(R.id.buttonPositiveClick);
                                        btnPositive.setText("Ok");
                                        dialogscheduler.show();
                                        btnPositive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogscheduler.dismiss();
                                                Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                                i.putExtra("deviceID", deviceID);
                                                startActivity(i);
                                                overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                                finish();
                                            }
                                        });
                                    }else {
                                        BaseActivity.showCustomAlertDialogOptions(MultipleScheduler.this, getString(R.string.beconnected), getString(R.string.modify_scheduler_text), "NO", "YES", new BaseActivity.AlertDialogClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // With exactly one schedule the screen just closes;
                                                // with more, GetSchedulerList is opened first.
                                                if (device.getDeviceSchedulerData().size() == 1) {
                                                    BaseActivity.cancel();
                                                    finish();
                                                } else {
                                                    BaseActivity.cancel();
                                                    Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                                    i.putExtra("deviceID", deviceID);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // The other answer resets the form through
                                                // refeshView so that another schedule can be entered
                                                // here.
                                                refeshView();
                                                BaseActivity.cancel();
                                            }
                                        });
                                    }
                                }
                            } else {
                                BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), getString(R.string.error));
                            }


                        } else if (ResponseCodes.DEVICE_SCHEDULER_NOT_STORED.compareTo(responseCode) == 0) {
                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());

                        } else if (ResponseCodes.DeviceSchedulerRestricted.compareTo(responseCode) == 0) {
                            // Restricted: the server's message is shown by showDialog(String),
                            // whose button leads to the schedule list.
                            showDialog(parser.getResponseMsg());

                        } else {
                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());
                        }
                    } catch (Exception e) {
                        // Any exception while handling the response is printed, and the screen is
                        // left as it is.
                        e.printStackTrace();
                    }
                }

            }, this, getResources().getString(R.string.pleaseWait)).execute("");
        } else {
            // No network when the request would start: nothing is posted.
            BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
        }
    }

    /**
     * Sends a new schedule, with the same response handling as update() except in three ways: the
     * parser gets false where update() passes updateScheduler, success inserts one row instead of
     * replacing the stored list, and intentKey is left unchanged.
     */
    private void save(final String offTime, final String onTime) {

        Logger.showSampleToast(this, "save");

        if (BaseActivity.checkNetworkStatus(this)) {

            Logger.e("Scheduler", "All fields are properly validated.");

            new CustomAsyncTask(new ServerConnectionListener() {
                // schedulerId is passed as it stands, which is 0 unless an earlier update on this
                // screen set it.
                SchedulerParser parser = new SchedulerParser(ServerConstant.MULTISCHEDULERSET, device, onTime, offTime,MultipleScheduler.this,schedulerId,false,objScheduledFor);

                @Override
                public String doInBackground() {
                    parser.getDataPost();

                    return null;
                }

                @Override
                public void onPostExecute() {
                    try {

                        Long responseCode = parser.getResponseCode();

                        if (ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(responseCode) == 0) {
                            BaseActivity.doLogout(MultipleScheduler.this);
                            Intent intent = new Intent(MultipleScheduler.this, Splash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(MultipleScheduler.this, getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();
                        } else if (ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());
                        } else if (ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                            BaseActivity.showCustomAlertDialogOptions(MultipleScheduler.this, getString(R.string.subscription), parser.getResponseMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    BaseActivity.cancel();
                                    edtTextOffTime.setText("");
                                    edtTextOnTime.setText("");

                                    llCage.setVisibility(View.GONE);
                                    txtViewSave.setVisibility(View.GONE);
                                    if (device.getDeviceSchedulerData().size() > 0) {
                                        Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        i.putExtra("deviceID", deviceID);
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                    } else {
                                        finish();
                                        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);

                                    }
                                }

                                @Override
                                public void onNegativeClick() {
                                    BaseActivity.cancel();
                                    edtTextOffTime.setText("");
                                    edtTextOnTime.setText("");

                                    llCage.setVisibility(View.GONE);
                                    txtViewSave.setVisibility(View.GONE);
                                    String urlPayGway = parser.getPaymentGatewayUrl();

                                    Intent browserIntent = new Intent(MultipleScheduler.this, PaymentGateway.class);
                                    browserIntent.putExtra(getString(R.string.paymentUrl), urlPayGway);
                                    startActivity(browserIntent);
                                }
                            });
                        } else if (ResponseCodes.DeviceSchedulerResponse.compareTo(responseCode) == 0) {

                            SmartPlugDB db = new SmartPlugDB(MultipleScheduler.this);
                            device.setDeviceSchedulerData(parser.getSchedulerdata());
                            // Only the one new schedule is written, and existing stored rows stay.
                            // A rowId above 0 means the insert succeeded.
                            long rowId = db.addSchedulerData(device.getDeviceID(), parser.getDeviceSchedulerData());

                            Logger.e("deviceNull", "before update: " + device.getDeviceID());
                            Logger.e(TAG, "after update: " + device);

                            if (rowId > 0) {
                                device.setDeviceScheduleStatus(parser.getIsDeviceScheduleStatus());
                                if (db.updateDevice(device) > 0) {

                                    if (edtTextOnTime.getText().length() > 0 && edtTextOffTime.getText().length() < 1) {
                                        String.format(getResources().getString(R.string.dialogScheduleOnlyONorOFF), device.getDeviceName(), "ON", edtTextOnTime.getText());
                                    } else if ((edtTextOnTime.getText().length() < 1) && (edtTextOffTime.getText().length() > 0)) {
                                        String.format(getResources().getString(R.string.dialogScheduleOnlyOFFnorON), device.getDeviceName(), "OFF", edtTextOffTime.getText());
                                    } else if (((onTimeHours * 60) + onTimeMinutes) < ((offTimeHours * 60) + offTimeMinutes)) {
                                        String.format(device.getDeviceName() + " will turn ON at " + edtTextOnTime.getText().toString() + " hrs & turn OFF at " + edtTextOffTime.getText().toString() + " hrs");
                                    } else {
                                        String.format(device.getDeviceName() + " will turn OFF at " + edtTextOffTime.getText().toString() + " hrs & turn ON at " + edtTextOnTime.getText().toString() + " hrs");

                                    }

                                    // Six schedules after the add means the list is full. The
                                    // message differs from the update path, but the navigation is
                                    // the same.
                                    if(device.getDeviceSchedulerData().size() == 6){
                                        final Dialog dialogscheduler = new Dialog(MultipleScheduler.this);
                                        dialogscheduler.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogscheduler.getWindow().setBackgroundDrawable(
                                                new ColorDrawable(Color.TRANSPARENT));
                                        dialogscheduler.setContentView(R.layout.dialog);
                                        TextView textViewTitle = (TextView) dialogscheduler.findViewById(R.id.textViewTitle);
                                        textViewTitle.setText(getString(R.string.beconnected));
                                        TextView textViewMessage = (TextView) dialogscheduler.findViewById(R.id.textViewMessage);
                                        textViewMessage.setText(getString(R.string.schedulerFullAdd));


                                        dialogscheduler.setCancelable(false);
                                        Button btnPositive = (Button) dialogscheduler.findViewById(R.id.buttonPositiveClick);
                                        btnPositive.setText("Ok");
                                        dialogscheduler.show();
                                        btnPositive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogscheduler.dismiss();
                                                Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                                i.putExtra("deviceID", deviceID);
                                                startActivity(i);
                                                overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                                finish();
                                            }
                                        });
                                    }else {
                                        BaseActivity.showCustomAlertDialogOptions(MultipleScheduler.this, getString(R.string.beconnected), getString(R.string.scheduler_text), "NO", "YES", new BaseActivity.AlertDialogClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // Closes the screen when this is the device's only
                                                // schedule; otherwise it opens the list before
                                                // finishing.
                                                if (device.getDeviceSchedulerData().size() == 1) {
                                                    BaseActivity.cancel();
                                                    finish();
                                                } else {
                                                    BaseActivity.cancel();
                                                    Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                                                    i.putExtra("deviceID", deviceID);
                                                    startActivity(i);
                                                    finish();
                                                        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // Keeps the user here with a cleared form so another
                                                // schedule can be added.
                                                refeshView();
                                                BaseActivity.cancel();
                                            }
                                        });
                                    }
                                }
                            } else {
                                BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), getString(R.string.error));
                            }


                        } else if (ResponseCodes.DEVICE_SCHEDULER_NOT_STORED.compareTo(responseCode) == 0) {
                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());

                        } else if (ResponseCodes.DeviceSchedulerRestricted.compareTo(responseCode) == 0) {

                            showDialog(parser.getResponseMsg());

                        } else {

                            BaseActivity.showNewCustomAlertDialog(MultipleScheduler.this, getString(R.string.beconnected), parser.getResponseMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, this, getResources().getString(R.string.pleaseWait)).execute("");
        } else {
            BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
        }
    }


    /**
     * A visible Save means edits not yet sent, so leaving is confirmed first, and the callback
     * that does nothing keeps the user on this screen. Either way, leaving goes to
     * GetSchedulerList when the device has schedules, and otherwise this screen just finishes.
     */
    @Override
    public void onBackPressed() {
            if (txtViewSave.getVisibility() == View.VISIBLE) {
                BaseActivity.showCustomAlertDialogOptions(this, getResources().getString(R.string.beconnected), getResources().getString(R.string.scheduleset), "YES", "NO", new BaseActivity.AlertDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (device.getDeviceSchedulerData().size() > 0) {
                            Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                            i.putExtra("deviceID", deviceID);
                            // Calling finish() before startActivity still starts the list, because
                            // finish only marks the activity as finishing.
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                        } else {
                            BaseActivity.cancel();
                            finish();
                            overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
            } else {


                if (device.getDeviceSchedulerData().size() > 0) {
                    Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                    i.putExtra("deviceID", deviceID);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                } else {
                    finish();
                }



        }
    }

    /**
     * Shows msg in a non-cancelable custom alert, and its only button replaces this screen with
     * GetSchedulerList. This overload takes a String and is separate from
     * Activity.showDialog(int), which the time picker uses.
     */
    public void showDialog(String msg) {
        final Dialog dialog = new Dialog(MultipleScheduler.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        dialog.setTitle(getResources().getString(R.string.beconnected));
        TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);

        newAlertMessage.setText(msg);

        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

        dialog.show();
        dialog.setCancelable(false);
        alertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(MultipleScheduler.this, GetSchedulerList.class);
                i.putExtra("deviceID",deviceID);
                startActivity(i);
                overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
                finish();
            }
        });
    }

    /**
     * Resets the form for another new schedule: it clears both fields, the toggle, the day flags
     * and their views, and hides Save. offTime, onTime and the picked hour and minute fields keep
     * their last values.
     */
    private void refeshView()
    {
        txtViewSave.setVisibility(View.GONE);
        edtTextOffTime.setText("");
        edtTextOnTime.setText("");
        toggleRepeat.setChecked(false);
        llCage.setVisibility(View.GONE);
        for (int i = 0; i < txtViewWeekDays.length; i++) {
            // The day flags are cleared here, unlike hideDaysSelector, so the next repeat starts
            // with no day selected.
            seletedDays[i] = false;
            txtViewWeekDays[i].setTextColor(seletedDays[i] ? Color.WHITE : Color.GRAY);
            txtViewWeekDaySelected[i].setVisibility(seletedDays[i] ? View.VISIBLE : View.GONE);
        }
    }
}
