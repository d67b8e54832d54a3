/*
 * Asks the server to change the forbid flag of one device, authenticated with an email and
 * password supplied at call time. The constructor fixes the device, the endpoint and the forbid
 * state to send. getDataPost stores the credentials and posts, and getJson reads those same fields
 * to build the payload, so the credentials reach the request only through getDataPost. The outcome
 * is left in responseCode, responseMsg and responseType, and read back through the getters.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForbidUserParser extends ServerRequest {

    private Context context;
    /**
     * A boxed Long initialised to -1, so getResponseCode never returns null; -1 means no reply has
     * been parsed.
     */
    private Long responseCode = (long) -1;
    private String responseMsg, responseType;
    private Device device;
    private String url;
    private String userEmail, password;
    private String deviceUserBlockStatus;
    /**
     * Sent unchanged as the deviceForbid field of the payload.
     */
    private boolean deviceForbidState;

    public ForbidUserParser(Context context, String url, Device device, boolean deviceForbidState) {
        this.context = context;
        this.device = device;
        this.url = url;
        this.deviceForbidState = deviceForbidState;
    }

    public void getDataPost(String userEmail, String password) {
        JSONObject json = null;
        // Assigned before requestToServer because getJson builds the body from userEmail and
        // password.
        this.userEmail = userEmail;
        this.password = password;
        try {
            json = requestToServer(context, url, HttpMethodEnum.POST);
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
        } catch (Exception e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        }
        Logger.i("DATA", "---json- get result--assign master---/" + json);

        if (json != null) {
            try {
                // If responseType is missing, the JSONException is caught after responseCode and
                // responseMsg were already stored, so those partial results remain.
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                responseType = json.getString("responseType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    public Long getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        // Fills in the generic connection message when nothing was recorded, so callers never get
        // null; the fallback is written back to the field.
        if (responseMsg == null) {
            responseMsg = "Unable to connect with service, please try again later.";
        }
        return responseMsg;
    }

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("email", userEmail);
			jsonObject.put("token", new SharedPrefDB(context).getGCMDeviceRegId());
			jsonObject.put("password", password);
			// device comes from the constructor and must be non-null when the body is built.
			jsonObject.put("deviceId", device.getDeviceID());
			jsonObject.put("deviceForbid", deviceForbidState);
			Logger.i("Forbid Finale", deviceForbidState + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
