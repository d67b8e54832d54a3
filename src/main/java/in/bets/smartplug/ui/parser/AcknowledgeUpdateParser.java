/*
 * Posts a request for acknowledgement entries and copies the returned alert log into the local
 * DeviceAckDB store. getDataPost saves the credentials that getJson reads, calls requestToServer
 * from ServerRequest, then reads responseCode, responseMessage and responseType from the reply.
 * When the code equals DEVICE_ALERT_LOG_FOUND, parseDeviceAcks calls deleteAll(true) and inserts
 * one DeviceAcks per array entry, each built by parseDeviceInfo. Callers read the outcome through
 * getResponceCode and getResponseMsg, which only mean something after getDataPost has returned.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.model.DeviceAcks;
import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.DeviceAckDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeUpdateParser extends ServerRequest {


    private String userEmail;
    /**
     * Stays -1 when no reply was parsed or the reply lacked a numeric responseCode, so callers can
     * tell a failed call from any server code.
     */
    private Long responseCode = -1l;
    private String responseMsg;
    private String password;
    private String responseType;
    /**
     * Created on first use by parseDeviceAcks and reused by later calls on the same instance.
     */
    DeviceAckDB deviceAckDb = null;
    private Context context;

    public AcknowledgeUpdateParser(Context ctx) {
        context = ctx;
    }


    /**
     * Request failures never escape this method: each catch only sets a user-facing responseMsg,
     * so json stays null and responseCode stays at -1.
     */
    public void getDataPost(String userEmail, String password, String url) {
        JSONObject json = null;
        // Stored before the request because getJson reads these fields to build the JSON it
        // returns.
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
        } catch (JSONException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (Exception e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        }
        Logger.i("DATA", "---json- get result--acknowledge update---/" + json);

        if (json != null) {
            try {

                // A missing or non-numeric responseCode throws here, and the outer catch then
                // skips the message, type and alert parsing; responseMsg stays null unless a catch
                // above set it.
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                responseType = json.getString("responseType");
                // Nested try: if alertLog is absent or storing fails, the exception is swallowed
                // here, but the code, message and type already read are kept.
                try {
                    JSONArray arrDeviceAck = json.getJSONArray("alertLog");
                    parseDeviceAcks(arrDeviceAck);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);

    }

    private void parseDeviceAcks(JSONArray arrDeviceAck) throws JSONException, Exception {

        if (deviceAckDb == null) {
            deviceAckDb = new DeviceAckDB(context);
        }
        // Compared by value with compareTo; for any other code the array is ignored and the store
        // is not touched.
        if (ServerConstant.ResponseCodes.DEVICE_ALERT_LOG_FOUND.compareTo(responseCode) == 0) {
            // Runs once, ahead of the inserts; with an empty array nothing is inserted after it.
            deviceAckDb.deleteAll(true);

            for (int i = 0; i < arrDeviceAck.length(); i++) {

                // Per-entry try: an entry missing a required key is skipped and the loop
                // continues, while a non-JSON failure from createDeviceAck leaves the method and
                // stops the loop.
                try {
                    DeviceAcks deviceAcks;
                    JSONObject objAlert = arrDeviceAck.getJSONObject(i);
                    deviceAcks = parseDeviceInfo(objAlert);
                    deviceAckDb.createDeviceAck(deviceAcks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * All four keys are required; getString throws JSONException if any is missing, which the
     * caller treats as a skipped entry.
     */
    private DeviceAcks parseDeviceInfo(JSONObject objAlert) throws JSONException {

        String alertMsg = objAlert.getString("alertMsg");
        String alertTime = objAlert.getString("alertTime");
        String alertHeading = objAlert.getString("alertHeading");
        String alertType = objAlert.getString("alertType");


        DeviceAcks deviceAcks = new DeviceAcks();
        deviceAcks.setAlertMessage(alertMsg);
        deviceAcks.setAlertTime(alertTime);
        deviceAcks.setAlertHeading(alertHeading);
        deviceAcks.setAlertType(alertType);

        System.out.println("----" + deviceAcks.getAlertMessage() + "\n" + deviceAcks.getAlertTime());

        return deviceAcks;
    }

    public Long getResponceCode() {
        return responseCode;
    }

    /**
     * Turns a null message into an empty string and stores it, so callers never receive null here.
     */
    public String getResponseMsg() {
        if (responseMsg == null)
            responseMsg = "";
        return responseMsg;
    }

    /**
     * Returns the stored registration token, the credentials given to getDataPost and a fixed
     * alertType of acknowledgement; AlertLogParser builds the same object with alertType alert.
     */
    @Override
    protected String getJson() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", (new SharedPrefDB(context)).getGCMDeviceRegId());
            jsonObject.put("email", userEmail);
            jsonObject.put("password", password);
            jsonObject.put("alertType", "acknowledgement");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
