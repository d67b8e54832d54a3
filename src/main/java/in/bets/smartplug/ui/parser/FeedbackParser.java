/*
 * Sends user feedback text to a server endpoint with a POST and reports whether the server
 * accepted it. getJson builds the request object from the stored device token and email plus the
 * query given to the constructor. getDataPost issues the request through the inherited
 * requestToServer and turns the reply into a boolean. Failures at either stage are caught and
 * logged rather than thrown, leaving a user-facing message in responseMsg.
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

public class FeedbackParser extends ServerRequest {

    private final String TAG = FeedbackParser.class.getSimpleName();

    /**
     * Stays -1 until a reply carrying a responseCode is parsed, so -1 means no usable reply has
     * been read.
     */
    private long responseCode = -1;
    private String responseMsg;
    private String query;
    private String url;
    private Context context;
    /**
     * Set to true only when the server's code matches FEEDBACK_SUCCESS; nothing in this class sets
     * it back to false.
     */
    private boolean isSent = false;

    public FeedbackParser(Context context, String url, String query) {
        this.url = url;
        this.query = query;
        this.context = context;
    }

	@Override
	public String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			SharedPrefDB prefDB = new SharedPrefDB(context);
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			jsonObject.put("email", prefDB.getEmailId());
			// The experience field is a fixed label; only the feedback field carries the user's
			// own text.
			jsonObject.put("experience", "user experience");
			jsonObject.put("feedback", query);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, jsonObject.toString());
		return jsonObject.toString();
	}

    /**
     * Returns true only when a reply arrived and its responseCode equals FEEDBACK_SUCCESS; a
     * connection error, a timeout, a null reply, a missing key or any other code leaves isSent as
     * it was.
     */
    public boolean getDataPost() {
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
            // Timeouts get a separate try-later message; every other failure shares the connection
            // message.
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

            Logger.i(TAG + ": Response ", json + "");

            try {
                // getLong and getString throw JSONException on a missing key; the catch below only
                // logs it, so isSent is not set.
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                if (responseCode == ServerConstant.ResponseCodes.FEEDBACK_SUCCESS) {
                    Logger.i(TAG, "Query Sent");
                    isSent = true;
                } else {
                    Logger.e(TAG, "Query not Sent:/ Json Response "
                            + responseCode + ": " + responseMsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return isSent;
    }
}
