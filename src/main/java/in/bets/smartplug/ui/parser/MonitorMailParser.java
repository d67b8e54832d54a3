/*
 * Posts the logged-in user's stored email and password with one device's MSISDN to a fixed url,
 * and reports whether the server answered with the mail-sent code. The constructor fixes the url
 * and device. getDataPost runs the request and fills responseCode, responseMsg and paymentUrl from
 * the reply, and the getters expose them afterwards. A failure sets a user-facing message and
 * leaves the code at -1.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorMailParser extends ServerRequest {

	private String responseMsg, paymentUrl;
	private long responseCode;
	private Context context;
	private String url;
	/**
	 * Must be non-null, because getJson calls getDeviceMSISDN on it.
	 */
	private Device device;
	private final String TAG = "MonitorMailParser";

	public MonitorMailParser(Context context, String url, Device device) {
		this.responseCode = -1;
		this.url = url;
		this.device = device;
		this.context = context;
	}

	@Override
	public String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The credentials come from the stored preferences rather than from the caller, so
			// they belong to whichever user is stored when the request is built.
			SharedPrefDB prefDB = new SharedPrefDB(context);
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			jsonObject.put("deviceMsisdn",
					device.getDeviceMSISDN());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * @return the responseCode
	 */
	public long getResponseCode() {
		return responseCode;
	}

	/**
	 * @return the paymentUrl
	 */
	public String getPaymentUrl() {
		return paymentUrl;
	}

	/**
	 * @return the responseMsg
	 */
	public String getResponseMsg() {
		return responseMsg;
	}

	public boolean getDataPost() {

		JSONObject json = null;
		// Stays false unless a reply is parsed and its code equals MAIL_SENT.
		boolean ifSent = false;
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

		if (json != null) {

			// Logs the reply only when one was received, so a failed request leaves no reply in
			// the log.
			Logger.i(TAG, ""+json);

			try {
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// This is set before paymentUrl is read. A reply without the payment url key
				// therefore still returns true, and its JSONException only leaves paymentUrl null.
				ifSent = responseCode == ServerConstant.ResponseCodes.MAIL_SENT;
				paymentUrl = json.getString(ConstantsTags.paymentGwUrl);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ifSent;
	}
}
