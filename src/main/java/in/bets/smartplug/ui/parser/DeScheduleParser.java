/*
 * Sends a POST that resets or removes one scheduler entry and keeps the parsed reply in fields
 * that callers read through getters. Callers construct it, call getDataPost, and then read
 * getResponseCode and getResponseMsg. Depending on the code, they may also read the payment
 * gateway URL or the returned scheduler list with its status flag. getJson overrides the
 * ServerRequest method to build the body from the stored credentials, the scheduler ID and the
 * reset flag.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeScheduleParser extends ServerRequest {

    /**
     * -1 means no code was parsed. It stays -1 when the request fails or the reply lacks
     * "responseCode".
     */
    private long responseCode = -1;
    private String responseMsg;
    private String url;
    private int schedulerId;
    private Context context;
    private boolean state;
    private boolean isDeviceScheduleStatus;
    private String paymentGatewayUrl;
    private  String deviceId;

    private ArrayList<DeviceSchedulerData> schedulerdata;
    private DeviceSchedulerData deviceSchedulerData;
    private Device device;
    private String TAG="DeScheduleParser";

    /**
     * Only stores the arguments; nothing is sent until getDataPost.
     */
    public DeScheduleParser(String url,int schedulerId,boolean state, Context context,String deviceId) {
        this.url = url;
        this.schedulerId=schedulerId;
        this.context=context;
        this.state=state;
        this.deviceId=deviceId;
    }

    /**
     * Non-null only after a reply carrying the DEVICE_EXPIRED code.
     */
    public String getPaymentGatewayUrl() {
        return paymentGatewayUrl;
    }




    /**
     * Returns the entry the parse loop built last, not one picked by ID. It is null until a
     * scheduler array with at least one entry has been parsed.
     */
    public DeviceSchedulerData getDeviceSchedulerData()
    {
        return  deviceSchedulerData;
    }

    /**
     * Null until a DeviceResetSchedulerResponse reply is parsed, and empty if that reply's array
     * was empty.
     */
    public ArrayList<DeviceSchedulerData> getSchedulerdata()
    {
        return  schedulerdata;
    }


    public boolean  getisDeviceScheduleStatus()
    {
        return  isDeviceScheduleStatus;
    }


    /**
     * Each request failure sets a user-facing message. When JSON does come back, the server's
     * "responseMessage" replaces it. Parse failures are caught and printed, so this method does
     * not throw.
     */
    public void getDataPost() {

        JSONObject json = null;
        try {
            json = requestToServer(context,url, HttpMethodEnum.POST);
        } catch (InvalidParameterException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (IOException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (TimeoutException e) {
            // Timeouts get their own message; every other failure gets the same connection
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
            try {

                // If "responseCode" is missing, the JSONException skips everything below and
                // responseMsg stays unset, so the getter later supplies the default message.
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                }
                if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                    // For an expired device, "paymentGwUrl" is required. If it is absent, the
                    // exception stops the rest of the parse.
                    paymentGatewayUrl = json.getString("paymentGwUrl");
                }
                if(ServerConstant.ResponseCodes.DeviceResetSchedulerResponse.compareTo(responseCode)==0)
                {

                    isDeviceScheduleStatus=json.getBoolean("isDeviceScheduleStatus");

                    JSONArray  schedularArray=json.getJSONArray("schedulerData");
                   // A new list is made on each such reply, so results from an earlier call are
                   // replaced, not appended to.
                   this.schedulerdata=new ArrayList<>();
                    for(int i=0;i<schedularArray.length();i++) {

                         deviceSchedulerData = new DeviceSchedulerData();
                        JSONObject jsObj=schedularArray.getJSONObject(i);

                    // On-time is set only when present, and off-time becomes "" when absent. The
                    // remaining keys are required.
                    if(jsObj.has("deviceOnTime")) {
                        String deviceOnTimee;
                        deviceOnTimee = jsObj.optString("deviceOnTime");
                        deviceSchedulerData.setDeviceOnTime(deviceOnTimee);
                    }
                        String deviceOffTimee = jsObj.optString("deviceOffTime");
                        deviceSchedulerData.setDeviceOffTime(deviceOffTimee);
                        String devicePeriod = jsObj.getString("devicePeriod");
                        deviceSchedulerData.setDevicePeriod(devicePeriod);
                        String deviceScheduledByEmailID = jsObj.getString("deviceScheduleByEmail");
                        deviceSchedulerData.setDeviceScheduleByEmail(deviceScheduledByEmailID);
                        boolean deviceScheduleStatus = jsObj.getString("deviceScheduleStatus").equalsIgnoreCase("true");
                        deviceSchedulerData.setDeviceScheduleStatus(deviceScheduleStatus);
                        String deviceScheduledByID = jsObj.getString("deviceScheduleById");
                        deviceSchedulerData.setDeviceScheduleById(deviceScheduledByID);
                        boolean deviceOnAction = jsObj.getBoolean("deviceOnAction");
                        deviceSchedulerData.setDeviceOnAction(deviceOnAction);
                        boolean deviceOffAction = jsObj.getBoolean("deviceOffAction");
                        deviceSchedulerData.setDeviceOffAction(deviceOffAction);
                        int schedulerId=jsObj.getInt("schedulerId");
                        deviceSchedulerData.setSchedulerId(schedulerId);
                        // The whole loop sits inside one try, so a bad entry ends the parse.
                        // Entries before it stay in schedulerdata, and the ones after it are not
                        // read.
                        schedulerdata.add(deviceSchedulerData);



                    }
                }
                Logger.i(TAG, json.toString());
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
     * Boxes the stored long, giving -1 when no code was parsed.
     */
    public Long getResponseCode() {
        return responseCode;
    }

    /**
     * Stores the default the first time it is needed, so later calls return the same text.
     */
    public String getResponseMsg() {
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

            jsonObject.put("email",pref.getEmailId());
            jsonObject.put("password",pref.getPassword());
            jsonObject.put("schedulerId",this.schedulerId);
            jsonObject.put("isReset",this.state);
            jsonObject.put("os", "Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
