/*
 * Turns the server's JSON array of device records into Device objects. getDeviceArray reads the
 * top-level fields of each record, then builds its user, pending-invitee and scheduler lists
 * through the three private helpers. Each record is parsed inside its own try, so a record that
 * throws JSONException is dropped and the rest go on, which means the result can be shorter than
 * the input. When a record names a device image, a download for it is posted to the main thread
 * using the email and password held in SharedPrefDB.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser {

    private static final String TAG = "CommonParser";


    /**
     * Walks the array in order and returns the Device objects for the records that parsed fully,
     * so an empty array gives an empty list. sharedPrefDB and context are used only to build and
     * start image downloads.
     */
    public static ArrayList<Device> getDeviceArray(JSONArray deviceJSONArray, SharedPrefDB sharedPrefDB, Context context) {
        final ArrayList<Device> deviceList = new ArrayList<>();
        // The try sits inside the loop, so one bad element costs only that device. With three
        // records where the second lacks "deviceId", the list holds the first and third.
        for (int j = 0; j < deviceJSONArray.length(); j++) {
            try {
                Device device = new Device();
                JSONObject jsObj = deviceJSONArray.getJSONObject(j);

                // getString throws JSONException when the key is absent, so every key read this
                // way is required. A missing "expiryDate" drops the whole device.
                String expiryDate = jsObj.getString("expiryDate");
                device.setExpiryDate(expiryDate);
                boolean motionSensorStatePending;
                // Flags arrive as strings, and only a case-insensitive "true" sets them. "TRUE"
                // gives true, while "yes" or "1" give false. The same test is used for the other
                // string flags below.
                if(jsObj.getString("motionSensorPending").equalsIgnoreCase("true")) {
                    motionSensorStatePending = true;
                } else {
                    motionSensorStatePending = false;
                }
                device.setMotionSensorStatePending(motionSensorStatePending);
                String connctionType = jsObj.getString("billingType");
                device.setDeviceConnectionType(connctionType);
                String costperUnit = jsObj.getString("unitPrice");
                device.setDeviceCostPerUnit(costperUnit);
                String currnecy = jsObj.getString("unitCurrency");
                device.setDeviceCurrency(currnecy);
                String deviceAvgUsage = jsObj.getString("avgUsage");
                device.setDeviceAvgUsage(deviceAvgUsage);
                boolean deviceControlStatus;
                // optString returns "" when the key is absent, so a missing "deviceStatus" reads
                // as off rather than dropping the device. Only "ON", in any case, turns control
                // status on.
                if (jsObj.optString("deviceStatus").equalsIgnoreCase("ON")) {
                    deviceControlStatus = true;
                } else {
                    deviceControlStatus = false;
                }
                device.setDeviceControlStatus(deviceControlStatus);
                String deviceID = jsObj.getString("deviceId");
                device.setDeviceID(deviceID);
                // The image path is always set empty here. The image is located by name further
                // down.
                String deviceImagePath = "";
                device.setDeviceImagePath(deviceImagePath);
                String deviceMSISDN = jsObj.getString("deviceMsisdn");
                device.setDeviceMSISDN(deviceMSISDN);
                String deviceName = jsObj.getString("deviceName");
                device.setDeviceName(deviceName);
                // Set only when the key is present, so otherwise the Device keeps whatever default
                // it was constructed with.
                if(jsObj.has("isDeviceScheduleStatus")) {
                    device.setDeviceScheduleStatus(jsObj.getString("isDeviceScheduleStatus").equalsIgnoreCase("true"));
                }
                String deviceUSSD = jsObj.getString("deviceUssdBalance");
                device.setDeviceUSSD(deviceUSSD);
                String deviceWATT = jsObj.getString("devicePower");
                device.setDeviceWATT(deviceWATT);
                // The emergency contacts and their country codes are optional and become "" when
                // absent.
                String deviceEmergencyContact1 = jsObj.optString("deviceMotionSensorEmergencyContactOne");
                device.setDeviceEmergencyContact1(deviceEmergencyContact1);
                String deviceEmergencyContact2 = jsObj.optString("deviceMotionSensorEmergencyContactTwo");
                device.setDeviceEmergencyContact2(deviceEmergencyContact2);
                String deviceCountryCodeOne = jsObj.optString("deviceMotionSensorEmergencyContactOneCC");
                device.setDeviceCountryCodeOne(deviceCountryCodeOne);
                String deviceCountryCodeTwo= jsObj.optString("deviceMotionSensorEmergencyContactTwoCC");
                device.setDeviceCountryCodeTwo(deviceCountryCodeTwo);
                boolean deviceIsAuthenticated;
                if(jsObj.getString("deviceAuth").equalsIgnoreCase("true")) {
                    deviceIsAuthenticated = true;
                } else {
                    deviceIsAuthenticated = false;
                }
                device.setDeviceIsAuthenticated(deviceIsAuthenticated);
                boolean deviceIsDormant;
                if (jsObj.getString("deviceIsDormant").equalsIgnoreCase("true")) {
                    deviceIsDormant = true;
                } else {
                    deviceIsDormant = false;
                }
                device.setDeviceIsDormant(deviceIsDormant);
                // Mute is never read from the response and is always stored as false.
                boolean deviceIsMute = false;
                device.setDeviceIsMute(deviceIsMute);
                boolean deviceDefaultState;
                if (jsObj.getString("deviceDefaultState").equalsIgnoreCase("true")) {
                    deviceDefaultState = true;
                } else {
                    deviceDefaultState = false;
                }
                device.setDeviceDefaultState(deviceDefaultState);
                boolean deviceIsMaster;
                if (jsObj.getString("deviceIsMaster").equalsIgnoreCase("true")) {
                    deviceIsMaster = true;
                } else {
                    deviceIsMaster = false;
                }
                device.setDeviceIsMaster(deviceIsMaster);
                boolean deviceIsUserForbid;
                if (jsObj.getString("deviceIsForbid").equalsIgnoreCase("true")) {
                    deviceIsUserForbid = true;
                } else {
                    deviceIsUserForbid = false;
                }
                device.setDeviceNewUserForbid(deviceIsUserForbid);
                String deviceMotionSensorInitiatorEmailID = jsObj.getString("deviceMotionSensorOnByEmail");
                device.setDeviceMotionSensorInitiator(deviceMotionSensorInitiatorEmailID);
                final String deviceImageName = jsObj.optString("deviceImage");
                device.setDeviceImageName(deviceImageName);
                String deviceBrand = jsObj.optString("brandName");
                device.setDeviceBrand(deviceBrand);
                // Because optString gave "" for an absent "deviceImage", a download is started
                // only when the server named an image.
                if (deviceImageName.length() > 0) {
                    // The device ID is read back from the Device set above, so it matches
                    // "deviceId" in this record.
                    final String imageUrl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user=" + sharedPrefDB.getEmailId() + "&password=" + sharedPrefDB.getPassword() + "&deviceId=" + device.getDeviceID();
                    // the password is masked before the URL is logged
                    Logger.i(TAG, "** IMAGE URL--> " + imageUrl.replace("&password=" + sharedPrefDB.getPassword(), "&password=***"));
                    // post returns at once, so parsing goes on while the download is queued behind
                    // whatever the main thread is already doing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.downloadDefaultImage(context, imageUrl, deviceImageName, false);
                        }
                    });
                }
                String _deviceMotionSensorState = jsObj.getString("deviceMotionSensorState");
                boolean deviceMotionSensorState;
                if (_deviceMotionSensorState.equalsIgnoreCase("true")) {
                    deviceMotionSensorState = true;
                } else {
                    deviceMotionSensorState = false;
                }
                device.setDeviceMotionSensorState(deviceMotionSensorState);
                boolean deviceNotifyStatus;
                if (jsObj.getString("deviceNotifyStatus").equalsIgnoreCase("true")) {
                    deviceNotifyStatus = true;
                } else {
                    deviceNotifyStatus = false;
                }
                device.setDeviceNotifyStatus(deviceNotifyStatus);
                String deviceSchedulePeriod = jsObj.optString("devicePeriod");
                device.setDeviceSchedulePeriod(deviceSchedulePeriod);
                // Both user arrays are required: getJSONArray throws if either key is missing,
                // dropping the device. "schedulerData" is optional because of the has check below.
                ArrayList<DeviceUser> deviceUsers = getDeviceUserList(jsObj.getJSONArray("deviceUsers"));
                device.setDeviceUsersList(deviceUsers);
                ArrayList<String> devicePendingUsers = getDevicePendingUserList(jsObj.getJSONArray("invitedUserPendingList"));
                device.setDevicePendingUsers(devicePendingUsers);
                if (jsObj.has("schedulerData")) {
                    ArrayList<DeviceSchedulerData> devicescheduledata = getSchedulerData(jsObj.getJSONArray("schedulerData"));
                    device.setDeviceSchedulerData(devicescheduledata);
                }
                //get actionPending
                String actionPending = jsObj.getString("actionPending");
                // actionPending, isDeviceResetIP and deviceSerialNo are also required keys, read
                // last.
                device.setActionPending(actionPending.equalsIgnoreCase("true"));
                //get isDeviceResetIP
                String isDeviceResetIP = jsObj.getString("isDeviceResetIP");
                device.setDeviceResetIP(isDeviceResetIP.equalsIgnoreCase("true"));

                String deviceSerialNo = jsObj.getString("deviceSerialNo");
                device.setDeviceSerialNo(deviceSerialNo);

                // A device is added only after every required key has been read, so the list never
                // holds a half-filled Device.
                deviceList.add(device);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.e("CommonParser", "deviceList size = " + deviceList.size());
        return deviceList;
    }

    /**
     * Converts each user entry's email and its dormant, block and master flags. Unlike the string
     * flags above, these use getBoolean, which throws unless the value is a boolean or the text
     * "true" or "false". An entry that throws is skipped and the remaining entries are kept.
     */
    private static ArrayList<DeviceUser> getDeviceUserList(JSONArray deviceUserJSONArray) {
        final ArrayList<DeviceUser> deviceUsers = new ArrayList<>();
        for (int k = 0; k < deviceUserJSONArray.length(); k++) {
            try {
                JSONObject jsObj = deviceUserJSONArray.getJSONObject((k));
                DeviceUser deviceuser = new DeviceUser();
                String deviceUserEmailID = jsObj.getString("deviceUserEmail");
                deviceuser.setUserEmailID(deviceUserEmailID);
                boolean deviceuserDormantStatus = jsObj.getBoolean("deviceUserDormantStatus");
                deviceuser.setUserDormantStatus(deviceuserDormantStatus);
                boolean deviceuserBlockstatus = jsObj.getBoolean("deviceUserBlockStatus");
                deviceuser.setUserBlockStatus(deviceuserBlockstatus);
                boolean deviceuserMaster = jsObj.getBoolean("deviceIsMaster");
                deviceuser.setUserMaster(deviceuserMaster);
                deviceUsers.add(deviceuser);

            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return deviceUsers;
    }

    /**
     * Builds one DeviceSchedulerData per entry, skipping any entry that throws. All nine keys are
     * required. "deviceScheduleStatus" is compared as a string, the two action flags go through
     * getBoolean, and "schedulerId" must convert to an int.
     */
    private static ArrayList<DeviceSchedulerData> getSchedulerData(JSONArray schedulerJSONArray) {
        final ArrayList<DeviceSchedulerData> schedulerdata = new ArrayList<>();
        for (int k = 0; k < schedulerJSONArray.length(); k++) {
            try {
                JSONObject jsObj = schedulerJSONArray.getJSONObject((k));
                DeviceSchedulerData deviceschedulerdata = new DeviceSchedulerData();
                String deviceOnTimee = jsObj.getString("deviceOnTime");
                deviceschedulerdata.setDeviceOnTime(deviceOnTimee);
                String deviceOffTimee = jsObj.getString("deviceOffTime");
                deviceschedulerdata.setDeviceOffTime(deviceOffTimee);
                String devicePeriod = jsObj.getString("devicePeriod");
                deviceschedulerdata.setDevicePeriod(devicePeriod);
                String deviceScheduledByEmailID = jsObj.getString("deviceScheduleByEmail");
                deviceschedulerdata.setDeviceScheduleByEmail(deviceScheduledByEmailID);
                boolean deviceScheduleStatus = jsObj.getString("deviceScheduleStatus").equalsIgnoreCase("true");
                deviceschedulerdata.setDeviceScheduleStatus(deviceScheduleStatus);
                String deviceScheduledByID = jsObj.getString("deviceScheduleById");
                deviceschedulerdata.setDeviceScheduleById(deviceScheduledByID);
                boolean deviceOnAction = jsObj.getBoolean("deviceOnAction");
                deviceschedulerdata.setDeviceOnAction(deviceOnAction);
                boolean deviceOffAction = jsObj.getBoolean("deviceOffAction");
                deviceschedulerdata.setDeviceOffAction(deviceOffAction);
                int schedulerId=jsObj.getInt("schedulerId");
                deviceschedulerdata.setSchedulerId(schedulerId);
                schedulerdata.add(deviceschedulerdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the ID of each entry that parsed, in list order.
        for(int i=0;i<schedulerdata.size();i++)
        {
            Logger.i(TAG,schedulerdata.get(i).getSchedulerId()+"");
        }


        return schedulerdata;
    }

    /**
     * Collects the "invitedEmail" string from each entry. An entry without that key, or one that
     * is not an object, is skipped, so duplicates from the server are kept as they are.
     */
    private static ArrayList<String> getDevicePendingUserList(JSONArray devicePendingUserJSONArray) {
        String devicePendingUserEmailId;
        final ArrayList<String> devicePendingUsers = new ArrayList<>();
        for (int l = 0; l < devicePendingUserJSONArray.length(); l++) {
            try {
                JSONObject invitedUserPendingListObj = devicePendingUserJSONArray.getJSONObject((l));
                devicePendingUserEmailId = invitedUserPendingListObj.getString("invitedEmail");
                devicePendingUsers.add(devicePendingUserEmailId);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return devicePendingUsers;
    }
}
