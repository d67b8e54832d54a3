/*
 * Signs a user in. getDataPost stores the email, password and push token, posts to the given URL,
 * and reads the reply's code, message, type and user details. getJson serialises the stored
 * credentials with the fixed OS label Android. Callers read the results through the getters after
 * getDataPost returns.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInParser extends ServerRequest {

	private static final String TAG = "SignInParser";

	private JSONObject jsonObj;

	private String responseMsg;
	private String responseType;
	private Long responseCode = -1L;
	Context context;

	private String email;
	private String password;
	private String token;

	private String userId;
	private String userName;
	private String mobileNo;
	

	public SignInParser(Context context) {
		this.context = context;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void getDataPost(String userEmail,
			String password, String token,String url) {
		jsonObj = null;
		// getJson reads these fields, so they are assigned before the request is posted.
		email = userEmail;
		this.password = password;
		this.token= token;

		try {
			jsonObj = requestToServer(context, url, HttpMethodEnum.POST); 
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

		// A failed request leaves jsonObj null, so responseCode stays -1 and the user fields keep
		// their earlier values.
		if (jsonObj != null) {
			try {
				responseCode = jsonObj.getLong("responseCode");
				responseMsg = jsonObj.getString("responseMessage");
				// If responseType is missing, the outer catch skips the user block, so a reply
				// with a valid code can still leave userId null.
				responseType = jsonObj.getString("responseType");
				//read user object from json
				try {
					userId = jsonObj.getJSONObject("user").getString("userId");        	
					userName = jsonObj.getJSONObject("user").getString("name");
					mobileNo = jsonObj.getJSONObject("user").getString("msisdn");
					
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Logger.i( TAG , "----Response message--->" + responseMsg);
		Logger.i( TAG, "----Response code--->" + responseCode);
	}

	public String getResponceMsg() {
		// Substitutes and stores the generic message when none was set, so callers never get null
		// here.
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

	public String getUserName() {
		return userName;
	}

	@Override
	public String getJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("email", email);
			jsonObj.put("password", password);
			jsonObj.put("os", "Android");
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i("SignIn Request: ", "request built");
		return jsonObj.toString();

	}
}
