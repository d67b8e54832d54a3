/*
 * Shows the user's devices from the local SmartPlugDB in a pull-to-refresh list and refreshes them
 * from the server through GetDevicesParser. Both refresh tasks, the one with a progress dialog and
 * the one without, run the shared serverConnectionListener. Its onPostExecute either forces a
 * logout or reloads the list from the database. Refreshes start from the pull gesture, from
 * onViewCreated when the SharedPrefDB update flag is set, and from the first resume after launch.
 * A local "RefreshDeviceActionPage" broadcast only reloads from the database. The activity stored
 * in onAttach is used as context everywhere, and the receiver is registered in onResume and
 * unregistered in onStop.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.bets.smartplug.adapter.DeviceListAdapter;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.GetDevicesParser;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

public class DeviceAction extends BaseFragment implements View.OnClickListener {

    private View view;
    private DeviceListAdapter adapter;
    /**
     * The same list instance is handed to every adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<Device> deviceList = new ArrayList<Device>();
    private ImageView imgVAddDevice;
    private Fragment fragmentAddDevice;
    private Activity activity;
    private SharedPrefDB sharedPrefDb;
    private PullToRefreshListView listView;
    private String token;
    private SmartPlugDB smartPlugDB;
    private boolean isInProgress = false;
    private ScrollView scrollView;

    /**
     * Created in initComponents, while intentFilter is built in onCreateView; both must exist
     * before onResume registers the receiver.
     */
    private LocalReciever refreshReceiver;
    private IntentFilter intentFilter;

    private String TAG = "DeviceAction";

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("DevUser", "Device Action: onCreateView");
        view = inflater.inflate(R.layout.deviceaction, container, false);
        initComponents(view);
        intentFilter = new IntentFilter();
        intentFilter.addAction("SMSLocalReciever");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // sharedPrefDb already exists because initComponents ran in onCreateView. The flag is
        // cleared before the request, so each setting triggers a single update.
        if (sharedPrefDb.isUpdateUI()) {
            sharedPrefDb.setUpdateUI(false);
            updateUI();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initComponents(View view) {
        smartPlugDB = new SmartPlugDB(activity);
        ((TextView) view.findViewById(R.id.txtHeader)).setText("plug-cloud");
        Logger.i("DevUser", "Dialog: Device Action initComponents");

        imgVAddDevice = (ImageView) view.findViewById(R.id.imgVAddDevice);
        imgVAddDevice.setVisibility(View.VISIBLE);
        imgVAddDevice.setOnClickListener(this);
        sharedPrefDb = new SharedPrefDB(activity);
        // listView must be found before pullToRefreshHit, which attaches the refresh listener to
        // it.
        listView = (PullToRefreshListView) view.findViewById(R.id.listViewDevice);
        pullToRefreshHit();

        // The GCM registration id is later passed to GetDevicesParser with the stored credentials.
        token = sharedPrefDb.getGCMDeviceRegId();
        refreshReceiver = new LocalReciever();
        adapter = new DeviceListAdapter(activity, deviceList);
        listView.setAdapter(adapter);
    }

    /**
     * Reloads from the database into the existing adapter without a server call and without the
     * empty-list check that refreshList makes.
     */
    public void onStart() {
        deviceList.clear();
        deviceList.addAll(smartPlugDB.getDeviceList());
        adapter.notifyDataSetChanged();
        super.onStart();
    }

    private void updateUI() {
        // Offline, nothing is requested and no message is shown.
        if (BaseActivity.checkNetworkStatus(activity)) {
            new CustomAsyncTask(serverConnectionListener, activity, activity.getString(R.string.pleaseWait)).execute();
        }
    }

    private void pullToRefreshHit() {
        Logger.i("Tag", "**Action not in pending...Hit for GetAllDeviceStatus API**");
        Logger.i("Tag", "**GetAllDeviceStatus API called from DeviceAction PullToRefresh **");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (BaseActivity.checkNetworkStatus(activity)) {
                    new CustomAsyncTaskNoProgressDialogue(serverConnectionListener, activity, activity.getString(R.string.pleaseWait), false).execute("");
                } else {
                    // Offline pull: after 1000 ms the pull indicator is completed and a network
                    // alert is shown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                            BaseActivity.showNewCustomAlertDialog(activity, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Shared by both refresh paths. doInBackground sets isInProgress and onPostExecute clears it,
     * except on a forced logout.
     */
    private ServerConnectionListener serverConnectionListener = new ServerConnectionListener() {

        GetDevicesParser getDevicesParser;

        @Override
        public String doInBackground() {
            isInProgress = true;
            Logger.i("DevUser", "LoginParser doInBackground");
            String emailID = sharedPrefDb.getEmailId();
            String pass = sharedPrefDb.getPassword();
            getDevicesParser = new GetDevicesParser(activity);
            // On DEVICE_NOT_FOUND the parser empties the device table, so refreshList in
            // onPostExecute opens the setup walkthrough, once.
            getDevicesParser.getDataPost(emailID, pass, token, ServerConstant.URL_GET_ALL_DEVICE_STATUS);
            return null;
        }

        public void onPostExecute() {
            // On a forced logout, the task returns to Splash with the back stack cleared;
            // isInProgress is not reset and the pull indicator is not completed.
            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(getDevicesParser.getResponseCode()) == 0) {

                BaseActivity.doLogout(activity);
                Intent intent = new Intent(activity, Splash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                Toast.makeText(activity, activity.getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();
            } else {
                // When a newer version is reported, the app is marked old; the list is refreshed
                // and the pull indicator completed either way.
                if (sharedPrefDb != null && BaseActivity.isNewVersionFound(getVersionName(), sharedPrefDb.getLatestVersionCode())) {
                    sharedPrefDb.setAppOldVersion(true);
                    ConstantsTags.IS_UPDATE_DIALOG_SHOWN = true;
                }
                isInProgress = false;
                Logger.i(TAG, "LoginParser onPostExecute");
                refreshList();
                listView.onRefreshComplete();
                // Undoes the old-version marking whenever no newer version is reported.
                if (sharedPrefDb != null && !BaseActivity.isNewVersionFound(getVersionName(), sharedPrefDb.getLatestVersionCode())) {
                    sharedPrefDb.setAppOldVersion(false);
                    ConstantsTags.IS_UPDATE_DIALOG_SHOWN = false;
                }
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, intentFilter);
        // Offline with pending actions, each pending device has its pending flag cleared and its
        // control status flipped in the database; for example, a pending device with status true
        // is stored as false and no longer pending.
        if (!BaseActivity.checkNetworkStatus(activity) && isActionPending()) {
            updateDBIfActionPending(smartPlugDB.getDeviceList());
        }
        Logger.i("TAG", "** IS_APP_LAUNCHED--> " + ConstantsTags.IS_APP_LAUNCHED);
        if (!ConstantsTags.IS_PUSHNOTIF_RECEIVED) {
            // Clearing IS_APP_LAUNCHED limits this to the first qualifying resume; a pending
            // action postpones the server call, and offline the list is reloaded from the database
            // instead.
            if (ConstantsTags.IS_APP_LAUNCHED && !isActionPending()) {
                ConstantsTags.IS_APP_LAUNCHED = false;
                Logger.i("Tag", "**GetAllDeviceStatus API called from DeviceAction onResume **");
                if (BaseActivity.checkNetworkStatus(activity)) {
                    new CustomAsyncTaskNoProgressDialogue(serverConnectionListener, activity, activity.getString(R.string.pleaseWait), false).execute("");
                } else {
                    refreshList();
                }
            }
        } else {
            // After a push notification, the refresh goes through the local receiver rather than a
            // server call, once; the next resume asks the server again.
            ConstantsTags.IS_PUSHNOTIF_RECEIVED = false;
            Intent intentUpdate = new Intent("SMSLocalReciever");
            intentUpdate.putExtra("action", "RefreshDeviceActionPage");
            // LocalReciever reads only the "action" extra; this message is not used by it.
            intentUpdate.putExtra("message", "This is my message!");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentUpdate);
        }
    }

    /**
     * Reads the whole device list from the database on each call; onResume can call it twice.
     */
    private boolean isActionPending() {
        ArrayList<Device> list = smartPlugDB.getDeviceList();
        for (Device d : list) {
            if (d.isActionPending()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * Builds a fresh adapter over the same deviceList on each reload.
     */
    public void refreshList() {
        Logger.i("TAG", "****TEST555***");
        deviceList.clear();
        ArrayList<Device> list = smartPlugDB.getDeviceList();
        deviceList.addAll(list);
        adapter = new DeviceListAdapter(activity, deviceList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Logger.i("TAG", "****TEST12121***");
        // An empty database opens the setup walkthrough, which also finishes the host activity.
        if (list.size() == 0) {
            showHowToSetup();
        }
    }

    class LocalReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "RefreshDeviceActionPage", compared case-insensitively, reloads the list;
            // exceptions from refreshList are printed and swallowed.
            String action = intent.getExtras().getString("action");
            if (action.equalsIgnoreCase("RefreshDeviceActionPage")) {
                try {
                    Logger.i("TAG", "**LOCAL RECEIVER CALLED---->");
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter shadows the deviceList field; only the database rows are changed, not the
     * displayed list.
     */
    private void updateDBIfActionPending(ArrayList<Device> deviceList) {
        for (Device d : deviceList) {
            if (d.isActionPending()) {
                d.setActionPending(false);
                d.setDeviceControlStatus(!d.isDeviceControlStatus());
                smartPlugDB.updateDevice(d);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgVAddDevice) {
            showAddDevice();
        }
    }

    private void showHowToSetup() {
        // Finishing the host activity means back navigation does not return to this list.
        Intent i = new Intent(getActivity(), OverviewFragmentMain.class);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void showAddDevice() {
        // Records "DeviceAction" as the origin before AddDevice is opened.
        setFromScreen("DeviceAction");
        Intent i = new Intent(getActivity(), AddDevice.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        ((CustomSplitActionBarFrag) getActivity()).showDeviceAction(true);
    }

    /**
     * Returns ConstantsTags.versionName parsed as a float; the package's own versionName is only
     * logged. "1.5" gives 1.5f, while a null value, a failed package lookup or a string like
     * "1.2.3" (NumberFormatException, caught) gives 0.
     */
    public float getVersionName() {
        float currentVersion = 0f;
        try {
            PackageInfo pinfo = null;
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (pinfo != null) {
                String version = ConstantsTags.versionName;
                if (version != null) {
                    currentVersion = Float.valueOf(version);
                }
                Logger.i("pinfoName", pinfo.versionName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

}
