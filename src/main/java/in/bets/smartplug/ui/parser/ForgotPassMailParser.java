/*
 * Posts a request tied to the stored account and turns the server's answer into a display string.
 * getJson reads the token, email and password from SharedPrefDB. getDataPost sends them through
 * requestToServer, then picks a localized message from resources by comparing the reply code with
 * FORGOT_PASSWORD_RESPONSE. Errors are caught and logged, and the raw numeric code stays available
 * through getResponseCode.
 */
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

public class ForgotPassMailParser extends ServerRequest {

    private Context context;
    private final String TAG = FeedbackParser.class.getSimpleName();
    /**
     * -1 until a reply is parsed; afterwards it holds the raw server code whichever message result
     * ends up with.
     */
    private long responseCode = -1;
    /**
     * Stays null unless a reply arrived, because connection failures set only responseMsg, not
     * result.
     */
    private String result = null;
    private String responseMsg;
    /**
     * Package-visible and replaced with a new instance on every getJson call.
     */
    SharedPrefDB prefDB;
    private String url;

    public ForgotPassMailParser(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public long getResponseCode() {
        return responseCode;
    }

	@Override
	public String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();

			prefDB = new SharedPrefDB(context);
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

    /**
     * Returns the success string resource when the code matches, the failure resource for any
     * other code, the connection message if reading the reply throws, and null when
     * requestToServer throws or returns null.
     */
    public String getDataPost() {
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
            Logger.i(TAG , json + "");
            try {
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                // The comparison is on the numeric code only; responseMsg is logged but does not
                // decide which message is chosen.
                if (responseCode == ServerConstant.ResponseCodes.FORGOT_PASSWORD_RESPONSE) {
                    Logger.i(TAG, "PASSWORD MAIL SENT" + responseCode + ": " + responseMsg);
                    // context must be non-null here because the resources are read from it.
                    result = context.getResources().getString(R.string.msg_mail_sent_forgot_Password);
                } else {
                    result = context.getResources().getString(R.string.failure);
                    Logger.e(TAG, "PASSWORD MAIL NOT SENT :/ Json Response "
                            + responseCode + ": " + responseMsg);
                }

            } catch (JSONException e) {
                result = "Unable to connect with service, please try again later.";
                e.printStackTrace();
            } catch (Exception e) {
                result = "Unable to connect with service, please try again later.";
                e.printStackTrace();
            }

        }

        return result;
    }
}
