/*
 * Asks the server to make another user the master of a device and keeps the server's answer. The
 * constructor fixes the URL, the device and the chosen DeviceUser. getDataPost stores the caller's
 * credentials, which getJson reads together with the device's MSISDN and the user's email, then
 * posts the request and reads responseCode, responseMessage and responseType from the reply.
 * Callers read the outcome with getResponceCode and getResponceMsg once getDataPost has returned.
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

public class AssignMasterParser extends ServerRequest {

    private String password;
    private String responseType;
    private Device device;
    private String userEmail, deviceUserBlockStatus;
    /**
     * -1 means no reply code was read.
     */
    private Long responseCode = -1l;
    private String responseMsg;
    private Context context;
    private String url;
    private DeviceUser deviceUser;


    public AssignMasterParser(Context ctx, String url, Device dev, DeviceUser deviceUser) {
        context = ctx;
        this.device = dev;
        this.url = url;
        this.deviceUser = deviceUser;
    }

    /**
     * Request failures are caught and only set responseMsg. If responseCode is missing from the
     * reply, the message and type after it are not read either.
     */
    public void getDataPost(String userEmail, String password) {
        JSONObject json = null;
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

    public Long getResponceCode() {
        return responseCode;
    }

    /**
     * No fallback here: returns null when neither a caught failure nor the reply set a message.
     */
    public String getResponceMsg() {
        return responseMsg;
    }

    /**
     * deviceMsisdn is taken from the device and deviceNewMasterEmail from the DeviceUser passed to
     * the constructor, so both constructor arguments must be non-null; a null there throws outside
     * the JSONException catch.
     */
    @Override
    protected String getJson() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", (new SharedPrefDB(context)).getGCMDeviceRegId());
            jsonObject.put("email", userEmail);
            jsonObject.put("password", password);
            jsonObject.put("deviceMsisdn", device.getDeviceMSISDN());
            jsonObject.put("deviceNewMasterEmail", deviceUser.getUserEmailID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
