/*
 * Fetches the status of all the user's devices and applies parts of the reply to local storage.
 * getDataPost copies the saved email, password and push token into fields, and getJson serialises
 * them together with the OS label and an empty SCH marker. The request is posted to the
 * all-device-status URL. Depending on the response code, the reply either updates the scheduler
 * status of known devices in SmartPlugDB or saves the returned user id in SharedPrefDB. In either
 * case, a client version list in the reply updates the stored latest version code.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerUpdateParser extends ServerRequest {

	private static final String TAG = "SchedulerUpdateParser";


	private String responseMsg;
	private Long responseCode = -1L;

	SharedPrefDB pref;

	Context context;


	private String email;
	private String password;
	private String token;
	private JSONObject json;

	private String responseType;

	private String userId;
	private String msisdn;



	public SchedulerUpdateParser(Context context) {

		this.context = context;

		pref = new SharedPrefDB(context);	

	}

	public void getDataPost() {

		//getting old signin credential
		json = null;
		// getJson reads these fields, so they are set before the request goes out; reading them on
		// every call picks up credentials changed since construction.
		email = pref.getEmailId();
		password = pref.getPassword();
		token = pref.getGCMDeviceRegId();

		String url =  ServerConstant.URL_GET_ALL_DEVICE_STATUS;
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
		}  catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";	
			e.printStackTrace();	
		} 	

		Logger.i("scheduler parser","---json- get result--signup to server---/" + json);
		if (json != null) {
			try {
				// If responseCode is missing it stays -1 and neither branch below runs. If only
				// responseType is missing, code and message are already set and the branches still
				// run.
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");  
				responseType = json.getString("responseType");  
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// DEVICE_FOUND reads user and device data and updates stored devices; DEVICE_NOT_FOUND
			// only saves the user id to preferences; any other code skips both.
			if (responseCode .equals (ServerConstant.ResponseCodes.DEVICE_FOUND) ) {
				try {
					parseDeviceFound();
				} catch (JSONException e) {			
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, e.toString());
				}
			}else if (responseCode .equals (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND)) {
				parseDeviceNotFound();
			}

			// optJSONObject returns null when the key is absent or not an object, so a reply
			// without version data leaves the stored version untouched.
			JSONObject jObj=json.optJSONObject("clientVersionList");
			if (jObj != null) {
				jObj.optString("updateTag");
				String updateVersion=jObj.optString("updateVersion");

				// An empty or non-numeric "updateVersion" leaves the stored version as it is.
				if(pref!=null)
					try {
						pref.setLatestVersionCode(Float.valueOf(updateVersion));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				Logger.i(TAG, "**APP VERSION --> "+pref.getLatestVersionCode());
			}
		}

		Logger.i(TAG+" DATA", "----Response message--->" + responseMsg);
		Logger.i(TAG+" DATA", "----Response code--->" + responseCode);
	}

	/**
	 * A reply without a user object or userId throws here, so nothing is saved and userId keeps
	 * its earlier value.
	 */
	private void parseDeviceNotFound() {
		try {
			userId = json.getJSONObject("user").getString("userId");
			SharedPrefDB pref = new SharedPrefDB(context);
			pref.setUserID(userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDeviceFound() throws JSONException, Exception {
		//read user object from json
		JSONObject objUser = json.getJSONObject("user");
		msisdn = objUser.getString("msisdn");
		userId = objUser.getString("userId");

		// CommonParser turns the devices array into Device objects, and updateDeviceIntoDB
		// compares their scheduler data against the stored devices.
		ArrayList<Device> deviceArray = CommonParser.getDeviceArray(json.getJSONArray("devices"),pref, context);
		Logger.e(TAG, "no of devices in array = "+deviceArray.size());
		updateDeviceIntoDB(deviceArray);
	}

	// Updates the scheduler status of stored devices scheduled by another user
	private void updateDeviceIntoDB(ArrayList<Device> deviceArray) {
		SmartPlugDB smartPlugDB =new SmartPlugDB(context);
		for (int i = 0; i < deviceArray.size(); i++) {
			// Devices not yet stored locally are skipped; this method never inserts new rows.
			boolean exist = smartPlugDB.deviceExist(deviceArray.get(i).getDeviceID());
				if(exist)
				{
					Device device=smartPlugDB.getDevice(deviceArray.get(i).getDeviceID());

					String savedEmail=new SharedPrefDB(context).getEmailId();
					String updatedEmail=deviceArray.get(i).getDeviceSchedulerData().get(i).getDeviceScheduleByEmail();
					// The comparison ignores case, so the same address written in different case
					// counts as the saved user and leaves the row unchanged.
					if(!savedEmail.equalsIgnoreCase(updatedEmail))
					{
						// Only the scheduler status is copied; every other stored field of the
						// device keeps its local value.
						device.setDeviceScheduleStatus(deviceArray.get(i).isDeviceScheduleStatus());

						if(smartPlugDB.updateDevice(device)>0)
						{
							Logger.e(TAG, "Device Scheduler successfully updated");
						}
					}
				}
		}
	}

	public String getResponceMsg() {
		if (responseMsg == null) {
			responseMsg = "Unable to connect with service, please try again later.";
		}
		return responseMsg;
	}

	public Long getResponceCode() {
		return responseCode;
	}

	public String getUserID() {
		return userId;
	}

	@Override
	public String getJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("email", email);
			jsonObj.put("password", password);
			jsonObj.put("os",context.getString(R.string.android));
			jsonObj.put("token",token);
			// SCH is sent with an empty value; apart from it, the body has the same keys as the
			// sign-in request.
			jsonObj.put("SCH", "");//Scheduler

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG+" LOGGG", "request built");
		return jsonObj.toString();


	}

}
