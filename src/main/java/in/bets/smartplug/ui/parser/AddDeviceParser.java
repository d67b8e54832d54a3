/*
 * Sends one device to the server for registration and turns the server's reply about that device
 * into a Device model. The caller passes the URL and the Device to send to the constructor, then
 * calls getDataPost with the child flag; getJson builds its JSON from that flag, the Device and
 * credentials read from SharedPrefDB. The top-level reply code decides which array is read,
 * failedDevices or successDevices, and only its first element goes to parseDevice, which fills
 * childResponseCode, childResponseMsg and childDevice. Results are read afterwards through the
 * getters, which fall back to defaults when nothing was parsed.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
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

public class AddDeviceParser extends ServerRequest {
    private Device device;
    private String url;
    /**
     * Both codes start at -1; the top-level one stays -1 when no reply arrives, and the child one
     * stays -1 unless a device entry was parsed.
     */
    private long responseCode = -1, childResponseCode = -1;
    private String responseMsg, childResponseMsg;
    /**
     * Device built from the reply, separate from the device field that is sent; it stays null
     * until parseDevice completes.
     */
    private Device childDevice;
    private String TAG = "AddDeviceParser";

    /**
     * Set by getDataPost and read by getDeviceArray as the deviceMap value, so it is assigned
     * before requestToServer runs.
     */
    private boolean isDeviceAddAsChild;
    private Context context;

    public AddDeviceParser(String url, Device device, Context context) {
        this.url = url;
        this.device = device;
        this.context = context;
    }

    /**
     * Request failures are caught here and only change responseMsg; with json null nothing else is
     * set.
     */
    public void getDataPost(boolean isDeviceAddAsChild) {
        this.isDeviceAddAsChild = isDeviceAddAsChild;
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
                // For MSISDN_ADDED_AND_DEVICE_NOT_ADDED the device data comes from failedDevices
                // and is parsed without the user list or notify status; for MSIDN_AND_DEVICE_ADDED
                // it comes from successDevices with both. Any other code leaves childDevice null.
                if (ServerConstant.ResponseCodes.MSISDN_ADDED_AND_DEVICE_NOT_ADDED.compareTo(responseCode) == 0) {
                    JSONArray arrDeviceAdd = json.getJSONArray("failedDevices");
                    // Only index 0 is read, matching the single device that getDeviceArray sends;
                    // an empty array throws JSONException and lands in the catch below.
                    JSONObject jD1Obj = arrDeviceAdd.getJSONObject(0);
                    parseDevice(jD1Obj, false);

                } else if (ServerConstant.ResponseCodes.MSIDN_AND_DEVICE_ADDED.compareTo(responseCode) == 0) {
                    JSONArray arrDeviceAdd = json.getJSONArray("successDevices");
                    JSONObject jD1Obj = arrDeviceAdd.getJSONObject(0);

                    parseDevice(jD1Obj, true);
                }
            } catch (JSONException e) {
                responseMsg = "Unable to connect with service, please try again later.";
                e.printStackTrace();
            } catch (Exception e) {
                responseMsg = "Unable to connect with service, please try again later.";
                e.printStackTrace();
            }
        }
        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);

    }

    /**
     * Required fields use getString and abort the whole parse when absent; deviceOnTime,
     * deviceAuth, brandName and devicePeriod use optString, which gives an empty string instead.
     * childDevice is assigned only at the end, so a failed parse leaves the previous value in
     * place.
     */
    private void parseDevice(JSONObject jD1Obj, boolean isSuccessDevice) throws JSONException, Exception {
        childResponseCode = jD1Obj.getLong("responseCode");
        childResponseMsg = jD1Obj.getString("responseMessage");

        String devicePeriod = "", deviceNotifyStatus = "";
        String deviceOnTime = jD1Obj.optString("deviceOnTime");
        String deviceAuth = jD1Obj.optString("deviceAuth");
        // Only successful entries must carry deviceNotifyStatus; for failed ones it stays empty
        // and later maps to false.
        if (isSuccessDevice)
            deviceNotifyStatus = jD1Obj.getString("deviceNotifyStatus");

        String unitPrice = jD1Obj.getString("unitPrice");
        String avgUsage = jD1Obj.getString("avgUsage");
        String deviceName = jD1Obj.getString("deviceName");
        String deviceBrandName = jD1Obj.optString("brandName");
        Logger.i(TAG, "deviceBrandName" + deviceBrandName);
        devicePeriod = jD1Obj.optString("devicePeriod");

        boolean deviceMotionState;
        String deviceMotionStateStr = "";
        // Any value other than true, ignoring case, counts as false: TRUE gives true, while off or
        // 1 give false.
        deviceMotionStateStr = jD1Obj.getString("deviceMotionSensorState");
        if (deviceMotionStateStr.equalsIgnoreCase("true"))
            deviceMotionState = true;
        else
            deviceMotionState = false;
        String billingType = jD1Obj.getString("billingType");
        String devicePower = jD1Obj.getString("devicePower");
        String deviceId = jD1Obj.getString("deviceId");
        String deviceStatus = jD1Obj.getString("deviceStatus");
        String deviceMSISDN = jD1Obj.getString("deviceMsisdn");
        String deviceMotionSensorOnByEmail = jD1Obj.getString("deviceMotionSensorOnByEmail");
        String USSD = jD1Obj.getString("deviceUssdBalance");
        String deviceIsMaster = jD1Obj.getString("deviceIsMaster");
        // Already converted to symbol form here, for example Dollar becomes $ Dollar.
        String unitCurrency = getCurrencyWithSymbol(jD1Obj.getString("unitCurrency"));
        String deviceSerialNo = jD1Obj.getString("deviceSerialNo");

        String expiryDate = jD1Obj.getString("expiryDate");
        boolean motionSensorStatePending = false;
        if (jD1Obj.getString("motionSensorPending").equalsIgnoreCase("true"))
            motionSensorStatePending = true;
        ArrayList<DeviceUser> userList = new ArrayList<>();

        // The user list is read only for successful entries; failed entries get an empty list,
        // never null.
        if (isSuccessDevice) {

            JSONArray arrDeviceUsers = jD1Obj.getJSONArray("deviceUsers");
            for (int j = 0; j < arrDeviceUsers.length(); j++) {
                JSONObject eachDeviceUser = arrDeviceUsers.getJSONObject(j);
                DeviceUser deviceUser = new DeviceUser();

                String deviceUserEmail = eachDeviceUser.getString("deviceUserEmail");
                deviceUser.setUserEmailID(deviceUserEmail);
                boolean deviceUserDormantStatus = false;
                if (eachDeviceUser.getString("deviceUserDormantStatus").equalsIgnoreCase("true"))
                    deviceUserDormantStatus = true;
                deviceUser.setUserDormantStatus(deviceUserDormantStatus);
                // Block status follows the same rule as dormant status: only the text true,
                // ignoring case, gives true.
                deviceUser.setUserBlockStatus(eachDeviceUser.getString("deviceUserBlockStatus").equalsIgnoreCase("true") ? true : false);
                userList.add(deviceUser);

            }
        }

        Device parsedDevice = new Device();

        parsedDevice.setMotionSensorStatePending(motionSensorStatePending);
        parsedDevice.setDeviceUsersList(userList);
        // deviceAuth came from optString, so a missing key gives an empty string and therefore
        // false.
        parsedDevice.setDeviceIsAuthenticated(deviceAuth.equalsIgnoreCase("true") ? true : false);
        // Inverted test: only OFF, ignoring case, gives false, so any other status, including an
        // empty string, is treated as on.
        parsedDevice.setDeviceControlStatus(deviceStatus.equalsIgnoreCase("OFF") ? false : true);

        parsedDevice.setExpiryDate(expiryDate);


        parsedDevice.setDeviceNotifyStatus(deviceNotifyStatus.equalsIgnoreCase("true") ? true : false);
        parsedDevice.setDeviceMSISDN(deviceMSISDN);
        parsedDevice.setDeviceCostPerUnit(unitPrice);
        parsedDevice.setDeviceAvgUsage(avgUsage);
        parsedDevice.setDeviceUSSD(USSD);
        parsedDevice.setDeviceName(deviceName);
        parsedDevice.setDeviceBrand(deviceBrandName);
        parsedDevice.setDeviceSchedulePeriod(devicePeriod);
        parsedDevice.setDeviceIsMaster(deviceIsMaster.equalsIgnoreCase("true") ? true : false);
        parsedDevice.setDeviceWATT(devicePower);
        parsedDevice.setDeviceID(deviceId);
        // Passing the already converted value through getCurrencyWithSymbol again yields the same
        // string, since $ Dollar still contains Dollar and maps back to $ Dollar.
        parsedDevice.setDeviceCurrency(getCurrencyWithSymbol(unitCurrency));
        parsedDevice.setDeviceConnectionType(billingType);
        parsedDevice.setDeviceMotionSensorInitiator(deviceMotionSensorOnByEmail);
        parsedDevice.setDeviceMotionSensorState(deviceMotionState);

        parsedDevice.setDeviceSerialNo(deviceSerialNo);

        childDevice = parsedDevice;

    }

    public Long getResponceCode() {
        return responseCode;
    }

    public Long getChildResponceCode() {
        return childResponseCode;
    }

    /**
     * Never returns null: when neither the server nor a catch set a message, the generic
     * connection error is stored and returned.
     */
    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;
    }

    /**
     * Unlike getResponceMsg, a missing child message becomes an empty string.
     */
    public String getChildResponceMsg() {
        if (childResponseMsg == null)
            childResponseMsg = "";
        return childResponseMsg;
    }

    /**
     * Null unless the reply carried one of the two device codes and its first entry parsed fully.
     */
    public Device getDevice() {
        return childDevice;
    }

    /**
     * Credentials come from SharedPrefDB here, not from parameters; msisdn and SCM are sent as
     * empty strings, and devices holds the one-entry array from getDeviceArray.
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
            jsonObject.put("msisdn", "");
            jsonObject.put("devices", getDeviceArray());
            jsonObject.put("SCM", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds a one-element array from the device passed to the constructor; unitCurrency is sent
     * without its symbol, so $ Dollar becomes Dollar.
     */
    private JSONArray getDeviceArray() throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("deviceName", device.getDeviceName());
        deviceJson.put("brandName", device.getDeviceBrand());
        deviceJson.put("deviceMsisdn", device.getDeviceMSISDN());
        deviceJson.put("deviceAuth", device.isDeviceIsAuthenticated());
        deviceJson.put("devicePower", device.getDeviceWATT());
        deviceJson.put("deviceMap", isDeviceAddAsChild);
        deviceJson.put("avgUsage", device.getDeviceAvgUsage());
        deviceJson.put("unitPrice", device.getDeviceCostPerUnit());
        deviceJson.put("billingType", device.getDeviceConnectionType());
        deviceJson.put("unitCurrency", getCurrencyWithoutSymbol(device.getDeviceCurrency()));
        list.put(deviceJson);
        return list;
    }

    /**
     * Reverses getCurrencyWithSymbol by substring match, checked in the order Rupee, Dollar,
     * Pound, Euro, with the first match winning. Any other text yields an empty string, and a null
     * input throws inside the try and also yields an empty string.
     */
    private String getCurrencyWithoutSymbol(String currencyUnit) {
        String newCurrencyUnit = "";
        try {

            if (currencyUnit.contains("Rupee")) {
                newCurrencyUnit = "Rupee";
            } else if (currencyUnit.contains("Dollar")) {
                newCurrencyUnit = "Dollar";
            } else if (currencyUnit.contains("Pound")) {
                newCurrencyUnit = "Pound";
            } else if (currencyUnit.contains("Euro")) {
                newCurrencyUnit = "Euro";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCurrencyUnit;
    }

    /**
     * Uses the same matching as getCurrencyWithoutSymbol but prefixes the currency sign; because
     * the result still contains the name, a second call returns it unchanged.
     */
    private String getCurrencyWithSymbol(String currencyUnit) {
        String newCurrencyUnit = "";
        try {
            if (currencyUnit.contains("Rupee")) {
                newCurrencyUnit = "\u20B9 Rupee";
            } else if (currencyUnit.contains("Dollar")) {
                newCurrencyUnit = "$ Dollar";
            } else if (currencyUnit.contains("Pound")) {
                newCurrencyUnit = "\u00A3 Pound";
            } else if (currencyUnit.contains("Euro")) {
                newCurrencyUnit = "\u20AC Euro";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCurrencyUnit;
    }

}
