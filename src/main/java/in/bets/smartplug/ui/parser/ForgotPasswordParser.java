/*
 * Requests a password reset for a given email, passing the device registration id as the token.
 * All inputs arrive as getDataPost arguments and are stored in the fields that getJson reads, so
 * getDataPost is the entry point. The reply's code and message are read afterwards through
 * getResponceCode and getResponceMsg.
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

public class ForgotPasswordParser extends ServerRequest {

    private Context context;
    private Long responseCode = (long) -1;
    /**
     * Starts at the generic connection message, so getResponceMsg has text even when no reply is
     * parsed.
     */
    private String responseMsg = "Unable to connect with service, please try again later.";
    private String userEmail, token;

    public String getDataPost(Context context, String mEmail, String regId, String url) {

        JSONObject json = null;
        // Stored before requestToServer because getJson builds the body from userEmail and token.
        userEmail = mEmail;
        this.context = context;
        token = regId;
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
        Logger.i("DATA", "---json- get result--forget password---/" + json);

        if (json != null) {
            try {
                responseCode = json.getLong("responseCode");
                // If responseMessage is missing, responseCode is already updated while responseMsg
                // keeps its earlier value.
                responseMsg = json.getString("responseMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The outcome is carried only by the fields; this return value is always null.
        return null;

    }

    public Long getResponceCode() {
        return responseCode;
    }

    public String getResponceMsg() {
        return responseMsg;
    }

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("email", userEmail);
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
