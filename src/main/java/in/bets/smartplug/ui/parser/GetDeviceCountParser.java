/*
 * Asks the server how many devices the stored account has and keeps the answer in count. The
 * endpoint is fixed to URL_GET_USER_DEVICE_COUNT, and getJson fills the body with the token, email
 * and password from SharedPrefDB. getDataPost posts it and parses the reply; afterwards
 * getUserDeviceCount, getResponceCode and getResponceMsg report the result.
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

public class GetDeviceCountParser extends ServerRequest {

    private Context context;
    private long responseCode = -1;
    private String responseMsg;
    /**
     * -1 marks that no count has been read: it is the starting value and is set again when the
     * code does not match or parsing fails.
     */
    private int count = -1;
    private String url = ServerConstant.URL_GET_USER_DEVICE_COUNT;

    public GetDeviceCountParser(Context context) {
        this.context = context;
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
        Logger.i("DATA", "---json- save device ---/" + json);

        if (json != null) {
            try {
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");

                if (ServerConstant.ResponseCodes.GET_DEVICE_COUNT.compareTo(responseCode) == 0) {
                    // userDeviceCount is read as a string and parsed, so a value "3" gives 3; a
                    // non-numeric value throws NumberFormatException, which the generic catch
                    // below turns into -1.
                    count = Integer.parseInt(json.getString("userDeviceCount"));
                    Logger.e("GetDeviceCountParser", "Device count " + count);
                } else {
                    // Resetting here means a non-matching code clears any count left over from an
                    // earlier call.
                    count = -1;
                }

            } catch (JSONException e) {
                count = -1;
                e.printStackTrace();
            } catch (Exception e) {
                count = -1;
                e.printStackTrace();
            }

        }

        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    /**
     * Returns -1 unless the last reply that was parsed had the success code and a numeric count; a
     * call whose request failed leaves the previous value in place.
     */
    public int getUserDeviceCount() {
        return count;
    }

    public Long getResponceCode() {
        return responseCode;
    }

    /**
     * Falls back to the generic connection message when none was recorded, and writes it back to
     * the field.
     */
    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;
    }

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			SharedPrefDB pref = new SharedPrefDB(context);
			// All three fields come from SharedPrefDB, so the stored account must be set before
			// this request is made.
			jsonObject.put("token", pref.getGCMDeviceRegId());
			jsonObject.put("email", pref.getEmailId());
			jsonObject.put("password", pref.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
