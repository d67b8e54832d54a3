/*
 * Posts the stored user email and password with a single device MSISDN to the given url, and
 * records the server's code and message. Unlike the motion sensor request, it sends no sensor
 * state or contacts, and it takes the MSISDN as a plain string. When getDataPost gets a
 * DEVICE_EXPIRED code, it also fills the payment gateway url. A request failure sets a fixed
 * message and keeps the code at -1.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionSensorSchedulerParser extends ServerRequest {

	private String url;
	private String responseMsg;
	private long responseCode;
	private String deviceMsisdn;
	private String paymntGatwyUrl;
	private Context context;

	public MotionSensorSchedulerParser(String url, String mSisdn, Context ctx) {
		// -1 means no reply has been parsed, and it stays so after a failed request.
		this.responseCode = -1;
		this.deviceMsisdn = mSisdn;
		this.url = url;
		this.context = ctx;
	}

	/**
	 * @return the paymntGatwyUrl
	 */
	public String getPaymntGatwyUrl() {
		return paymntGatwyUrl;
	}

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
				"---json- save device ---/" + json);
		if (json != null) {
			try {

				this.responseCode = json.getLong("responseCode");
				this.responseMsg = json.getString("responseMessage");
				// an expired device gets a link to the payment gateway
				if (responseCode == ServerConstant.ResponseCodes.DEVICE_EXPIRED
						.longValue()){
					// A missing paymentGwUrl key throws and leaves this null, while the code and
					// message set above still stand.
					this.paymntGatwyUrl = json.getString("paymentGwUrl");
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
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
			// The credentials are read from SharedPrefDB each time the body is built, so they
			// reflect the user stored at that moment.
			SharedPrefDB pref = new SharedPrefDB(context);
			jsonObject.put("email", pref.getEmailId());
			jsonObject.put("password", pref.getPassword());
			jsonObject.put("deviceMsisdn", deviceMsisdn);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

}
