/*
 * Fetches the alert log from the server and mirrors it into DeviceAckDB. getDataPost stores the
 * credentials that getJson reads, posts the request and reads responseCode, responseMessage and
 * responseType. If the reply has an alertLog array and the code equals DEVICE_ALERT_LOG_FOUND,
 * parseDeviceAlertLog calls deleteAll(false) and inserts one record per entry. If the array is
 * absent and the code equals DEVICE_ALERT_NOT_FOUND, a single record holding the server's message
 * is stored instead. getResponceCode and getResponceMsg report the result after getDataPost
 * returns.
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

public class AlertLogParser extends ServerRequest {


    private String userEmail;
    /**
     * Holds -1 until a reply with a numeric responseCode is parsed.
     */
    private Long responseCode = -1l;
    private String responseMsg;
    private String password;
    private String responseType;
    DeviceAckDB deviceAckDb = null;
    private Context context;

    public AlertLogParser(Context ctx) {
        context = ctx;
    }

    /**
     * Every request failure is caught and turned into a responseMsg; json then stays null and the
     * store is not touched.
     */
    public void getDataPost(String userEmail, String password, String url) {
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
        Logger.i("DATA", "---json- get result--alert log update---/" + json);

        if (json != null) {
            try {

                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                responseType = json.getString("responseType");
                try {
                    // has() picks the branch, so an alertLog key paired with any code other than
                    // DEVICE_ALERT_LOG_FOUND stores nothing, and an absent key only leads to a
                    // write for DEVICE_ALERT_NOT_FOUND.
                    if (json.has("alertLog")) {
                        JSONArray arrAlertLog = json.getJSONArray("alertLog");
                        parseDeviceAlertLog(arrAlertLog);
                    } else {
                        if (deviceAckDb == null) {
                            deviceAckDb = new DeviceAckDB(context);
                        }
                        if (ServerConstant.ResponseCodes.DEVICE_ALERT_NOT_FOUND.compareTo(responseCode) == 0) {
                            // After this call a single record is written whose alert message is
                            // the server's responseMessage; its heading, time and type are not
                            // set.
                            deviceAckDb.deleteAll(false);

                            try {
                                DeviceAcks deviceAcks = parseDeviceNoAlert(responseMsg);
                                deviceAckDb.createDeviceAlert(deviceAcks);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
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

    /**
     * Does nothing unless responseCode equals DEVICE_ALERT_LOG_FOUND. Entries missing one of the
     * four keys are skipped one by one, while a store failure ends the loop and propagates to
     * getDataPost.
     */
    private void parseDeviceAlertLog(JSONArray arrAlertLog) throws JSONException, Exception {

        if (deviceAckDb == null) {
            deviceAckDb = new DeviceAckDB(context);
        }
        if (ServerConstant.ResponseCodes.DEVICE_ALERT_LOG_FOUND.compareTo(responseCode) == 0) {
            deviceAckDb.deleteAll(false);

            for (int i = 0; i < arrAlertLog.length(); i++) {

                try {
                    DeviceAcks deviceAcks;
                    JSONObject objAlert = arrAlertLog.getJSONObject(i);
                    deviceAcks = parseDeviceInfo(objAlert);
                    deviceAckDb.createDeviceAlert(deviceAcks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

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

    /**
     * Only the message is set; heading, time and type are not assigned here.
     */
    private DeviceAcks parseDeviceNoAlert(String responseMesg) throws JSONException {


        DeviceAcks deviceAcks = new DeviceAcks();
        deviceAcks.setAlertMessage(responseMesg);

        return deviceAcks;
    }

    public Long getResponceCode() {
        return responseCode;
    }

    /**
     * Falls back to the generic connection error and stores it when no message was set, so the
     * result is never null.
     */
    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;
    }

    /**
     * Builds the same object as AcknowledgeUpdateParser, except that alertType is alert.
     */
    @Override
    protected String getJson() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", (new SharedPrefDB(context)).getGCMDeviceRegId());
            jsonObject.put("email", userEmail);
            jsonObject.put("password", password);
            jsonObject.put("alertType", "alert");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
