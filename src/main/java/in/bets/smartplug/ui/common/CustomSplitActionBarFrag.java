package in.bets.smartplug.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import in.bets.smartplug.ui.AcknowledgeAlertFrag;
import in.bets.smartplug.ui.DeviceAction;
import in.bets.smartplug.ui.InviteUserFrag;
import in.bets.smartplug.ui.MainActivity;
import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.SettingsFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.db.SharedPrefDB;

/**
 * Home screen after log-in. A bar at the bottom switches between Devices (DeviceAction, in
 * frame_container) and Invite, Notifications and Settings (in myframe_container). Only one of the
 * two containers holds a fragment at a time, which is what MainActivity.onBackPressed expects:
 * back on the Devices tab leaves the app, back on the other tabs stays.
 */
public class CustomSplitActionBarFrag extends MainActivity implements View.OnClickListener {

    private TextView txtTabDevices, txtTabInvite, txtTabNotifications, txtTabSettings, txtTabBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cSAB = this;
        // DeviceAction refreshes from the server on its first resume only while this is set.
        ConstantsTags.IS_APP_LAUNCHED = true;
        txtTabDevices = (TextView) findViewById(R.id.txtTabDevices);
        txtTabInvite = (TextView) findViewById(R.id.txtTabInvite);
        txtTabNotifications = (TextView) findViewById(R.id.txtTabNotifications);
        txtTabSettings = (TextView) findViewById(R.id.txtTabSettings);
        txtTabBadge = (TextView) findViewById(R.id.txtTabBadge);
        txtTabDevices.setOnClickListener(this);
        txtTabInvite.setOnClickListener(this);
        txtTabNotifications.setOnClickListener(this);
        txtTabSettings.setOnClickListener(this);
        // Every launch opens on the Devices tab.
        showDeviceAction(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, because push messages change the stored count while this
        // screen is in the background.
        showBadge();
    }

    @Override
    public void onClick(View v) {
        if (v == txtTabDevices) {
            showDeviceAction(true);
        } else if (v == txtTabInvite) {
            // Each tap on Invite, Notifications or Settings builds a new fragment, even when that
            // tab is already shown.
            showTab(new InviteUserFrag(), R.id.myframe_container, R.id.frame_container, txtTabInvite);
        } else if (v == txtTabNotifications) {
            showTab(new AcknowledgeAlertFrag(), R.id.myframe_container, R.id.frame_container, txtTabNotifications);
        } else if (v == txtTabSettings) {
            showTab(new SettingsFrag(), R.id.myframe_container, R.id.frame_container, txtTabSettings);
        }
    }

    /**
     * Goes back to the Devices tab; nothing changes when it is already shown. Every caller passes
     * true.
     */
    public void showDeviceAction(boolean show) {
        // Devices is rebuilt only when another tab is current.
        if (!(currentFragment instanceof DeviceAction)) {
            showTab(new DeviceAction(), R.id.frame_container, R.id.myframe_container, txtTabDevices);
        }
    }

    private void showTab(BaseFragment fragment, int container, int otherContainer, TextView tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Empties the other container, so only one container holds a fragment, as
        // MainActivity.onBackPressed expects.
        Fragment other = fm.findFragmentById(otherContainer);
        if (other != null) {
            ft.remove(other);
        }
        // No back-stack entry, so back never returns to an earlier tab.
        ft.replace(container, fragment).commit();
        // runs the fragment's onCreateView now, so AcknowledgeAlertFrag has reset the badge below
        fm.executePendingTransactions();
        // Recorded only after the commit, so showDeviceAction tests the tab really shown.
        currentFragment = fragment;
        // The chosen tab is green with white text. All the others are white with the normal text
        // colour.
        for (TextView t : new TextView[]{txtTabDevices, txtTabInvite, txtTabNotifications, txtTabSettings}) {
            t.setBackgroundColor(getResources().getColor(t == tab ? R.color.notification_bar_color_green : R.color.white));
            t.setTextColor(getResources().getColor(t == tab ? R.color.white : R.color.text_color));
        }
        showBadge();
    }

    private void showBadge() {
        int badge = new SharedPrefDB(this).getNotificationBadge();
        txtTabBadge.setText(String.valueOf(badge));
        // Hidden at zero or below; otherwise it shows the stored count.
        txtTabBadge.setVisibility(badge > 0 ? View.VISIBLE : View.GONE);
    }
}
