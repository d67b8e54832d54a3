/*
 * Fetches usage statistics for one device and copies them onto a DeviceMonitor that is then
 * attached to that device. The constructor fixes the URL and device, getJson builds the request
 * body from stored credentials and the device MSISDN, and getDataPost posts the request and parses
 * the reply. The same DeviceMonitor instance is filled in place on each call, so after a
 * successful parse getDeviceMonitorInstance returns the object the device also holds.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.model.DeviceMonitor;
import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMonitorParser extends ServerRequest {

	private final String TAG = "DeviceMonitorParser";
	private String url;
	private long responseCode = -1;
	private String responseMsg;
	private Device device;
	private Context context;
	/**
	 * Created once per parser; repeated getDataPost calls overwrite its fields rather than making
	 * a new instance.
	 */
	private DeviceMonitor deviceMonitor = new DeviceMonitor();

	/**
	 * @param url
	 *            the url on which request to be send
	 * @param device
	 *            the instance of currently selected device
	 */
	public DeviceMonitorParser(Context context, String url, Device device) {
		this.url = url;
		this.device = device;
		this.context = context;
	}

	@Override
	public String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Credentials are read from shared preferences on each call rather than passed in, so
			// they reflect whatever is stored when the body is built.
			SharedPrefDB prefDB = new SharedPrefDB(context);
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			jsonObject.put("msisdn", "");
			jsonObject.put("deviceMsisdn", device.getDeviceMSISDN());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "device monitor request for " + device.getDeviceMSISDN());
		return jsonObject.toString();
	}

	/**
	 * get data related to device monitor
	 */
	public void getDataPost() {
		JSONObject json = null;
		try {
			json = requestToServer(context, url, HttpMethodEnum.POST);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (IOException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (TimeoutException e) {
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";
			e.printStackTrace();
		} catch (JSONException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		if (json != null) {

			Logger.i(TAG, json + "");
			try {
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// Only this code means statistics are present; any other code is logged with its
				// message and leaves deviceMonitor unchanged.
				if (responseCode == ServerConstant.ResponseCodes.DEVICE_MONITOR.longValue()) {
				Logger.i("if", "True");
				// Each value is copied as a string; if a key is missing, getString throws, the
				// fields set before it stay filled, and setDeviceMonitor below is not reached.
				deviceMonitor.setLastAction(json
						.getString("deviceLastAction"));
				deviceMonitor.setLastActionTime(json
						.getString("deviceLastActionTime"));
				deviceMonitor.setLastOnFor(json
						.getString("deviceLastOnDuration"));
				deviceMonitor.setEnergyConsumption(json
						.getString("deviceLastEnergyConsumption"));
				deviceMonitor.setMTDCumulativeOn(json
						.getString("deviceMtdOnDuration"));
				deviceMonitor.setMTDAvgOnDaily(json
						.getString("deviceMtdOnDaily"));
				deviceMonitor.setMTDCumulativeCost(json
						.getString("deviceMtdTotalCost"));
				deviceMonitor.setMTDCumulativeSavings(json
						.getString("deviceMtdTotalSaving"));

				device.setDeviceMonitor(deviceMonitor);

				Logger.i(
						"All+",
						deviceMonitor.getLastAction()
								+ deviceMonitor.getLastOnFor()
								+ deviceMonitor.getEnergyConsumption()
								+ deviceMonitor.getMTDCumulativeOn()
								+ deviceMonitor.getMTDAvgOnDaily()
								+ deviceMonitor.getMTDCumulativeCost()
								+ deviceMonitor.getMTDCumulativeSavings());

			}
			else{
				Logger.e(TAG,"something went wrong with the Json Response :/ " +responseCode+":"+responseMsg);
			}
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}

	/**
	 * Boxes the primitive field, so the result is never null; -1 means no reply was parsed.
	 */
	public Long getResponseCode() {
		return responseCode;
	}

	public DeviceMonitor getDeviceMonitorInstance() {
		return this.deviceMonitor;
	}
}
