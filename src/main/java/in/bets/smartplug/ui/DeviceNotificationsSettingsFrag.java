/*
 * Lists the stored devices with a notification toggle on each row, plus a notify-all toggle that
 * is made visible when there are two or more devices. A tap on either kind of toggle fills
 * deviceArray with the affected devices and sets deviceNotifyStatus and targetName. sendRequest
 * then hands this fragment as listener to a CustomAsyncTaskNoProgressDialogue. doInBackground
 * posts the change through NotificationParser. onPostExecute either forces a logout when the
 * account is in use elsewhere or passes the result to handlePostExecute, which saves the new state
 * to SmartPlugDB or rolls the UI back. The shared fields carry each request from one step to the
 * next.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.NotificationParser;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceNotificationsSettingsFrag extends BaseFragment implements
		ServerConnectionListener {

	private static final String TAG = "TAG";

	private TextView txtHeaderTitle;

	private ListView listView;

	private View view;

	// Defining Variables
	private DeviceListAdapter adapter;

	/**
	 * Holds the devices from SmartPlugDB; the adapter reads it, and the row toggles change its
	 * Device objects in place.
	 */
	private ArrayList<Device> deviceList = new ArrayList<Device>();
	/**
	 * Devices covered by the request in flight: one for a row toggle, all of deviceList for
	 * notify-all. Cleared after each response.
	 */
	private ArrayList<Device> deviceArray = new ArrayList<Device>();

	/**
	 * targetName is "ALL" or the upper-cased device name and is appended to the task's message;
	 * deviceNotifyStatus is "TRUE" or "FALSE".
	 */
	private String targetName, deviceNotifyStatus = "";
	private Device device;
	private NotificationParser notifyParser;

	private Activity activity;
	private ToggleButton toggleNotifyAll;
	/**
	 * True only when every stored device has notifications on; it drives the notify-all toggle and
	 * restores it when the device is offline.
	 */
	private boolean allOn = true;
	private RelativeLayout rLNotifyAll;

	// /****************************************************** control methods
	// implementation********************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notifications_list_settings,
				container, false);
		initComponents(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the Context for initComponents and the callbacks; onAttach runs before
		// onCreateView, so it is set in time.
		this.activity = activity;
	}

	/**
	 * This function is used to initialisee controls and their related activity
	 * with java code.
	 * 
	 */
	private void initComponents(View view) {
		txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeader);
		txtHeaderTitle.setText(getResources().getString(R.string.notifications));
		listView = (ListView) view.findViewById(R.id.listViewSettingNotifications);
		rLNotifyAll = (RelativeLayout) view.findViewById(R.id.rLNotifyAll);
		toggleNotifyAll = (ToggleButton) view.findViewById(R.id.toggleNotifyAll);
		toggleNotifyAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle has already flipped on tap, so when offline it is set back to allOn.
				if (MainActivity.checkNetworkStatus(activity)) {
					onNotifyAllClick(v);
				} else {
					toggleNotifyAll.setChecked(allOn);
					BaseActivity.showNewCustomAlertDialog(activity, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
				}
			}
		});
		smartPlugDB = new SmartPlugDB(activity);
		deviceList = smartPlugDB.getDeviceList();
		// allOn starts true and turns false at the first device with notifications off; an empty
		// list leaves it true.
		for (Device d : deviceList) {
			if (!d.isDeviceNotifyStatus()) {
				allOn = false;
				break;
			}
		}
		// The notify-all row is shown only for two or more devices; otherwise it keeps its layout
		// visibility.
		if (deviceList.size() > 1) {
			rLNotifyAll.setVisibility(View.VISIBLE);
		}
		toggleNotifyAll.setChecked(allOn);
		adapter = new DeviceListAdapter();
		listView.setAdapter(adapter);
		
	}

	public void onNotifyAllClick(View view) {
		targetName = "ALL"; // notifyAll
		deviceArray.clear();
		deviceArray.addAll(deviceList);
		// The toggle has already changed state when onClick runs, so its checked value is the
		// state being requested; "true" upper-cases to "TRUE".
		deviceNotifyStatus = "" + ((ToggleButton) view).isChecked();
		deviceNotifyStatus = deviceNotifyStatus.toUpperCase(Locale.getDefault());
		sendRequest();
	}

	private ProgressDialog dialog;
	private SmartPlugDB smartPlugDB;

	private void sendRequest() {
		if(BaseActivity.checkNetworkStatus(activity)){
		// The dialog created here is dismissed in handlePostExecute.
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Please Wait...");
		dialog.show();
		// The task message is the notificationOn string followed by targetName, e.g. the string
		// plus "ALL".
		new CustomAsyncTaskNoProgressDialogue(this, activity,
				getResources().getString(R.string.notificationOn) + targetName, false)
				.execute("");
		}else{
			((BaseActivity) activity).showAlertDialog(
					"Request Failed"
					+ getResources().getString(
							R.string.checkNetworkStatus), getResources()
							.getString(R.string.alert));

		}
	}

	@Override
	public String doInBackground() {
		// Credentials come from SharedPrefDB and are posted together with deviceArray and
		// deviceNotifyStatus; null is returned because the result is read from notifyParser in
		// onPostExecute.
		SharedPrefDB sharedPrefDB = new SharedPrefDB(activity);
		notifyParser = new NotificationParser(activity, ServerConstant.URL_CHANGE_NOTIFY,
				deviceArray, deviceNotifyStatus);
		notifyParser.getDataPost(sharedPrefDB.getEmailId(), sharedPrefDB.getPassword());
		return null;
	}

	@Override
	public void onPostExecute() {
		// A logged-in-elsewhere response logs the user out and returns to Splash; any other code
		// goes on to update the toggles.
		if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(notifyParser.getResponseCode()) != 0) {
			// compareTo gives 0 only when the code equals DEVICE_NOTIFICATION_CHANGED, and
			// handlePostExecute treats 0 as success.
			handlePostExecute(ServerConstant.ResponseCodes.DEVICE_NOTIFICATION_CHANGED.compareTo(notifyParser.getResponceCode()));
		} else {
			BaseActivity.doLogout(activity);
			Intent intent = new Intent(activity, Splash.class);
			// These flags clear the back stack so Splash starts in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			Toast.makeText(activity, "Your current session has expired as you are logged in on other device. Kindly login again to continue.", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Back presses need no handling in this fragment.
	 */
	@Override
	public void onBackPressed() {
	}

	// ***************** ListView Adapter
	class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.setting_device_list_item, null);
				holder = new ViewHolder();
				holder.txtDeiceName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.txtNumber = (TextView) convertView.findViewById(R.id.textViewNumber);
				holder.toggleNotications = (ToggleButton) convertView.findViewById(R.id.toggleOnOff);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.d(TAG, deviceList.get(position).isDeviceNotifyStatus()+"");
			holder.txtDeiceName.setText(deviceList.get(position).getDeviceName());
			holder.txtNumber.setVisibility(View.GONE);
			 // The row position is stored in the tag so the click listener can find its device
			 // even after the row view is recycled.
			 holder.toggleNotications.setTag(position);
			 
			holder.toggleNotications.setVisibility(View.VISIBLE);
			// The checked state is set from the model on every bind, so notifyDataSetChanged also
			// undoes a toggle flip that was not saved.
			holder.toggleNotications.setChecked(deviceList.get(position).isDeviceNotifyStatus());
			
			holder.toggleNotications.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (BaseActivity.checkNetworkStatus(activity)) {
						int pos = Integer.parseInt(v.getTag().toString());
						device = deviceList.get(pos);
						// The model is flipped before the request; if the server rejects the
						// change, handlePostExecute flips it back through the device field.
						device.setDeviceNotifyStatus(!device.isDeviceNotifyStatus());
						deviceArray.clear();
						deviceArray.add(device);
						// Example: a device that was off becomes on, giving "TRUE" and a
						// targetName such as "LAMP".
						deviceNotifyStatus = device.isDeviceNotifyStatus() ? "TRUE" : "FALSE";
						targetName = device.getDeviceName();
						targetName = targetName.toUpperCase(Locale.getDefault());
						sendRequest();
					} else {
						BaseActivity.showNewCustomAlertDialog(activity, getString(R.string.beconnected),
								getString(R.string.checkNetworkStatus));
						// The toggle flipped on tap but the model did not, so redrawing sets it
						// back from the model.
						notifyDataSetChanged();
					}
				}
			});
			holder.imgArrow.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView txtDeiceName, txtNumber;
			ToggleButton toggleNotications;
			ImageView imgArrow;
		}
	}

	/**
	 * This method is used to change device Notification Status
	 * 
	 * @param responceCode
	 */
	private void handlePostExecute(int responceCode) {
		// responceCode is 0 on success; the dialog from sendRequest is closed in every case.
		dialog.dismiss();
		if (responceCode == 0) {
			// On success each device in the request gets the new state and is saved to
			// SmartPlugDB.
			for (Device d : deviceArray) {
				d.setDeviceNotifyStatus(Boolean.parseBoolean(deviceNotifyStatus));
				new SmartPlugDB(activity).updateDevice(d);
			}
			// After a single-device change, notify-all is recomputed from the database and is on
			// only if every device is now on. E.g. with three devices, turning on the one that was
			// off makes allOn true.
			if (deviceArray.size() <= 1) {
				allOn = true;
				for (Device d : smartPlugDB.getDeviceList()) {
					if (!d.isDeviceNotifyStatus()) {
						allOn = false;
						break;
					}
				}
				toggleNotifyAll.setChecked(allOn);
			} else {
				// After notify-all every device shares the requested state, so allOn takes it
				// directly.
				allOn = Boolean.parseBoolean(deviceNotifyStatus);
				toggleNotifyAll.setChecked(Boolean.parseBoolean(deviceNotifyStatus));
			}
		} else {
			// On failure the notify-all toggle is set to the opposite of the requested state, or
			// the single device's in-place flip from the row click is undone.
			if (deviceArray.size() > 1) {
				toggleNotifyAll.setChecked(!Boolean.parseBoolean(deviceNotifyStatus));
			} else {
				device.setDeviceNotifyStatus(!device.isDeviceNotifyStatus());
			}
			
		}
		((BaseActivity) activity).showToast(notifyParser.getResponceMsg());
		
			// Rebinds each row toggle from the model, and deviceArray is cleared so the next
			// request starts empty.
			adapter.notifyDataSetChanged();
		deviceArray.clear();
	}
}
