/*
 * Posts a device's motion-sensor state, its two emergency contacts and their country codes, under
 * the stored user credentials, and reads back the server's code and message. The constructor
 * copies the MSISDN out of the Device right away. getJson reads the contact fields from the same
 * Device each time it runs. After getDataPost, callers check getResponceCode and getResponceMsg,
 * and also getPaymentGatewayUrl when the code is DEVICE_EXPIRED. A request failure sets a fixed
 * message and leaves the code at -1.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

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

public class MotionSensorParser extends ServerRequest {

	private String url, responseMsg, deviceMsisdn, paymentGatewayUrl;
	private long responseCode;
	private Context context;
	private Device device;
	private String deviceMotionSensorState;

	public MotionSensorParser(String url, Device device,
			String deviceMotionSensorState, Context ctx) {
		this.responseCode = -1;
		this.device = device;
		// device must be non-null here. The MSISDN is captured now, while the emergency fields are
		// read from device only when getJson runs.
		this.deviceMsisdn = device.getDeviceMSISDN();
		this.url = url;
		this.context = ctx;
		this.deviceMotionSensorState = deviceMotionSensorState;
	}

	/**
	 * @return the paymentGatewayUrl
	 */
	public String getPaymentGatewayUrl() {
		return paymentGatewayUrl;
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
		} catch (JSONException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (TimeoutException e) {
			// A timeout gets its own message, different from the one for other failures.
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";
			e.printStackTrace();
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		
		Logger.i("DATA",
				"---json- save device ---/" + json);
		if (json != null) {
			try {

				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// an expired device gets a link to the payment gateway
				if (ServerConstant.ResponseCodes.DEVICE_EXPIRED
						.compareTo(Long.valueOf(responseCode)) == 0) {
					// A missing paymentGwUrl key throws here and leaves the url null, but the code
					// and message are already set by then.
					paymentGatewayUrl = json.getString("paymentGwUrl");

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
		// The primitive field is boxed on return, so the result is never null.
		return responseCode;
	}

	/**
	 * @param responseCode
	 *            the responseCode to set
	 */
	public void setResponceCode(Long responseCode) {
		// Overwrites the stored code. Passing a null Long throws a NullPointerException when it is
		// unboxed into the primitive field.
		this.responseCode = responseCode;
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

	/**
	 * @return the device
	 */
	public Device getDevice() {
		return device;
	}

	@Override
	protected String getJson() {
		// A JSONException stops the remaining puts, so the body that is returned may hold only the
		// keys added before it.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			SharedPrefDB pref = new SharedPrefDB(context);
			jsonObject.put("email", pref.getEmailId());
			jsonObject.put("password", pref.getPassword());
			jsonObject.put("deviceMsisdn", deviceMsisdn);

			jsonObject.put("emergencyNumberOne",
					device.getDeviceEmergencyContact1());

			jsonObject.put("emergencyNumberTwo",
					device.getDeviceEmergencyContact2());

			jsonObject.put("emergencyCcOne",
					device.getDeviceCountryCodeOne());

			jsonObject.put("emergencyCcTwo",
					device.getDeviceCountryCodeTwo());

			jsonObject.put("deviceMotionSensorState",
					deviceMotionSensorState);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

}
