/*
 * Posts a block or unblock request for one user of one device and keeps the server's reply. The
 * constructor fixes the device, the user, the status value and the URL. getDataPost stores the
 * credentials that getJson puts in the payload, sends the request, and reads responseCode,
 * responseMsg and responseType, which the getters return afterwards.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Sends the request to block or unblock a device user on the server
 */
public class BlockUnblockParser extends ServerRequest {

	private Context context;
	private String userEmail,password,deviceUserBlockStatus;
	/**
	 * Stays -1 when the request fails or the reply has no readable responseCode.
	 */
	private Long responseCode = (long)-1;
	private String responseMsg, responseType;
	private Device device;
	private DeviceUser deviceUser;
	private String url;

	public BlockUnblockParser(Context ctx, String url, Device device,DeviceUser deviceUser, String deviceUserBlockStatus){	
		this.context = ctx;	this.device = device;	this.url = url;	this.deviceUserBlockStatus = deviceUserBlockStatus;
		this.deviceUser = deviceUser;
	}
	/*
	 * get the end response
	 */
	public void getDataPost(String userEmail, String password) {
		this.userEmail = userEmail;	this.password = password; JSONObject json =  null;
		try {
			// On any exception json stays null and only a user message is set: a timeout gets its
			// own wording, and every other exception gets the generic connection text.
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
		Logger.i("DATA","---json- get result--block unblock---/"+json);
		if(json!=null) {
			try {
				// The fields are read in order, so a reply such as {"responseCode":5} keeps code 5
				// but leaves the message null, which getResponceMsg then turns into the connection
				// text.
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				responseType = json.getString("responseType");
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
		// A null message is replaced by the connection text and stored in the field.
		if(responseMsg==null){
			responseMsg = "Unable to connect with service, please try again later.";
		}
		return responseMsg;
		
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The token comes from shared preferences, and deviceUserBlockStatus is sent exactly
			// as it was given to the constructor.
			jsonObject.put("token", (new SharedPrefDB(context)).getGCMDeviceRegId());
			jsonObject.put("email", userEmail);
			jsonObject.put("password", password);
			jsonObject.put("deviceMsisdn", device.getDeviceMSISDN());
			jsonObject.put("deviceUserEmail", deviceUser.getUserEmailID());
			jsonObject.put("deviceUserBlockStatus", deviceUserBlockStatus);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
