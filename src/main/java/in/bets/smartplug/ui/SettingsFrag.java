/*
 * Settings menu fragment that inflates settingsfrag and sends clicks on five rows to onClick.
 * Account, device, help and about each start their own activity with a slide-in. Logout opens the
 * BaseActivity logout dialog only when the network is up and otherwise shows a network alert. The
 * back key calls the host's showDeviceAction(true), so the fragment must be hosted by
 * CustomSplitActionBarFrag or the cast fails.
 */
package in.bets.smartplug.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;

public class SettingsFrag extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TAG";
    private TextView txtHeaderTitle, txtSave;
    private RelativeLayout rltAccountSettings, rltDeviceSettings, rltAbout, rltHelp, rltLogout;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the caller adds the returned view to the container.
        view = inflater.inflate(R.layout.settingsfrag, container, false);

        initComponents(view);
        return view;

    }

    private void initComponents(View view) {

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeader1);
        txtSave = (TextView) view.findViewById(R.id.txtSave1);
        txtHeaderTitle.setText(getResources().getString(R.string.settings));
        rltAccountSettings = (RelativeLayout) view.findViewById(R.id.rltAccountSettgings);
        rltAccountSettings.setOnClickListener(this);
        rltDeviceSettings = (RelativeLayout) view.findViewById(R.id.rltDeviceSettings);
        rltDeviceSettings.setOnClickListener(this);
        RelativeLayout rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
        // setOnClickListener marks the header clickable even with a null listener, so taps on it
        // are taken and do nothing.
        rlHeader.setOnClickListener(null);
        rltAbout = (RelativeLayout) view.findViewById(R.id.rltAbout);
        rltAbout.setOnClickListener(this);
        rltLogout = (RelativeLayout) view.findViewById(R.id.rltLogout);
        rltLogout.setOnClickListener(this);
        rltHelp = (RelativeLayout) view.findViewById(R.id.rltHelp);
        rltHelp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the fields set in initComponents.
        if (v == rltAccountSettings) {
            showAccountFragment();
        } else if (v == rltDeviceSettings) {
            showDeviceSettingsFragment();
        } else if (v == rltHelp) {
            showHelpFragment();
        } else if (v == rltAbout) {
            showAboutFragment();
        } else if (v == rltLogout) {
            // Logout is offered only with a network; without one, the same alert used elsewhere
            // for network status is shown.
            if (BaseActivity.checkNetworkStatus(getActivity())) {
                BaseActivity.showDialogDeviceToLogout(getActivity());
            } else {
                BaseActivity.showNewCustomAlertDialog(getActivity(), getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
            }
        }
    }

    /**
     * Each show method starts its activity first, then sets the slide transition on the host
     * activity.
     */
    private void showDeviceSettingsFragment() {
        Intent intent = new Intent(getActivity(), DeviceListSettingsFrag.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }


    private void showAccountFragment() {
        Intent intent = new Intent(getActivity(), AccountSettingsFrag.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void showHelpFragment() {
        Intent intent = new Intent(getActivity(), HelpSettingsFragment.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void showAboutFragment() {
        Intent intent = new Intent(getActivity(), AboutSettingsFrag.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        ((CustomSplitActionBarFrag) getActivity()).showDeviceAction(true);
    }



}
