/*
 * Shows the signed-in user's acknowledgement or alert records in a pull-to-refresh list, with two
 * header tabs to switch between them. onCreateView picks the first tab from
 * GCMNotificationIntentService.NOTIF_TYPE, clears the notification badge and starts a fetch
 * through CustomAsyncTaskNoProgressDialogue. The task calls doInBackground, which posts the stored
 * email and password to the acknowledgement or alert URL through the matching parser, and then
 * onPostExecute. onPostExecute ends the refresh, hides the loading overlay and rebuilds the list
 * from DeviceAckDB. The shared isAck flag picks both the URL and the table read, so it must be set
 * before each task starts.
 */
package in.bets.smartplug.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.bets.smartplug.gcm.GCMNotificationIntentService;
import in.bets.smartplug.model.DeviceAcks;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.DeviceAckDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.parser.AcknowledgeUpdateParser;
import in.bets.smartplug.ui.parser.AlertLogParser;
import in.bets.smartplug.utility.Logger;

import java.util.List;

public class AcknowledgeAlertFrag extends BaseFragment implements OnClickListener, ServerConnectionListener {

	private static final String TAG = "TAG";
	private TextView txtVwAckBtn, txtVwAlertBtn;
	private RelativeLayout rlAckAlert, rlLoading;
	/**
	 * True while the acknowledgements tab is active and false for alerts; doInBackground and
	 * callListAdapter both read it.
	 */
	private boolean isAck = true;
	private TextView txtHeaderTitle, textViewLoading;
	private TextView txtHeader;
	private PullToRefreshListView listDevices;
	private AcknowledgeUpdateParser ackUpdateParser;
	private AlertLogParser alertLogParser;
	private SharedPrefDB sharedPrefDb;
	private DeviceAckListAdaptor adapter;
	private List<DeviceAcks> devicesAcks;
	private DeviceAckDB deviceAckDb;
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ackalertfragment, container, false);
		initComponents(view);
		// Only the exact type "ACK" opens the acknowledgements tab; any other notification type
		// opens alerts.
		isAck = GCMNotificationIntentService.NOTIF_TYPE.equals("ACK");
		// Opening this screen counts as seeing the notifications, so the badge count goes back to
		// zero.
		sharedPrefDb.setNotificationBadge(0);
		toggleAckAlertHeaderSelector(isAck);
		// The fetch runs in the background, so callListAdapter first shows the records already
		// stored, and onPostExecute calls it again once the fetch ends.
		hitServerForInfo(isAck);
		callListAdapter();
		return view;
	}

	/**
	 * Builds a new adapter on every call from the rows now in DeviceAckDB. Pull-to-refresh is only
	 * wired in acknowledgement mode and only when the network is up. Any exception is printed and
	 * swallowed, which leaves the list as it was.
	 */
	private void callListAdapter() {
		try {
			listDevices = (PullToRefreshListView) view.findViewById(R.id.listDevice);
			if (isAck) {
				devicesAcks = deviceAckDb.getAllDevicesAck();
				adapter = new DeviceAckListAdaptor(devicesAcks);
				adapter.setShowsAcks(true);
				listDevices.setAdapter(adapter);
				
				if (BaseActivity.checkNetworkStatus(getActivity())) {
					listDevices
							.setOnRefreshListener(new OnRefreshListener<ListView>() {

								@Override
								public void onRefresh(
										PullToRefreshBase<ListView> refreshView) {
									hitServerForInfo(isAck);

								}
							});

				} else {
					// Clears the text view's compound drawables so only the error message shows in
					// the loading area.
					textViewLoading.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
					textViewLoading
							.setText("Can't fetch data, check network connection");
				}

			} else {
				devicesAcks = deviceAckDb.getAllDevicesAlert();
				adapter = new DeviceAckListAdaptor(devicesAcks);
				adapter.setShowsAcks(false);
				listDevices.setAdapter(adapter);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run first in onCreateView because it creates sharedPrefDb, the two parsers and
	 * deviceAckDb, which the later steps use. The loading overlay starts visible and stays so
	 * until onPostExecute hides it.
	 */
	private void initComponents(View view) {
		txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeader);

		textViewLoading=(TextView) view.findViewById(R.id.textViewLoading);

		txtHeaderTitle.setVisibility(View.GONE);
		txtHeaderTitle
				.setText(getResources().getString(R.string.notifications));
		rlAckAlert = (RelativeLayout) view.findViewById(R.id.llAckALert);
		rlLoading = (RelativeLayout) view.findViewById(R.id.rlLoading);
		rlLoading.setVisibility(View.VISIBLE);
		rlAckAlert.setVisibility(View.VISIBLE);
		txtVwAckBtn = (TextView) view.findViewById(R.id.txtVwAckBtn);
		txtVwAlertBtn = (TextView) view.findViewById(R.id.txtVwAlertBtn);
		txtVwAckBtn.setOnClickListener(this);
		txtVwAlertBtn.setOnClickListener(this);
		sharedPrefDb = new SharedPrefDB(getActivity());
		ackUpdateParser = new AcknowledgeUpdateParser(getActivity());
		alertLogParser = new AlertLogParser(getActivity());
		deviceAckDb = new DeviceAckDB(getActivity());

	}

	@Override
	public void onClick(View v) {
		// Compares view references, so only the two tab views fire a fetch. Each tab shows the
		// overlay, clears the old message, highlights itself and then fetches its own data.
		if (v == txtVwAckBtn) {
			rlLoading.setVisibility(View.VISIBLE);
			textViewLoading.setText("");
			toggleAckAlertHeaderSelector(true);
			hitServerForInfo(true);

		} else if (v == txtVwAlertBtn) {
			rlLoading.setVisibility(View.VISIBLE);
			textViewLoading.setText("");
			toggleAckAlertHeaderSelector(false);
			hitServerForInfo(false);

		}
	}

	/**
	 * Sets isAck before starting the task, because doInBackground reads it to choose the URL. With
	 * no network, no task runs, so onPostExecute never hides the overlay and it keeps the error
	 * message.
	 */
	private void hitServerForInfo(boolean showAcks) {
		isAck = showAcks;
		if (BaseActivity.checkNetworkStatus(getActivity())) {

			new CustomAsyncTaskNoProgressDialogue(this, getActivity(),
					getString(R.string.pleaseWait),false).execute("");

		} else {
			rlLoading.setVisibility(View.VISIBLE);
			textViewLoading.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
			textViewLoading
					.setText("Can't fetch data, check network connection");

		}
	}

	@Override
	public String doInBackground() {
		if (isAck) {
			if (ackUpdateParser != null) {
				ackUpdateParser
						.getDataPost(
								sharedPrefDb.getEmailId(),
								sharedPrefDb.getPassword(),
								ServerConstant.URL_ACKNOWLEDGE_ALERT);
			}

		} else {
			if (alertLogParser != null) {
				alertLogParser.getDataPost(sharedPrefDb.getEmailId(),
						sharedPrefDb.getPassword(), ServerConstant.URL_ALERT_LOG);
			}

		}
		return null;
	}

	@Override
	public void onPostExecute() {

		Logger.i(TAG, "*** ON POST CALLED *****");
		// Stops the pull-to-refresh spinner for refreshes started by pulling; it is also called
		// after tab clicks.
		listDevices.onRefreshComplete();
		rlLoading.setVisibility(View.GONE);
		callListAdapter();
	}

	@Override
	public void onBackPressed() {
		Logger.i(TAG, "Acknowledgement");

	}

	/**
	 * With true (acknowledgements) the ack tab gets right_selected with tabs_background text and
	 * the alert tab gets left_selected with white text. False swaps the two.
	 */
	private void toggleAckAlertHeaderSelector(boolean selector) {
		if (!selector) {
			txtVwAckBtn.setBackgroundResource(R.drawable.left_selected);
			txtVwAlertBtn.setBackgroundResource(R.drawable.right_selected);
			txtVwAckBtn.setTextColor(getResources().getColor(R.color.white));
			txtVwAlertBtn.setTextColor(getResources().getColor(
					R.color.tabs_background));
		} else {
			txtVwAlertBtn.setBackgroundResource(R.drawable.left_selected);
			txtVwAckBtn.setBackgroundResource(R.drawable.right_selected);
			txtVwAckBtn.setTextColor(getResources().getColor(
					R.color.tabs_background));
			txtVwAlertBtn.setTextColor(getResources()
					.getColor(R.color.white));

		}
	}

	/**
	 * Reads the list it is given directly, so getCount is its size and row n shows entry n.
	 */
	private class DeviceAckListAdaptor extends BaseAdapter {

		private List<DeviceAcks> data;
		private LayoutInflater inflater = null;
		private boolean showsAcks;

		public DeviceAckListAdaptor(List<DeviceAcks> data) {
			this.data = data;
			inflater = (LayoutInflater) AcknowledgeAlertFrag.this
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public void setShowsAcks(boolean acks) {
			showsAcks = acks;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the DeviceAcks record; use data.get(position) to reach a
			// record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused, and a new one is inflated only when convertView is null.
			if (convertView == null)
				vi = inflater.inflate(R.layout.deviceackrow, null);

			DeviceAcks deviceAcks = data.get(position);
			// Both branches fill the same fields the same way; showsAcks only adds a log line.
			if (showsAcks) {
				Logger.i(TAG, "**** GET VIEW ACKNOWLEDGMENT **************");
				TextView txtDeviceInfo = (TextView) vi
						.findViewById(R.id.txtDeviceAckInfo);
				TextView txtDeviceTime = (TextView) vi
						.findViewById(R.id.txtDeviceTime);
				txtDeviceInfo.setText(deviceAcks.getAlertMessage());
				// Visibility is set again on every bind because a recycled row may come in with
				// any state.
				txtDeviceTime.setVisibility(View.VISIBLE);
				txtDeviceTime.setText(deviceAcks.getAlertTime());
			} else {
				TextView txtDeviceInfo = (TextView) vi
						.findViewById(R.id.txtDeviceAckInfo);
				TextView txtDeviceTime = (TextView) vi
						.findViewById(R.id.txtDeviceTime);
				txtDeviceInfo.setText(deviceAcks.getAlertMessage());
				txtDeviceTime.setVisibility(View.VISIBLE);
				txtDeviceTime.setText(deviceAcks.getAlertTime());
			}
			return vi;
		}
	}
}
