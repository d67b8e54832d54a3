/*
 * Sends a delete request for one device and reads the server's answer into fields that the getters
 * expose afterwards. getDataPost stores the credentials and device and then calls requestToServer;
 * getJson and getDeviceArray build the request body from those same fields. The reply's response
 * code decides what else is read: a reset flag when deletion is still in progress, or a payment
 * gateway URL for an expired device. Callers should run getDataPost before reading any getter,
 * since the fields keep their defaults until then.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceParser extends ServerRequest {
	private String userEmail;
	private String password;
	private Device device;
	/**
	 * -1 stays as the result when no reply is parsed, so callers can tell a missing answer from a
	 * code sent by the server.
	 */
	private Long responseCode = (long) -1;
	private String responseMsg;
	private String responseType;
	private SharedPrefDB sharedPrefDb;
	private SmartPlugDB smartPlug;
	private Context context;
	private boolean deleteIP;
	private String paymntGatwyUrl;

	public DeleteDeviceParser(Context ctx) {
		context = ctx;
	}

	public String getPaymntGatwyUrl() {
		return paymntGatwyUrl;
	}

	public void getDataPost(String email, String password, Device device,
			String url) {
		// Created here rather than in the constructor, and getJson dereferences it, so getJson
		// only works after this line has run.
		sharedPrefDb = new SharedPrefDB(context);
		JSONObject jsonObj = null;
		userEmail = email;
		this.password = password;
		this.device = device;
		try {
			jsonObj = requestToServer(context, url, HttpMethodEnum.POST);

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
		Logger.i("DATA", "---json- get result--delete device---/" + jsonObj);

		if (jsonObj != null) {
			try {

				// getLong and getString throw JSONException when a key is missing, so a reply
				// without responseType still keeps the code and message read before it.
				responseCode = jsonObj.getLong("responseCode");
				responseMsg = jsonObj.getString("responseMessage");
				responseType = jsonObj.getString("responseType");
				long responseCodeDeviceDeleted;
				String deviceId = "";
				// Failures in this nested block are only printed, so the code, message and type
				// already read are kept.
				try {
					if (ServerConstant.ResponseCodes.DEVICE_DELETED.longValue() == responseCode.longValue()) {
						// Only the first entry of successDevices is read, matching the single
						// device placed in the request.
						JSONObject objJsonDevice = jsonObj.getJSONArray(
								"successDevices").getJSONObject(0);
						responseCodeDeviceDeleted = objJsonDevice
								.getLong("responseCode");

						// deleteIP stays false unless the device reports deletion in progress;
						// getDeviceResetIP exposes it.
						if (responseCodeDeviceDeleted == ServerConstant.ResponseCodes.DEVICE_DELETE_PROGRESS.longValue()) {

							deleteIP = objJsonDevice
									.getBoolean("isDeviceResetIP");

						}

					} else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED
							.compareTo(responseCode) == 0) {

						// Read only for the expired-device code; otherwise getPaymntGatwyUrl
						// returns null.
						paymntGatwyUrl = jsonObj.getString("paymentGwUrl");

					} else {
						smartPlug = new SmartPlugDB(context);
						smartPlug.deleteDevice(deviceId);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		System.out.println("---responseCode---/" + responseCode);
		System.out.println("---responseMsg---/" + responseMsg);
	}

	public Long getResponseCode() {
		return responseCode;
	}

	public String getResponceMsg() {
		// Falls back to the generic message when nothing set one, e.g. a reply that parsed but
		// lacked responseMessage, since getString threw before assigning it.
		if (responseMsg == null) {
			responseMsg = "Unable to connect with service, please try again later.";
		}

		return responseMsg;

	}

	public boolean getDeviceResetIP() {
		return deleteIP;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// device must be non-null here; its name and MSISDN become the single entry of the
			// devices array.
			jsonObject.put("token", sharedPrefDb.getGCMDeviceRegId());
			jsonObject.put("email", userEmail);
			jsonObject.put("password", password);
			jsonObject.put(
					"devices",
					getDeviceArray(device.getDeviceName(),
							device.getDeviceMSISDN()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Builds the devices array holding a single device entry.
	 * 
	 * @return JSONArray e.g., [{ "deviceName":"Fan", "deviceMsisdn":"..." }]
	 * @throws JSONException
	 */
	private JSONArray getDeviceArray(String deviceName, String deviceMsisdn)
			throws JSONException {
		JSONArray list = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("deviceName", deviceName);
		jsonObj.put("deviceMsisdn", deviceMsisdn);
		list.put(jsonObj);
		return list;
	}
}
