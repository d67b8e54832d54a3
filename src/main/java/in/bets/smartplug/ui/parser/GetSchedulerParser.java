/*
 * Fetches the account's devices for one device id from a caller-supplied URL and rewrites the
 * local device, user and pending-user rows from the reply. getDataPost keeps the credentials and
 * deviceId in fields for getJson, sends the request, then branches on responseCode. A device-found
 * reply is turned into Device objects by CommonParser and stored. A device-not-found reply saves
 * the userId and truncates the device table. Compared with GetDevicesParser it keeps no device
 * count, reads no version data and sends no broadcast.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchedulerParser extends ServerRequest {

    private String responseMsg, userId, email, password, msisdn, responseType, token, deviceId;
    /**
     * Starts at -1 and is not reset per call, so an unreadable code leaves the previous call's
     * value.
     */
    private Long responseCode = -1l;
    private JSONObject json;
    private Context context;
    private SharedPrefDB sharedPrefDB;
    private static final String TAG = "GetSChedulerParser";

    public GetSchedulerParser(Context context) {
        this.context = context;
        sharedPrefDB = new SharedPrefDB(context);
    }

    /**
     * Returns false only for DEVICE_NOT_FOUND; failures and every other code return true, so
     * callers must check getResponseCode as well.
     */
    public boolean getDataPost(String email, String password, String token, String url, String deviceId) {

        json = null;
        this.email = email;
        this.password = password;
        this.token = token;
        this.deviceId = deviceId;

        try {
            json = requestToServer(context, url, HttpMethodEnum.POST);
        } catch (InvalidParameterException | IOException | JSONException e) {
            responseMsg = "Unable to connect with service, please try again later.";
        } catch (TimeoutException e) {
            responseMsg = "Unable to process your request at this moment. Please try after sometime.";
            e.printStackTrace();
        } catch (Exception e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        }

        Logger.i("DATA", "---json- get result--scheduler to server---/" + json);

        if (json != null) {
            try {
                // A missing key stops the reads there: earlier fields are updated and later ones
                // keep their previous values.
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                responseType = json.getString("responseType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // JSON errors inside parseDeviceFound are swallowed here and the method still returns
            // true.
            if (responseCode.equals(ServerConstant.ResponseCodes.DEVICE_FOUND)) {
                try {
                    parseDeviceFound();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseCode.equals(ServerConstant.ResponseCodes.DEVICE_NOT_FOUND)) {
                parseDeviceNotFound();
                return false;
            }

        }
        Logger.i("DATA", "----Response message--->" + responseMsg);
        Logger.i("DATA", "----Response code--->" + responseCode);
        return true;

    }

    private void parseDeviceNotFound() {
        try {
            // Without a user object or userId the JSONException skips both saving the userId and
            // the truncation.
            userId = json.getJSONObject("user").getString("userId");
            SharedPrefDB pref = new SharedPrefDB(context);
            pref.setUserID(userId);
            Logger.i("SmartPlugDB", "Device Table Delete in process");
            new SmartPlugDB(context).truncateDeviceTable();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseDeviceFound() throws JSONException, Exception {

        // getString throws if msisdn or userId is absent, and then nothing is written to the
        // database.
        JSONObject objUser = json.getJSONObject("user");
        msisdn = objUser.getString("msisdn");
        userId = objUser.getString("userId");

        JSONArray deviceJsonArray = json.getJSONArray("devices");

        ArrayList<Device> deviceArray = CommonParser.getDeviceArray(deviceJsonArray, sharedPrefDB,
                context);
        Logger.e(TAG, "no of devices in array = " + deviceArray.size());

        addDeviceIntoDB(deviceArray);
    }

    /**
     * The first pass reads each device's existing row before the delete calls run, so stored image
     * paths can be carried over into the new rows.
     */
    private void addDeviceIntoDB(ArrayList<Device> deviceArray) {

        SmartPlugDB smartPlugDB = new SmartPlugDB(context);

        for (int i = 0; i < deviceArray.size(); i++) {
            Device device = deviceArray.get(i);
            String imgPath = smartPlugDB.deviceExist(device);
            // A stored path of one character or less is ignored and the parsed path is kept.
            if (imgPath != null && imgPath.length() > 1) {
                device.setDeviceImagePath(imgPath);
            }

            // Every device ends up with setDeviceImageChanged(true): the matching branch is empty,
            // and any exception in the lookup reaches the catch, which sets the same flag.
            try {
                String storedImageName = smartPlugDB.getDevice(device.getDeviceID())
                        .getDeviceImageName();

                if (device.getDeviceImageName().equals(storedImageName) && !storedImageName.equals("NA")) {

                }
                device.setDeviceImageChanged(true);
            } catch (Exception e) {
                device.setDeviceImageChanged(true);
            }
        }

        // scheduler rows are left untouched here
        smartPlugDB.deleteDevice(null);
        smartPlugDB.deleteUser(null);
        smartPlugDB.deleteDevicePendingUserTable(null);
        for (int i = 0; i < deviceArray.size(); i++) {
            Device device = deviceArray.get(i);

            // Each device insert has its own try so one failure does not stop the loop; its users
            // and pending users are still added.
            try {
                long x = smartPlugDB.addDevice(device);
                if (x > 0) {
                    Logger.i(TAG, "row id of inserted device = " + x);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<DeviceUser> deviceUsers = device.getDeviceUsersList();
            // These inserts are outside any try, so an exception propagates to getDataPost's catch
            // and skips the remaining devices.
            for (int j = 0; j < deviceUsers.size(); j++) {
                long y = smartPlugDB.addUser(device.getDeviceID(), deviceUsers.get(j));
                if (y > 0) {
                    try {
                        Logger.e(TAG, "device user successfully entered into DB for device id "
                                + device.getDeviceID() + " y = ." + y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            ArrayList<String> devicePendingUsers = device.getDevicePendingUsers();
            for (int j = 0; j < devicePendingUsers.size(); j++) {
                long y = smartPlugDB.addDevicePendingUser(device.getDeviceID(), devicePendingUsers.get(j));
                if (y > 0) {
                    try {
                        Logger.e(TAG,
                                "device user successfully entered into DB for device id "
                                        + device.getDeviceID() + " y = ." + y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;
    }

    public Long getResponseCode() {
        return responseCode;
    }

    public String getUserID() {
        return userId;
    }

    /**
     * Body with the token from SharedPrefDB's getGCMDeviceRegId, the email, password and deviceId
     * fields, and os fixed to Android; jsonObj is assigned before any put can throw.
     */
    @Override
    public String getJson() {
        Logger.i(TAG,"json request scheduler");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            SharedPrefDB sharedPrefDB = new SharedPrefDB(context);
            jsonObj.put("token", sharedPrefDB.getGCMDeviceRegId());
            jsonObj.put("email", email);
            jsonObj.put("password", password);
            jsonObj.put("os", "Android");
            jsonObj.put("deviceId", deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
