/*
 * Posts the user's credentials and token to a caller-given URL, then mirrors the returned device
 * list into SmartPlugDB and SharedPrefDB. getDataPost keeps the credentials in fields for getJson,
 * sends the request through requestToServer, and branches on the reply's responseCode. A
 * device-found reply is turned into Device objects by CommonParser and rewritten into the database
 * together with each device's users, schedules and pending users. A device-not-found reply saves
 * the userId and truncates the device table. The code, message, userId and device count stay in
 * fields for the caller to read after getDataPost returns.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDevicesParser extends ServerRequest {

    /**
     * Number of devices parsed from the last device-found reply; stays 0, or at its earlier value,
     * when a call takes any other path.
     */
    private int deviceCount;
    private String responseMsg, userId, email, password, msisdn, responseType, token;
    /**
     * Starts at -1 and is not reset at the start of getDataPost, so a reply without a readable
     * responseCode leaves the value from the previous call, or -1 on the first call.
     */
    private Long responseCode = -1l;
    private JSONObject json;
    private Context context;
    private SharedPrefDB prefDB;
    private static final String TAG = "GetDevicesParser";

    public GetDevicesParser(Context context) {
        this.context = context;
        prefDB = new SharedPrefDB(context);
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    /**
     * Returns false only for a DEVICE_NOT_FOUND reply; network failures, a null reply, unknown
     * codes and device-found replies all return true, so callers must also read getResponseCode
     * and getResponceMsg. The arguments are kept in fields because getJson builds the request body
     * from them.
     */
    public boolean getDataPost(String email, String password, String token, String url) {

        // Cleared first so a failed request cannot leave the previous call's reply to be parsed
        // again.
        json = null;
        this.email = email;
        this.password = password;
        this.token = token;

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

        Logger.i("DATA", "---json- get result--signup to server---/" + json);

        if (json != null) {
            // A missing key stops the reads at that point: fields read before it are already
            // updated and the rest keep their previous values.
            try {
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                responseType = json.getString("responseType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException inside parseDeviceFound, such as a missing user or devices key, is
            // swallowed here, and control still reaches the version handling and returns true.
            if (responseCode.equals(ServerConstant.ResponseCodes.DEVICE_FOUND)) {
                try {
                    parseDeviceFound();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseCode.equals(ServerConstant.ResponseCodes.DEVICE_NOT_FOUND)) {
                // Returns before the version handling below, so a DEVICE_NOT_FOUND reply never
                // updates the stored latest version.
                parseDeviceNotFound();
                return false;
            }
            try {
                // Runs for every reply except DEVICE_NOT_FOUND; a missing clientVersionList object
                // or a missing or non-numeric updateVersion is caught below.
                JSONObject jObj = json.optJSONObject("clientVersionList");
                jObj.optString("updateTag");
                String updateVersion = jObj.optString("updateVersion");
                SharedPrefDB sharedPrefDB = new SharedPrefDB(context);
                if (sharedPrefDB != null) {
                    // The version arrives as a string and is parsed with Float.valueOf, e.g. "2.5"
                    // becomes 2.5f before it is saved as the latest version code.
                    sharedPrefDB.setLatestVersionCode(Float.valueOf(updateVersion));
                }
                Logger.i(TAG, "**APP VERSION --> " + sharedPrefDB.getLatestVersionCode());
            } catch (NullPointerException | NumberFormatException npe) {
                npe.printStackTrace();
            }

        }
        Logger.i("DATA", "----Response message--->" + responseMsg);
        Logger.i("DATA", "----Response code--->" + responseCode);
        return true;

    }

    private void parseDeviceNotFound() {
        try {
            // If the reply has no user object or userId, the JSONException skips both saving the
            // userId and the truncation, so the device table keeps its rows.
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

        // Both user fields are required: getString throws if either is absent, and then nothing
        // below runs, so the database is left as it was.
        JSONObject objUser = json.getJSONObject("user");
        msisdn = objUser.getString("msisdn");
        userId = objUser.getString("userId");

        JSONArray deviceJsonArray = json.getJSONArray("devices");

        ArrayList<Device> deviceArray = CommonParser.getDeviceArray(deviceJsonArray, prefDB,
                context);
        // Set before the database writes, so the count reflects the parsed list even if storing it
        // later fails.
        deviceCount = deviceArray.size();
        Logger.e("GetDevicesParser", "no of devices in array = " + deviceArray.size());

        addDeviceIntoDB(deviceArray);
    }

    /**
     * Works in two passes: the first reads the existing rows for each device, and only after it
     * finishes do the delete calls and inserts run, so the lookups see what was stored before this
     * sync.
     */
    private void addDeviceIntoDB(ArrayList<Device> deviceArray) {
        long x, y;
        SmartPlugDB smartPlugDB = new SmartPlugDB(context);

        for (int i = 0; i < deviceArray.size(); i++) {
            Device device = deviceArray.get(i);
            String imgPath = smartPlugDB.deviceExist(device);
            // A stored path of one character or less is ignored and the device keeps the path
            // CommonParser gave it.
            if (imgPath != null && imgPath.length() > 1) {
                device.setDeviceImagePath(imgPath);
            }

            // Every device ends up with setDeviceImageChanged(true): the matching branch is empty,
            // and any exception from the lookup or comparison lands in the catch, which sets the
            // same flag.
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

        smartPlugDB.deleteDevice(null);
        smartPlugDB.deleteUser(null);
        smartPlugDB.deleteDevicePendingUserTable(null);
        smartPlugDB.deleteScheduler(null);
        for (int i = 0; i < deviceArray.size(); i++) {
            Device device = deviceArray.get(i);

            // Each device insert has its own try so one failure does not stop the rest; that
            // device's users, schedules and pending users are still added below.
            try {
                x = smartPlugDB.addDevice(device);
                if (x > 0) {
                    Logger.i("GetDevicesParser", "row id of inserted device = " + x);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<DeviceUser> deviceUsers = device.getDeviceUsersList();
            // The user, schedule and pending-user inserts are not inside a try, so an exception
            // here leaves addDeviceIntoDB and is caught in getDataPost. It skips the remaining
            // devices and the broadcast.
            for (int j = 0; j < deviceUsers.size(); j++) {
                y = smartPlugDB.addUser(device.getDeviceID(), deviceUsers.get(j));
                if (y > 0) {
                    try {
                        Logger.e("GetDevicesParser",
                                "device user successfully entered into DB for device id "
                                        + device.getDeviceID() + " y = ." + y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            ArrayList<DeviceSchedulerData> deviceSchedulerData = device.getDeviceSchedulerData();
            for (int j = 0; j < deviceSchedulerData.size(); j++) {
                y = smartPlugDB.addSchedulerData(device.getDeviceID(), deviceSchedulerData.get(j));
                if (y > 0) {
                    try {
                        Logger.e("GetDevicesParser",
                                "device scheduler successfully entered into DB for device id "
                                        + device.getDeviceID() + " y = ." + y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            ArrayList<String> devicePendingUsers = device.getDevicePendingUsers();
            for (int j = 0; j < devicePendingUsers.size(); j++) {
                y = smartPlugDB.addDevicePendingUser(device.getDeviceID(), devicePendingUsers.get(j));
                if (y > 0) {
                    try {
                        Logger.e("GetDevicesParser",
                                "device user successfully entered into DB for device id "
                                        + device.getDeviceID() + " y = ." + y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only after every device has been handled; sends a local broadcast whose action
        // and "action" extra are both widget_recevier, seen only by receivers registered with
        // LocalBroadcastManager in this process.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("widget_recevier").putExtra("action", "widget_recevier"));
    }

    public String getResponceMsg() {
        // Falls back to the generic connection message when nothing has set one, e.g. before
        // getDataPost runs or when the first reply lacked responseMessage.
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
     * Request body with the stored token, email and password, os fixed to Android and SCM as an
     * empty string; jsonObj is assigned before any put can throw, so toString below never sees
     * null.
     */
    @Override
    public String getJson() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            new SharedPrefDB(context);
            jsonObj.put("token", token);
            jsonObj.put("email", email);
            jsonObj.put("password", password);
            jsonObj.put("os", "Android");
            jsonObj.put("SCM", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
