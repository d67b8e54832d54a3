/*
 * Help and settings screen whose rows open the overview, FAQ, support and help screens, each
 * sliding in from the right. The saved device list is read once from SmartPlugDB at creation. Its
 * size picks the setup text, whether the logout row shows and where Back goes. Logout posts the
 * stored email and password in a CustomAsyncTask. The returned response code then decides whether
 * to clear the local session and restart at Splash in a fresh task.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.LogOutParser;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

public class HelpSettingsFragment extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout rltCOverview;
    private RelativeLayout rltFAQ;
    private RelativeLayout rltLogout;
    /**
     * FAQ opens only while this is false; onResume sets it back to false each time the screen
     * returns.
     */
    private boolean isClicked = false;
    private TextView txtHeaderTitle;
    private ArrayList<Device> deviceList;
    private TextView textViewHelpIcon;
    private TextView textViewContactUs, howtosetup, llSeparator;
    private static final String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21; it takes effect only with system bar backgrounds
        // drawn and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.help_settings);
        initComponents();
    }

    @Override
    public void onResume() {
        isClicked = false;
        super.onResume();

    }

    private void initComponents() {
        SmartPlugDB smartPlugDB = new SmartPlugDB(this);
        deviceList = new ArrayList<Device>();
        // This list's size drives three choices: the setup text, logout visibility and back
        // navigation.
        deviceList = smartPlugDB.getDeviceList();
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
        txtHeaderTitle.setText(getResources().getString(R.string.help_settings));
        rltCOverview = (RelativeLayout) findViewById(R.id.rltOverview);
        howtosetup = (TextView) findViewById(R.id.howtosetup);
        // With, say, two saved devices the plain setup text shows; with zero, the variant
        // prompting to add one.
        if (deviceList.size() > 0) {
            howtosetup.setText(R.string.text_how_to_setup);
        } else {
            howtosetup.setText(R.string.text_how_to_setup_add_betty);
        }

        rltCOverview.setOnClickListener(this);
        rltFAQ = (RelativeLayout) findViewById(R.id.rltFAQ);
        rltFAQ.setOnClickListener(this);
        textViewHelpIcon = (TextView) findViewById(R.id.helpi);
        textViewHelpIcon.setOnClickListener(this);
        textViewContactUs = (TextView) findViewById(R.id.textViewContactUs);
        textViewContactUs.setOnClickListener(this);
        rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        llSeparator = (TextView) findViewById(R.id.llSeparator);
        // The logout row and its separator appear only with no saved devices, and only then get a
        // click listener.
        if (deviceList.size() > 0) {

            rltLogout.setVisibility(View.GONE);
            llSeparator.setVisibility(View.GONE);
        } else {
            rltLogout.setVisibility(View.VISIBLE);
            llSeparator.setVisibility(View.VISIBLE);
            rltLogout.setOnClickListener(this);
        }

    }

    /**
     * Matches the clicked view by identity against the views found in initComponents.
     */
    public void onClick(View v) {
        if (v == textViewContactUs) {
            showSupportFragment();
        } else if (v == rltFAQ) {
            if (!isClicked) {
                showFAQFragment();
            }

        } else if (v == rltCOverview) {
            showOverviewFragment();

        } else if (v == rltLogout) {
            Logger.e(TAG, "**LOGOUT PRESSED");
            logout(this);

        } else if (v == textViewHelpIcon) {
            showHelpIFragment();
        }

    }

    public void logout(final Activity activity) {
        // Offline, only an alert is shown and no request is made.
        if (BaseActivity.checkNetworkStatus(activity)) {

            CustomAsyncTask asyncTask = new CustomAsyncTask(new ServerConnectionListener() {
                // Set in doInBackground and read in onPostExecute, carrying the server result
                // between them since the background method returns null.
                LogOutParser parser;

                @Override
                public String doInBackground() {

                    parser = new LogOutParser(HelpSettingsFragment.this);
                    SharedPrefDB pref = new SharedPrefDB(HelpSettingsFragment.this);
                    // Credentials come from SharedPrefDB and are posted to the logout URL.
                    parser.getDataPost(pref.getEmailId(), pref.getPassword(),
                            ServerConstant.URL_LOGOUT);
                    return null;
                }

                @Override
                public void onPostExecute() {
                    // compareTo returning 0 means the codes are equal. A session taken over on
                    // another device clears local login, restarts Splash, toasts the reason and
                    // returns before the next check.
                    if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(parser.getResponceCode()) == 0) {
                        BaseActivity.doLogout(activity);
                        Intent intent = new Intent(activity, Splash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // NEW_TASK with CLEAR_TASK discards the whole back stack, so Splash
                        // becomes the only screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(activity, "Your current session has expired as you are logged in on other device. Kindly login again to continue.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // longValue compares the boxed codes by number, not by reference. Logged out
                    // and invalid user both end the local session; any other code leaves the user
                    // here.
                    if (parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.USER_LOGGED_OUT.longValue() || parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.INVALID_USER.longValue()) {
                        BaseActivity.doLogout(HelpSettingsFragment.this);
                        Intent i = new Intent(HelpSettingsFragment.this, Splash.class);
                        finish();
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        Logger.e(TAG, "with help settings");
                    }
                }
            }, activity, getResources().getString(R.string.pleaseWait));
            asyncTask.execute("");
        } else {
            BaseActivity.showNewCustomAlertDialog(HelpSettingsFragment.this, activity.getString(R.string.beconnected), activity.getString(R.string.checkNetworkStatus));
        }
    }

    /**
     * Each navigation helper opens its screen and overrides the transition so it slides in from
     * the right.
     */
    private void showHelpIFragment() {
        Intent i = new Intent(this, HelpIFragment.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showOverviewFragment() {
        Intent i = new Intent(this, OverviewFragmentMain.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showFAQFragment() {
        Intent i = new Intent(this, FAQFragment.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showSupportFragment() {
        Intent i = new Intent(this, SupportFragment.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // With devices saved, Back just closes this screen; with none, it opens
        // OverviewFragmentMain explicitly before finishing.
        if (deviceList.size() > 0) {
            finish();
            overridePendingTransition(R.anim.anim_enter_b,
                    R.anim.anim_exit_b);
        } else {
            Intent i = new Intent(this, OverviewFragmentMain.class);
            overridePendingTransition(R.anim.anim_enter_b,
                    R.anim.anim_exit_b);
            startActivity(i);
            finish();
        }
    }
}
