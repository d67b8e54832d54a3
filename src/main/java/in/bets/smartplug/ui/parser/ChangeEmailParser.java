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
 * This class will perform the server communication for change email from server
 *
 */
public class ChangeEmailParser extends ServerRequest{

	/**mobile number of the user**/
	private String mobileNo;
	
	/**new email address**/
	private String newEmail;

    /** resposeCodes to check if email has already been taken **/
	private long responseCode=-1;

	/**
	 * Holds the server message, or an error text when the request failed.
	 */
	private Context context;
	private String responseMsg;
	private SharedPrefDB prefDB;

	/**
	 * Set only when the server reports the name as already registered.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	/**final response displayed to user**/
	private String result=null;
	private final String TAG = "ChangeEmailParser";
	
	/** Server url used when the user changes the email**/
	private String url;
	private String newName;

	/**
	 *Constructor sets all values in attributes to be used further by functions in class
	 */
	public ChangeEmailParser(Context context ,String url,String newEmail,String newName,String mobileNo) {
		this.url = url;
		this.newEmail = newEmail;
		this.mobileNo=mobileNo;
		this.context  = context;
		this.newName = newName;
	}

	/*
	 *  creates a json to be sent as the request payload
	 */
	@Override
	public String getJson(){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// prefDB is created here and reused in getDataPost, so getJson must run before a
			// success reply is handled.
			prefDB = new SharedPrefDB(context);
			
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			// The current email and password come from stored preferences, not from the caller.
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			jsonObject.put("newEmail", newEmail);
            jsonObject.put("name", newName);
			jsonObject.put("msisdn", mobileNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the payload holds the password, so it is not logged
		Logger.i(TAG, "Change email request created");
		return jsonObject.toString();
	}

	public String getResponseMsg() {
		return responseMsg;
	}
	public long getResponseCode() {
		return responseCode;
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
			Logger.i(TAG, json+"");
			try {
				responseCode=json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");
				// Only this success code clears stored login data; the user then holds no saved
				// credentials.
				if(responseCode==ServerConstant.ResponseCodes.EMAIL_CHANGED_SUCCESS){
					/*
                     * Clear the stored login data after the email change
                    */
					Logger.i(TAG, "EMAIL CHANGED"+responseCode+": "+responseMsg);
					result = context.getResources().getString(R.string.succsessChangeEmail);
					// Clearing after the result string is read keeps the success text independent
					// of the stored data.
					prefDB.clearAllData();
				}else if(responseCode==ServerConstant.ResponseCodes.EMAIL_ALREADY_REGISTERED){
					result = context.getResources().getString(R.string.emailIDExist);
					Logger.e(TAG, "EMAIL not CHANGED :/ Json Response "+responseCode+": "+responseMsg);
                }else if(responseCode==ServerConstant.ResponseCodes.NAME_ALREADY_REGISTERED){
                    // For this code the server sends a "user" object, and the existing name is
                    // read from it; result is left null.
                    JSONObject user = json.getJSONObject("user");
                    name = user.getString("name");
                }

                else{
					
					result = context.getResources().getString(R.string.failure);
					Logger.e(TAG, "EMAIL not CHANGED :/ Json Response "+responseCode+": "+responseMsg);
				}
			} catch (JSONException e) {
				// A missing field leaves result as it was, null unless set before the throw.
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}
}
