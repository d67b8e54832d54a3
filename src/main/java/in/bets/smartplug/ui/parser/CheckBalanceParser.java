/*
 * Posts a balance check for one device and keeps the server's code and message for the caller. The
 * constructor fixes the device and the URL. getDataPost stores the credentials that getJson puts
 * in the payload, sends the request, and reads responseCode and responseMessage, which the getters
 * return afterwards.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.db.DeviceAckDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Sends the balance check request for a device to the server
 */
public class CheckBalanceParser extends ServerRequest {

	private Context context;
	private String userEmail,password;
	/**
	 * -1 means there is no readable code: either the request failed or the reply lacked
	 * responseCode.
	 */
	private Long responseCode = (long)-1;
	private String responseMsg;
	private Device device;
	DeviceAckDB deviceAckDb = null;
	private String url;

	public CheckBalanceParser(Context ctx, String url, Device device){
		this.context = ctx;	this.device = device;this.url = url;
	}
	/*
	 * get the end response
	 */
	public void getDataPost(String userEmail, String password) {
		this.userEmail = userEmail;	this.password = password; JSONObject json =  null;
		try {
			// On any exception json stays null and only responseMsg is set, and a timeout gets its
			// own wording.
			json = requestToServer(context, url,HttpMethodEnum.POST);

		}catch (InvalidParameterException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (IOException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		} catch (TimeoutException e) {
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";
			e.printStackTrace();

		}catch (JSONException e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();

		}catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();

		}
		Logger.i("DATA","---json- get result--check balance---/"+json);
		if(json!=null) {
			try {
				// If responseMessage is missing, the code read just before it is kept and the
				// message stays as it was.
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("---responseCode---/"+responseCode);
		System.out.println("---responseMsg---/"+responseMsg);
	}
	public Long getResponceCode() {
		return responseCode;
		
	}
	public String getResponceMsg() {
		// A message that was never set comes back as an empty string rather than the connection
		// text, and it is stored that way.
		if(responseMsg==null){
			responseMsg = "";
		}
		return responseMsg;
		
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The payload carries the stored token, the credentials from getDataPost and the
			// device number.
			jsonObject.put("token", (new SharedPrefDB(context)).getGCMDeviceRegId());
			jsonObject.put("email", userEmail);
			jsonObject.put("password", password);
			jsonObject.put("deviceMsisdn", device.getDeviceMSISDN());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
