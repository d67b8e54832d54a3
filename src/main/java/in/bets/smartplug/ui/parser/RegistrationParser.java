/*
 * Registers a new user. It posts the name, email, password, push token, mobile number and a fixed
 * os value, and when the reply carries a user object it saves the name, email, user id and mobile
 * number into SharedPrefDB. The constructor presets the code to -1 and the message to the retry
 * text, so both getters report failure if no reply is parsed. getDataPost stores every input
 * before requestToServer, because getJson reads them from fields.
 */
package in.bets.smartplug.ui.parser;

import android.app.Activity;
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

public class RegistrationParser extends ServerRequest {

	private String userName, userEmail, password, token, mobileNo, userId,
			responseMsg;
	private Long responseCode;

	private Context ctx;

	/**
	 * @param activity
	 */
	public RegistrationParser(Activity activity) {
		// Both defaults are set here, so a request that never returns a reply still yields -1 and
		// a readable message.
		this.responseCode = (long) -1;
		responseMsg = "Unable to connect with service, please try again later.";
		// Keeps the activity's base context, not the activity itself, for both the request and
		// SharedPrefDB.
		this.ctx = activity.getBaseContext();
	}

	/**
	 * method getDataPost() call for get data from server using url.
	 * 
	 * @param userName
	 *            user name.
	 * @param userEmail
	 *            user email.
	 * @param password
	 *            user password.
	 * @param url
	 *            variable for url.
	 */
	public void getDataPost(String userName, String userEmail, String password,
			String token, String mobileNo, String url) {
		JSONObject json = null;
		// All inputs are stored before requestToServer because getJson reads them from these
		// fields.
		this.userName = userName;
		this.userEmail = userEmail;
		this.password = password;
		this.token = token;
		this.mobileNo = mobileNo;
		try {
			json = requestToServer(ctx, url, HttpMethodEnum.POST);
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
				"---json- get result--register to server---/" + json);
		if (json != null) {
			try {
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// optJSONObject returns null instead of throwing when user is absent or is not an
				// object, so such a reply only sets the code and message.
				JSONObject user = json.optJSONObject("user");
				if (user == null)
					return;
				try {
					// If userId is missing, nothing is written to preferences, since every setter
					// comes after this line.
					userId = user.getString("userId");
					SharedPrefDB prefDB = new SharedPrefDB(ctx);
					// Apart from userId, the saved values are the ones the caller passed in, not
					// values taken from the reply.
					prefDB.setUserName(this.userName);
					prefDB.setEmailId(this.userEmail);
					prefDB.setUserID(userId);
					prefDB.setMobileNo(mobileNo);

				} catch (JSONException jse) {
					jse.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("---responseCode---/" + responseCode);
		System.out.println("---responseMsg---/" + responseMsg);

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
	 * method getUserId() to get user id.
	 * 
	 * @return the userId
	 */
	public String getUserId() {
		// A null id, as when registration failed or the reply had no user, becomes an empty string
		// and is kept in the field.
		if (userId == null)
			userId = "";
		return userId;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("name", this.userName);
			jsonObject.put("email", this.userEmail);
			jsonObject.put("password", this.password);
			// os is always the literal Android, and msisdn carries the caller's mobile number.
			jsonObject.put("os", "Android");
			jsonObject.put("token", this.token);
			jsonObject.put("msisdn", this.mobileNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
