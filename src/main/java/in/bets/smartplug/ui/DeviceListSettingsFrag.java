/*
 * Shows the user's stored devices in a list and opens a settings screen for the one tapped. The
 * list is read from SmartPlugDB when the screen is built and read again on each resume, then
 * refilled into the same ArrayList the adapter reads, so changes made on the detail screen show on
 * return. Taps on devices whose reset-IP flag is set show an alert instead of opening the detail
 * screen. The isClicked flag blocks a second launch until the screen resumes.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

public class DeviceListSettingsFrag extends Activity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "DeviceListSettingsFrag";

	private ListView listView;

	private ArrayList<Device> deviceList;

	// Defining Variables
	private DeviceListAdapter adapter;

	private View view;
	private TextView txtHeaderTitle, imageViewItemDisable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar color calls exist only from Lollipop on; translucent status is cleared
		// and system bar drawing enabled so that setStatusBarColor takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}
		setContentView(R.layout.device_list_settings);
		initComponents();
	}

	/**
	 * This function is used to initialise controls and their related activity
	 * with java code.
	 * 
	 */
	private void initComponents() {

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
		txtHeaderTitle.setText(getResources().getString(R.string.devices));
		listView = (ListView) findViewById(R.id.listViewSettingDeviceList);
		SmartPlugDB smartPlugDB = new SmartPlugDB(this);
		// The adapter reads this very list through getCount and getView, so later code has to
		// change it in place rather than assign a new list.
		deviceList = smartPlugDB.getDeviceList();
		adapter = new DeviceListAdapter();
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		// Reset first so that returning from the detail screen lets a tap open one again.
		isClicked = false;
		super.onResume();
		Logger.i(TAG, "DeviceListSettings " + deviceList.size());
		SmartPlugDB smartPlugDB = new SmartPlugDB(this);
		ArrayList<Device> list = smartPlugDB.getDeviceList();
		// Cleared and refilled instead of replaced, because the adapter holds no copy and reads
		// deviceList directly; notifyDataSetChanged then redraws the rows.
		deviceList.clear();
		deviceList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	// ***************** ListView Adapter
	class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Device; the code here indexes deviceList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceListSettingsFrag.this)
						.inflate(R.layout.setting_device_list_item, null);
				holder = new ViewHolder();
				holder.txtDeviceName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.txtNumber = (TextView) convertView
						.findViewById(R.id.textViewNumber);
				holder.imageViewItemDisable = (TextView) convertView
						.findViewById(R.id.imageViewItemDisable);
				holder.rltSettingDeviceListItem = (RelativeLayout) convertView
						.findViewById(R.id.rltSettingDeviceListItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs of whitespace in the name collapse to one space, e.g. "Lamp   \n Hall" shows as
			// "Lamp Hall".
			holder.txtDeviceName.setText(deviceList.get(position)
					.getDeviceName().replaceAll("\\s++"," "));
			holder.txtNumber.setText(deviceList.get(position)
					.getDeviceSerialNo());
			// The background is set in both branches because a recycled row keeps the color of the
			// device it last showed; reset-IP rows get a translucent dark tint.
			if(deviceList.get(position).isDeviceResetIP()){
				holder.rltSettingDeviceListItem.setBackgroundColor(Color.parseColor("#26000000"));
			}else{
				holder.rltSettingDeviceListItem.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			TextView txtDeviceName, txtNumber, imageViewItemDisable;
			RelativeLayout rltSettingDeviceListItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Devices flagged for IP reset cannot be opened; an alert is shown instead.
		if(!deviceList.get(position).isDeviceResetIP()){
			// isClicked ignores repeated taps until onResume clears it.
			if(!isClicked)
			showDeviceSettingsDetail(deviceList.get(position));
		}else{
			BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected), getString(R.string.deleteip));
		}
	}
	private boolean isClicked = false;
	/**
	 * This Method is used to show Detail Of My Devices
	 * 
	 * @param device
	 */
	private void showDeviceSettingsDetail(Device device) {
		// Set before startActivity so any tap that arrives before the next onResume is ignored.
		isClicked = true;
		Intent i = new Intent(this, DeviceSettingsTest.class);
		// The whole Device goes in as an intent extra, which requires Device to be Serializable or
		// Parcelable.
		i.putExtra("device", device);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	@Override
	public void onBackPressed() {
		// The transition is set right after finish so going back uses the reverse animations.
		finish();
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
	}
}
