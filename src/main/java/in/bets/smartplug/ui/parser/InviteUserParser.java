/*
 * Sends an invitation for one device to the URL given at construction and records the server's
 * reply code and message. getJson builds the body from the token, email and password stored in
 * SharedPrefDB, plus the invited email and the device's id. getDataPost posts it and reads
 * responseCode and responseMessage. Callers run getDataPost first and then read the getters.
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

public class InviteUserParser extends ServerRequest {

    private String responseMsg, childResponseMsg, url;
    private long responseCode = -1, childResponseCode = -1;
    private Context context;
    private Device device;
    /**
     * Passed through unchanged as the invitedUserEmail value of the request.
     */
    private String invitedUserEmails;

    public InviteUserParser(String url, Device device, Context context, String invitedUserEmail) {
        this.url = url;
        this.device = device;
        this.context = context;
        invitedUserEmails = invitedUserEmail;
    }

    /**
     * A reply without responseCode leaves it at -1. If the code is read but responseMessage is
     * missing, the message stays null, and getResponceMsg then returns the generic text.
     */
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
        } catch (JSONException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (TimeoutException e) {
            // Only a timeout gets its own message; other failures use the generic one and leave
            // json null.
            responseMsg = "Unable to process your request at this moment. Please try after sometime.";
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

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    /**
     * Returns -1 until a reply with a readable responseCode has been parsed.
     */
    public Long getResponceCode() {
        return responseCode;
    }

    public Long getChildResponceCode() {
        return childResponseCode;
    }

    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;

    }

    public String getChildResponceMsg() {
        if (childResponseMsg == null)
            childResponseMsg = "";
        return childResponseMsg;

    }

    /**
     * The device given to the constructor must not be null, since its id is read while the body is
     * built.
     */
    @Override
    protected String getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPrefDB pref = new SharedPrefDB(context);
            jsonObject.put("token", pref.getGCMDeviceRegId());
            jsonObject.put("email", pref.getEmailId());
            jsonObject.put("password", pref.getPassword());
            jsonObject.put("invitedUserEmail", invitedUserEmails);
            jsonObject.put("deviceId", device.getDeviceID());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
