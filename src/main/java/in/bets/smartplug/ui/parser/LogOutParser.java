/*
 * Sends a POST to the given url and reads a numeric responseCode and a responseMessage from the
 * JSON reply. getDataPost stores the email and password, then calls requestToServer. getJson reads
 * those fields together with the GCM registration id kept in SharedPrefDB. Callers then read the
 * outcome through getResponceCode and getResponceMsg. A connection or parse failure sets a fixed
 * retry message and leaves the code as it was, which is -1 on a new instance.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutParser extends ServerRequest {

	private String email, password, responseMsg, userId;
	private static final String TAG = "LoginParser";
	private JSONObject json;
	private Long responseCode;	
	Context context;

	/**
	 * @param ctx
	 */
	public LogOutParser(Context ctx) {
		// -1 means no server reply has been parsed yet, and it stays -1 if the request fails.
		this.responseCode = (long) -1; 
		this.context = ctx;
	}

	/**
	 * Method getDataPost(). to get response of get data from server
	 * 
	 */
	public void getDataPost(String email, String password, String url) {
		// Cleared first so that a failed request leaves null here and no reply fields are read
		// from an earlier object.
		json = null;
		// Stored before requestToServer because getJson reads these fields and has no other source
		// for them.
		this.email = email;
		this.password = password;
		try {
			json = requestToServer(context, url, HttpMethodEnum.POST);
		} catch (InvalidParameterException | IOException | TimeoutException
				| JSONException e) {
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		Logger.i("DATA", "---json- get result--signup to server---/" + json);
		if (json != null) {
			try {
				// If responseCode is missing, the JSONException also skips responseMessage, so the
				// message keeps its earlier value or stays null.
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.i("DATA", "----Response message--->" + responseMsg);
		Logger.i("DATA", "----Response code--->" + responseCode);

	}

	/**
	 * method getResponceMsg() to get responce message.
	 * 
	 * @return the responseMsg
	 */
	public String getResponceMsg() {
		// A null message, as when the reply had no responseMessage, is replaced by the retry text,
		// and that text is kept in the field.
		if (responseMsg == null)
			this.responseMsg = "Unable to connect with service, please try again later.";
		return responseMsg;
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
	 * @return the userId
	 */
	public String getUserID() {
		return userId;
	}

	@Override
	public String getJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			// On Android's org.json, putting a null value removes the key, so email and password
			// are left out of the body until getDataPost has set them.
			jsonObj.put("token", new SharedPrefDB(context)
					.getGCMDeviceRegId());
			jsonObj.put("email", email);
			jsonObj.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

}
