/*
 * Looks up a device by serial number using the user's credentials and reads the reply into fields
 * exposed by getters. getDataPost stores the inputs and calls requestToServer, and getJson builds
 * the request body from those inputs. The reply's top-level fields are read first; when a nested
 * devices object is present and non-empty, parseDevice turns it into a Device that getDevice
 * returns, with getCurrencyWithSymbol normalizing its currency label. addDeviceIntoDB writes a
 * list of devices with their users and pending users through SmartPlugDB. Call getDataPost before
 * any getter, because until then the fields hold their defaults.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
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

public class DeviceNoParser extends ServerRequest {
	private final static String TAG = "Device No Parser";
	private String email;
	private String password;
	private String token;
	String deviceNo;
	private String userId;
	private String userName;
	String deviceSerialNo;
	private String responseType;
	private String responseMsg;
	private Long responseCode = (long) -1;
	private String deviceBrandName;

	Context context;

	private String deviceSerialNoValue;

	private String deviceName;

	private String deviceMsisdn;

	private boolean isSelf;

	private JSONObject jsonObj;

	JSONObject deviceObj;
	Device device;
	/**
	 * devices records a non-empty devices object and deviceTag records that the key exists at all,
	 * so a reply with an empty devices object gives deviceTag true and devices false.
	 */
	boolean devices = false;
	boolean deviceTag = false;
	private Device childDevice;

	public DeviceNoParser(Context ctx) {
		context= ctx;
	}
	public String getDeviceMsisdn() {
		return deviceMsisdn;
	}

	public String getDeviceSerialNoValue() {
		return deviceSerialNoValue;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public String getBrandName() {
		return deviceBrandName;
	}
	public boolean isDeviceTag() {
		return deviceTag;
	}
	public boolean isSelf() {
		return isSelf;
	}
	public boolean isDevices() {
		return devices;
	}

	public void getDataPost(String email, String password, String token,
			String deviceNo, String url) {
		// Cleared first so that a failed request does not leave the previous reply in place.
		jsonObj = null;
		this.email = email;
		this.password = password;
		this.token = token;
		this.deviceNo = deviceNo;
		try {

			jsonObj = requestToServer(context, url, HttpMethodEnum.POST);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (IOException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (JSONException e) {
			e.printStackTrace();
			responseMsg = "Unable to connect with service, please try again later.";
		} catch (TimeoutException e) {
			responseMsg = "Unable to process your request at this moment. Please try after sometime.";
			e.printStackTrace();
		} catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		if (jsonObj != null) {
			try {
				// These reads run in order inside one try, so a missing key throws and stops the
				// rest; e.g. without deviceMsisdn, isSelf and the devices object are never read,
				// while responseCode and responseMessage keep their values.
				responseCode = jsonObj.getLong("responseCode");
				responseMsg = jsonObj.getString("responseMessage");
				responseType = jsonObj.getString("responseType");
				deviceSerialNo = jsonObj.getString("deviceSerialNo");
				deviceMsisdn = jsonObj.getString("deviceMsisdn");
				isSelf = jsonObj.getBoolean("isSelf");

				try {
					// The devices value is read as a single object, not an array, so at most one
					// Device is produced.
					if (jsonObj.has("devices")) {
						deviceTag = true;
						deviceObj = jsonObj.getJSONObject("devices");
						if (deviceObj.length() == 0) {
							devices = false;
						} else {
							// devices is set true before parseDevice runs, so if parsing throws,
							// isDeviceListAvailable reports true while getDevice still returns its
							// earlier value, null on first use.
							devices = true;
							parseDevice(deviceObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Logger.i(TAG, "----Response message--->" + responseMsg);
		Logger.i(TAG, "----Response code--->" + responseCode);
	}

	public String getResponceMsg() {
		if (responseMsg == null) {
			responseMsg = "Unable to connect with service, please try again later.";
		}

		return responseMsg;

	}

	public boolean isDeviceListAvailable() {
		return devices;

	}

	/**
	 * Keys read with getString are required and throw JSONException when absent, while the
	 * optString keys deviceAuth, brandName, deviceSerialNo and devicePeriod yield an empty string
	 * instead. The Device is built only after every read succeeds, so a failure leaves childDevice
	 * untouched.
	 */
	private void parseDevice(JSONObject jD1Obj) throws JSONException, Exception {
		jD1Obj.optString("deviceOnTime");

		String deviceAuth = jD1Obj.optString("deviceAuth");
		String unitPrice = jD1Obj.getString("unitPrice");
		String avgUsage = jD1Obj.getString("avgUsage");
		deviceName = jD1Obj.getString("deviceName");
		deviceBrandName = jD1Obj.optString("brandName");
		
		Logger.i(TAG, "deviceBrandName"+ deviceBrandName);
		 deviceSerialNoValue = jD1Obj.optString("deviceSerialNo");

		String devicePeriod = jD1Obj.optString("devicePeriod");
		boolean deviceMotionState;

		// Flags arrive as strings and are compared case-insensitively, so "TRUE" or "true" give
		// true and anything else, such as "1", gives false.
		if (jD1Obj.getString("deviceMotionSensorState").equalsIgnoreCase(
				"true")) {
			deviceMotionState = true;
		} else {
			deviceMotionState = false;
		}
		String billingType = jD1Obj.getString("billingType");
		String devicePower = jD1Obj.getString("devicePower");
		String deviceId = jD1Obj.getString("deviceId");
		// The value is discarded, but getString still throws when the key is missing, so
		// deviceOffTime and deviceScheduleByEmail below must be present.
		jD1Obj.getString("deviceOffTime");
		String deviceStatus = jD1Obj.getString("deviceStatus");
		String deviceMSISDN = jD1Obj.getString("deviceMsisdn");
		String deviceMotionSensorOnByEmail = jD1Obj
				.getString("deviceMotionSensorOnByEmail");
		String USSD = jD1Obj.getString("deviceUssdBalance");
		jD1Obj.getString("deviceScheduleByEmail");
		// unitCurrency is converted here and again when set on the device; the second pass leaves
		// the four known labels as they are, e.g. "Indian Rupee" becomes "₹ Rupee", and converting
		// that again still gives "₹ Rupee".
		String unitCurrency = getCurrencyWithSymbol(jD1Obj
				.getString("unitCurrency"));
		String expiryDate = jD1Obj.getString("expiryDate");

		boolean motionSensorStatePending;

		if (jD1Obj.getString("motionSensorPending")
				.equalsIgnoreCase("true")) {
			motionSensorStatePending = true;
		} else {
			motionSensorStatePending = false;
		}
		ArrayList<DeviceUser> userList = new ArrayList<DeviceUser>();
		// deviceUsers is required; an empty array gives an empty user list, and each entry needs
		// deviceUserEmail plus both status strings.
		JSONArray usersArray = jD1Obj.getJSONArray("deviceUsers");
		for (int i = 0; i < usersArray.length(); i++) {
			DeviceUser deviceUser = new DeviceUser();
			JSONObject user = usersArray.getJSONObject(i);
			String deviceUserEmail = user.getString("deviceUserEmail");
			deviceUser.setUserEmailID(deviceUserEmail);
			boolean deviceUserDormantStatus;

			if (user.getString("deviceUserDormantStatus").equalsIgnoreCase(
					"true"))
				deviceUserDormantStatus = true;
			else
				deviceUserDormantStatus = false;

			deviceUser.setUserDormantStatus(deviceUserDormantStatus);

			boolean deviceUserBlockStatus;

			if (user.getString("deviceUserBlockStatus").equalsIgnoreCase("true"))
				deviceUserBlockStatus = true;
			else
				deviceUserBlockStatus = false;

			deviceUser.setUserBlockStatus(deviceUserBlockStatus);
			userList.add(deviceUser);

		}

		device = new Device();
		device.setMotionSensorStatePending(motionSensorStatePending);

		device.setDeviceUsersList(userList);
		device.setExpiryDate(expiryDate);
		// deviceAuth was read with optString, so a missing value counts as not authenticated.
		device.setDeviceIsAuthenticated(deviceAuth.equalsIgnoreCase("true"));

		// Any status other than OFF, in any letter case, counts as on, e.g. "on" or "PENDING" both
		// set control status true.
		device.setDeviceControlStatus(!deviceStatus.equalsIgnoreCase("OFF"));

		device.setDeviceMSISDN(deviceMSISDN);
		device.setDeviceCostPerUnit(unitPrice);
		device.setDeviceAvgUsage(avgUsage);
		device.setDeviceUSSD(USSD);
		device.setDeviceName(deviceName);
		device.setDeviceBrand(deviceBrandName);
		device.setDeviceSerialNo(deviceSerialNoValue);
		device.setDeviceSchedulePeriod(devicePeriod);
		device.setDeviceWATT(devicePower);
		device.setDeviceID(deviceId);
		device.setDeviceCurrency(getCurrencyWithSymbol(unitCurrency));
		device.setDeviceConnectionType(billingType);
		device.setDeviceMotionSensorInitiator(deviceMotionSensorOnByEmail);
		device.setDeviceMotionSensorState(deviceMotionState);
		// childDevice is the value getDevice returns.
		childDevice = device;

	}
	public Device getDevice() {
		return childDevice;
	}
	/**
	 * Matches by substring in a fixed order, so a label containing both Rupee and Dollar maps to
	 * rupees. An unknown label returns an empty string, as does a null argument, whose contains
	 * call throws inside the try.
	 */
	private String getCurrencyWithSymbol(String currencyUnit) {
		try {
			if (currencyUnit.contains("Rupee")) {
				return "\u20B9" + " Rupee";
			} else if (currencyUnit.contains("Dollar")) {
				return "$" + " Dollar";
			} else if (currencyUnit.contains("Pound")) {
				return "\u00A3" + " Pound";
			} else if (currencyUnit.contains("Euro")) {
				return "\u20AC" + " Euro";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The first loop reads stored data for each device before the delete calls below run, so the
	 * image path and image name come from the tables as they were.
	 */
	private void addDeviceIntoDB(ArrayList<Device> deviceArray) {

		SmartPlugDB smartPlugDB = new SmartPlugDB(context);

		for (int i = 0; i < deviceArray.size(); i++) {
			Device device = deviceArray.get(i);
			String imgPath = smartPlugDB.deviceExist(device);
			// A stored path is copied only when it is longer than one character.
			if (imgPath != null && imgPath.length() > 1)
				device.setDeviceImagePath(imgPath);

			String storedImageName;
			try {
				storedImageName = smartPlugDB.getDevice(device.getDeviceID())
						.getDeviceImageName();
				if (device.getDeviceImageName().equals(storedImageName) && !storedImageName.equals("NA")) {
				}
				// the image is always marked as changed
				device.setDeviceImageChanged(true);
			} catch (Exception e) {
				device.setDeviceImageChanged(true);
			}
		}

		// These calls come after the lookup loop and before the inserts, so the lookups read
		// stored rows before these calls change the tables.
		smartPlugDB.deleteDevice(null);
		
		smartPlugDB.deleteUser(null);
	
		smartPlugDB.deleteDevicePendingUserTable(null);

		for (int i = 0; i < deviceArray.size(); i++) {
			Device device = deviceArray.get(i);

			// A failed insert is only printed; the device's users and pending users are still
			// added below.
			try {

				long x = smartPlugDB.addDevice(device);
				if (x > 0) {

					Logger.i(TAG, "row id of inserted device = " + x);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<DeviceUser> deviceUsers = device.getDeviceUsersList();
			// Users and pending users are keyed by device ID, and size is called on these lists
			// outside any try, so each device needs its ID and both lists set.
			for (int j = 0; j < deviceUsers.size(); j++) {
				long y = smartPlugDB.addUser(device.getDeviceID(),
						deviceUsers.get(j));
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

			ArrayList<String> devicePendingUsers = device
					.getDevicePendingUsers();
			for (int j = 0; j < devicePendingUsers.size(); j++) {
				long y = smartPlugDB.addDevicePendingUser(device.getDeviceID(),
						devicePendingUsers.get(j));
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

	/**
	 * Returns the serial number from the reply, not the deviceNo passed to getDataPost.
	 */
	public String getDeviceNo() {
		return deviceSerialNo;
	}

	public Long getResponceCode() {
		return responseCode;
	}

	public String getUserID() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	

	/**
	 * Reads the fields getDataPost assigns before calling requestToServer, so it must not run
	 * earlier; os is always sent as Android.
	 */
	@Override
	public String getJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("email", email);
			jsonObj.put("password", password);
			jsonObj.put("os", "Android");
			jsonObj.put("token", token);
			jsonObj.put("deviceSerialNo", deviceNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.e("SignIn Request: ", "deviceSerialNo " + deviceNo);
		return jsonObj.toString();
	}
}
