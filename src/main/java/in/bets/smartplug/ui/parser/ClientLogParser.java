/*
 * Sends a client log request for one device and writes the server's answer back onto that same
 * Device. getDataPost logs a timestamp and posts the payload that getJson builds. It then branches
 * on the response code: CLIENT_LOG fills the device's id and pending-action flag from the first
 * entry of successDevices, and DEVICE_EXPIRED stores the payment gateway URL. getDeviceClient
 * returns the Device that was passed in, with any updates applied.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Sends the client log request for a device to the server
 */
public class ClientLogParser extends ServerRequest {

	private String childResponseMsg, paymntGatwyUrl;
	private final String TAG = "DeviceMonitorParser";
	private Context context;
	/**
	 * responseCode stays -1 when the request fails or the reply has no readable code.
	 */
	private long responseCode=-1, childResponseCode=-1;
	private String responseMsg;
	private String url;
	private Device device; 
	private String deviceId, actionPending;
	public ClientLogParser(Context ctx, String url, Device device) {
		this.url = url;
		this.device = device;
		this.context = ctx;	
	}

	public String getPaymntGatwyUrl() {
		return paymntGatwyUrl;
	}

    /*
     * get the end response
     */
	public void getDataPost() {
		JSONObject json =  null;
		try {
			// The timestamp is logged and appended to the app log before the request is sent.
			String log = BaseActivity.getTimeStamp();
			Logger.i("TAG","**--TIMESTAMP : Step 2 : Hit for Client Log API--> "+log);
			BaseActivity.appendLog("CLIENT LOG hit "+log, false);
			json =  requestToServer(context, url, HttpMethodEnum.POST);
			// Every exception in this block, whether from the request or from this logging, lands
			// in the single catch, which only sets the connection message.
			Logger.i(TAG, json.toString());
		}catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		/*
		 * set the responseMsg into object and compare flow wise
		 */
		if(json!=null){
			Logger.i(TAG, json+"");
			Logger.i("DATA","---json- get result--client log---/"+json);
			try {
				responseCode=json.getLong("responseCode");
				Logger.i("response Code",""+responseCode);
				responseMsg = json.getString("responseMessage");
				Logger.i("responseMsg",""+responseMsg);
				// The two checks are independent, so a code that matches neither leaves the device
				// and the gateway URL untouched.
				if(responseCode==ServerConstant.ResponseCodes.CLIENT_LOG){
					JSONArray devicesJArr = json.getJSONArray("successDevices");
					// Only the first device is read, and an empty array throws a JSONException
					// that is caught below, so the device is left unchanged.
					JSONObject jDObj = devicesJArr.getJSONObject(0);
					parseClientLogJson(jDObj);
				}
				if(responseCode==ServerConstant.ResponseCodes.DEVICE_EXPIRED){
					paymntGatwyUrl = json.getString("paymentGwUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

/*
 * parser the client log json
 */
	private void parseClientLogJson(JSONObject jDObj) {
		try {
			// Both values are read before either setter runs, so a reply missing actionPending
			// leaves the device's old id and flag in place.
			deviceId =  jDObj.getString("deviceId");
			actionPending = jDObj.getString("actionPending");
			// Any letter case of "true" sets the flag: "TRUE" gives true, while "yes" gives false.
			device.setActionPending(actionPending.equalsIgnoreCase("true")? true : false);
			device.setDeviceID(deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * device request packet
	 */
	@Override
	public String getJson(){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			SharedPrefDB prefDB = new SharedPrefDB(context);
			jsonObject.put("token", prefDB.getGCMDeviceRegId());
			jsonObject.put("email", prefDB.getEmailId());
			jsonObject.put("password", prefDB.getPassword());
			Logger.i("TAG", "**DEVICE CONTROL STATUS CLIENTLOGPARSER---> "+device.isDeviceControlStatus());
			// The operation sent is the opposite of the current control status, so true sends
			// "OFF" and false sends "ON", and the entry always carries the fixed id "D1".
			jsonObject.put("devices", getDeviceArray("D1", (device.isDeviceControlStatus() ? "OFF" : "ON"), device.getDeviceID(), device.getDeviceName(), device.getDeviceMSISDN()));
			jsonObject.put("msisdn","");
			jsonObject.put("deviceMsisdn", device.getDeviceMSISDN());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the payload holds the password, so it is not logged
		Logger.e(TAG, "Client log request created");
		return jsonObject.toString();
	}
	/*
	 * device array add in json
	 */
	private JSONArray getDeviceArray(String deviceComId, String deviceOperation, String deviceID,String deviceName, String deviceMsisdn) throws JSONException {
		JSONArray list = new JSONArray();

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("deviceComId", deviceComId);
		jsonObj.put("deviceOperation", deviceOperation);
		jsonObj.put("deviceName", deviceName);
		jsonObj.put("deviceMsisdn", deviceMsisdn);
		jsonObj.put("deviceId", deviceID);

		list.put(jsonObj);

		return list;
	}

	public Long getResponceCode() {
		return responseCode;
		
	}
	public String getResponceMsg() {
		if(responseMsg==null){
			responseMsg = "Unable to connect with service, please try again later.";
		}
		return responseMsg;
	}
	public Device getDeviceClient() {
		return device;
	}
}
