/*
 * Sends one notify status for a whole list of devices and reads back the server's code, message
 * and type, plus the notify status of the devices the server lists as successful. The constructor
 * takes the device list and the status. getDataPost stores the credentials and then runs the
 * request, and getJson turns each Device into a deviceMsisdn entry of the devices array.
 * Afterwards, getResponseCode or getResponceCode give the code, getResponceMsg gives the message
 * with a fallback, and getDeviceNotify gives the reported status or an empty string.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser extends ServerRequest {
	private String userEmail, password, responseMsg, responseType,
			successDeviceNotifyStatus;
	/**
	 * Set here and again in the constructor. -1 means no reply has been parsed.
	 */
	private Long responseCode = (long) -1;
	private Context context;
	private ArrayList<Device> deviceList;
	private String url, deviceNotifyStatus;

	/**
	 * @param ctx
	 * @param url
	 * @param deviceList
	 * @param deviceNotifyStatus
	 */
	public NotificationParser(Context ctx, String url,
			ArrayList<Device> deviceList, String deviceNotifyStatus) {
		this.context = ctx;
		this.responseCode = (long) -1;
		this.deviceList = deviceList;
		this.url = url;
		this.deviceNotifyStatus = deviceNotifyStatus;
	}

	/**
	 * Unboxes the Long field, which this class never sets to null.
	 */
	public long getResponseCode() {
		return responseCode;
	}

	/**
	 * Method getDataPost(). to get response of get data from server
	 * 
	 */
	public void getDataPost(String email, String password) {
		JSONObject json = null;
		// Stored before requestToServer because getJson reads these fields.
		this.userEmail = email;
		this.password = password;
		try {
			json = requestToServer(context, url, HttpMethodEnum.POST);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (IOException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (TimeoutException e) {
			// A timeout gets its own message, different from the one for other failures.
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";
			e.printStackTrace();
		} catch (JSONException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		Logger.i("DATA",
				"---json- get result--Device Notification Status---/" + json);
		if (json != null) {
			try {
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// A missing responseType throws and skips the successDevices parsing, but the code
				// and message are already kept.
				responseType = json.getString("responseType");

				// This inner try means a missing or malformed successDevices array only loses the
				// status, not the code, message or type.
				try {
					JSONArray arrSuccessDevices = json
							.getJSONArray("successDevices");

					// Each pass overwrites the field, so only the last entry's deviceNotifyStatus
					// survives. For example, with three entries the third one wins. An empty array
					// leaves the field null.
					for (int i = 0; i < arrSuccessDevices.length(); i++) {
						JSONObject objSuccessDevices = arrSuccessDevices
								.getJSONObject(i);
						successDeviceNotifyStatus = objSuccessDevices
								.getString("deviceNotifyStatus");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * method getResponceCode() to get responce code.
	 * 
	 * @return the responseCode
	 */
	public Long getResponceCode() {
		return responseCode;
	}

	/**
	 * method getResponceMsg() to get responce message.
	 * 
	 * @return the responseMsg
	 */
	public String getResponceMsg() {
		if (responseMsg == null)
			this.responseMsg = "Unable to connect with service, please try again later.";
		return responseMsg;
	}

	/**
	 * method getDeviceNotify() to get device notification status.
	 * 
	 * @return the Device notification status
	 */
	public String getDeviceNotify() {
		// A null status, as when no successful device was parsed, becomes an empty string and
		// stays so.
		if (successDeviceNotifyStatus == null)
			successDeviceNotifyStatus = "";
		return successDeviceNotifyStatus;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("email", userEmail);
			jsonObject.put("password", password);
			// The devices array is built fresh from the constructor's list on every call.
			jsonObject.put("devices", getDeviceMsisdnArray());
			jsonObject.put("deviceNotifyStatus", deviceNotifyStatus);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * The list must be non-null. Each Device becomes one object in list order, and duplicates are
	 * kept. For example, two devices give a two-element array of deviceMsisdn objects.
	 */
	private JSONArray getDeviceMsisdnArray() throws JSONException {
		// This local array shadows the field of the same name, so the input list is reached
		// through this.deviceList.
		JSONArray deviceList = new JSONArray();
		for (Device d : this.deviceList) {
			JSONObject deviceMsisdn = new JSONObject();
			deviceMsisdn.put("deviceMsisdn", d.getDeviceMSISDN());
			deviceList.put(deviceMsisdn);
		}
		return deviceList;
	}
}
