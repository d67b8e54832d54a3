package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.R;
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

/**
 * 
 * This class will perform the server communication for change password from server
 *
 */
public class ChangePasswordParser extends ServerRequest{

	/**contains the new password for user**/
	private String newPass;

	/** resposeCode returned by the server for the password change **/
	private long responseCode=-1;
	/**
	 * Stays -1 when no reply or no "responseCode" was read.
	 */
	private Context context;
	private String responseMsg;

	/**
	 * Created in getJson and reused in getDataPost to clear data on success.
	 */
	SharedPrefDB prefDB;

	/**final response displayed to user**/
	private String result=null;
	private final String TAG = "ChangePassword";
	
	/** Server url used at the time when user change the password**/
	private String url;
	
	/**
	 *Constructor sets all values in attributes to be used further by functions in class
	 */
	public ChangePasswordParser(Context context ,String url,String newPass) {
		this.url = url;
		this.newPass = newPass;
		this.context  = context;
	}
	
	public long getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage(){
		return responseMsg;
	}

	/*
	 *  creates a json to be sent as the request payload
	 */
	@Override
	public String getJson(){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// getJson runs inside requestToServer, so prefDB exists before the reply is handled.
			prefDB = new SharedPrefDB(context);
			
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			jsonObject.put("newPassword", newPass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the payload holds the old and new password, so it is not logged
		Logger.i(TAG, ": Request created");
		return jsonObject.toString();
	}

	public String getDataPost() {
		JSONObject json =  null;

		try {
			json = requestToServer(context,url,HttpMethodEnum.POST);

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
		if(json!=null){
			Logger.i(TAG, ": Response "+json);
			try {
				responseCode=json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// Only this code counts as success and clears stored login data; any other code
				// yields the failure text.
				if(responseCode==ServerConstant.ResponseCodes.PASSWORD_CHANGED_SUCCESS){
					/*
                     * Clear the stored login data after the password change
                    */
					Logger.i(TAG, "PASSWORD CHANGED"+responseCode+": "+responseMsg);
					result = context.getResources().getString(R.string.succsessChangePassword);
					prefDB.clearAllData();
				}

				else{
					result = context.getResources().getString(R.string.failure);
					Logger.e(TAG, "PASSWORD not CHANGED :/ Json Response "+responseCode+": "+responseMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Null when the request failed or the reply could not be parsed.
		return result;

	}
}
