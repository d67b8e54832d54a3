/*
 * Sends one device's edited details to the server and reports whether the update was accepted.
 * getDataPost posts to the URL given at construction. getJson fills the body with stored
 * credentials and a one-element devices array that getDeviceArray builds from the Device. The
 * public isKYS flag changes which name and billing fields are sent, for the next build only. After
 * the call, the response code, message and payment URL are available through the getters.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceParser extends ServerRequest {
	private final String TAG = "UpdateDevParser";
	private String url;
	private String responseMsg; 	

	private Context context;
	/**
	 * -1 remains when the reply could not be read or lacked responseCode.
	 */
	private long responseCode = -1;

	private Device device;
	private String paymentUrl;
	/**
	 * Callers set this before getDataPost; getDeviceArray clears it after use, so it affects only
	 * one request body.
	 */
	public boolean isKYS = false;

	public UpdateDeviceParser(Context context, String url, Device device) {

		this.url = url;
		this.device = device;
		this.context = context; 
	}

	/**
	 * No fallback text is applied here, so this returns null when getDataPost has not set a
	 * message.
	 */
	public String getResponseMsg() {
		return responseMsg;
	}


	public String getPaymentUrl() {
		return paymentUrl;
	}
	
	@Override
	public String getJson() {
		JSONObject jsonObject = null;
		try {

			jsonObject = new JSONObject();

			SharedPrefDB prefDB = new SharedPrefDB(context);

			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			jsonObject.put("devices", getDeviceArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i("UpdateDevParserRequest ", "request built");
		return jsonObject.toString();
	}

	private JSONArray getDeviceArray() throws JSONException {
		JSONArray deviceList = new JSONArray();
		JSONObject deviceJson = new JSONObject();
		// billingType is put again in both branches below, and JSONObject.put replaces this empty
		// value.
		deviceJson.put("billingType", "");    	  		  

		deviceJson.put("deviceMsisdn", device.getDeviceMSISDN());
		deviceJson.put("avgUsage",device.getDeviceAvgUsage());	
		deviceJson.put("devicePower",device.getDeviceWATT());		
		deviceJson.put("deviceId", device.getDeviceID());		
		deviceJson.put("unitPrice", device.getDeviceCostPerUnit());    		
		deviceJson.put("unitCurrency",device.getDeviceCurrency());

		// With isKYS set, billingType and deviceName are sent as empty strings and brandName is
		// left out; otherwise all three come from the Device.
		if (isKYS) {
			deviceJson.put("billingType", "");
			deviceJson.put("deviceName", "");

		} else {

			deviceJson.put("billingType", device.getDeviceConnectionType());
			deviceJson.put("deviceName", device.getDeviceName());
			deviceJson.put("brandName", device.getDeviceBrand());

		}
		// Resetting here ties the flag to a single build, so a later request sends the full device
		// details unless the flag is set again.
		isKYS = false;

		deviceList.put(deviceJson);
		return deviceList;
	}


	public boolean getDataPost() {	
		JSONObject json = null;
		// True only when the reply code equals DEVICE_UPDATED; every other path returns false.
		boolean ifUpdated=false;
		try {
			json = requestToServer(context, url, HttpMethodEnum.POST); 
			Logger.i(TAG, json.toString());
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";	
		} catch (IOException e) {	
			responseMsg = "Unable to connect with service, please try again later.";	
			e.printStackTrace();
		}catch (JSONException e) {	
			responseMsg = "Unable to connect with service, please try again later.";	
			e.printStackTrace();
		} catch (TimeoutException e) {
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";	
			e.printStackTrace();
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";	
			e.printStackTrace();
		} 

		if (json != null) {
			Logger.i("UpdateDevParserRes", ""+json);
			try {
				responseCode = json.getLong("responseCode");
				Logger.i("response Code", ""+responseCode);
				responseMsg = json.getString("responseMessage");
				Logger.i("responseMsg", ""+responseMsg);
				// optString gives an empty string, not null, when the reply has no payment URL.
				paymentUrl = json.optString(ConstantsTags.paymentGwUrl);
				if (responseCode == ServerConstant.ResponseCodes.DEVICE_UPDATED) {
					Logger.i(TAG+" if: ", "inside getDataPost");
					// This is set before successDevices is read, so a missing or malformed array
					// is only printed by the catch below and the method still returns true.
					ifUpdated=true;
					JSONArray monitorDetails= json.getJSONArray("successDevices");
					monitorDetails(monitorDetails);
				}
				else
				{
					Logger.e(TAG+" else: ", "something went wrong with Json Response :/ "+responseCode+":"+responseMsg);

				}

			}catch (JSONException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			} 

		} 

		return ifUpdated;

	}

	private void monitorDetails(JSONArray monitorDetails) {

		// Each element has its own try, so one malformed entry is printed and the remaining
		// entries are still read.
		for (int j = 0; j < monitorDetails.length(); j++) {
			try {
				JSONObject jObj = monitorDetails.getJSONObject(j);

				Device device = new Device();

				device.setDeviceCurrency(jObj.getString("unitCurrency"));
				device.setDeviceAvgUsage(jObj.getString("avgUsage"));
				device.setDeviceCostPerUnit(jObj.getString("unitPrice"));
				device.setDeviceWATT(jObj.getString("devicePower"));

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}


	public long getResponseCode() {
		return responseCode;
	}
}
