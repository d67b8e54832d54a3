/*
 * Posts the state one device should take when power comes back, and records the server's code and
 * message. The constructor fixes the url, the device and the state. getDataPost stores the
 * caller's email and password and then runs the request. getJson combines those with the stored
 * GCM registration id and the device's MSISDN. A request failure sets a fixed message and keeps
 * the code at -1.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerResumeStateParser extends ServerRequest {
	private String userEmail, password, responseMsg, responseType;
	/**
	 * -1 until a reply containing responseCode has been parsed.
	 */
	private Long responseCode = (long) -1;
	private Context context;
	private Device device;
	private String url, deviceDefaultState;

	/**
	 * @param ctx
	 * @param url
	 * @param device
	 * @param deviceDefaultState
	 */
	public PowerResumeStateParser(Context ctx, String url, Device device,
			String deviceDefaultState) {

		this.context = ctx;
		this.responseCode = (long) -1;
		this.device = device;
		this.url = url;
		this.deviceDefaultState = deviceDefaultState;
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
				"---json- get result--Power resume state---/" + json);
		if (json != null) {
			try {
				responseCode = json.getLong("responseCode");
				// If responseMessage is missing, the code is already updated but the message keeps
				// its earlier value. A null there is replaced later by getResponceMsg.
				responseMsg = json.getString("responseMessage");
				// A missing responseType throws only after the code and message are set, so both
				// still stand.
				responseType = json.getString("responseType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("---responseCode---/" + responseCode);
		System.out.println("---responseMsg---/" + responseMsg);
	}

	/**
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
		// A null message is replaced by the retry text, and that text is kept in the field.
		if (responseMsg == null)
			this.responseMsg = "Unable to connect with service, please try again later.";
		return responseMsg;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// A new SharedPrefDB is created on each call to read the registration id. device must
			// be non-null for the MSISDN lookup below.
			jsonObject.put("token", new SharedPrefDB(context)
					.getGCMDeviceRegId());
			jsonObject.put("email", userEmail);
			jsonObject.put("password", password);
			jsonObject.put("deviceMsisdn",
					device.getDeviceMSISDN());
			jsonObject.put("deviceDefaultState", deviceDefaultState);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
