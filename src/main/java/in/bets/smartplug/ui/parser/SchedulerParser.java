/*
 * Sends one device schedule to the server and reads back the schedule list it returns. The
 * constructor captures the URL, device, on/off times, a repeat description and whether an existing
 * schedule is being updated. getDataPost then posts the request, and getJson with getDeviceArray
 * builds the body from stored credentials plus those values. After getDataPost returns, the
 * getters expose the response code and message, a payment URL for expired devices, and the parsed
 * scheduler entries. Before getDataPost has run, responseCode is -1 and the other results are null
 * or false.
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

public class SchedulerParser extends ServerRequest{

	private static final String TAG = "SchedulerParser";
	 /**
	  * Holds the last entry built in the parsing loop, so with several entries it is the final
	  * one; the full set lives in schedulerdata.
	  */
	 DeviceSchedulerData deviceSchedulerData;
   /**
    * Created only when the response code matches DeviceSchedulerResponse and stays null otherwise,
    * so callers must check for null.
    */
   ArrayList<DeviceSchedulerData> schedulerdata;

	boolean isDeviceScheduleStatus;
	private String url;
	private String paymentGatewayUrl;
	private String responseMsg;
	/**
	 * -1 means no response code was read, for example when the request failed or the reply lacked
	 * responseCode.
	 */
	private long responseCode = -1;
	private Device device;
	boolean update;
	private String deviceOnTime,deviceOffTime;
	private Context context;
	private JSONObject objScheduledFor;
	/**
	 * Sent to the server only when update is true, to identify which existing schedule the request
	 * replaces.
	 */
	private final int schedulerId;
	private String devicePeriod;

	/**
	 * objScheduledFor must be non-null, because getDeviceArray reads its repeat flag every time
	 * the request body is built.
	 */
	public SchedulerParser(String url,Device device, String onTime, String offTime,Context context, int schedulerId, boolean update, JSONObject objScheduledFor) {
		this.deviceOffTime = offTime;
		this.update=update;
		this.schedulerId=schedulerId;
		this.deviceOnTime = onTime;
		this.url = url;
		Logger.i(TAG, "Scheduler URL " + this.url);
		this.device = device;
		this.context = context;
		this.objScheduledFor=objScheduledFor;
	}
	/**
	 * @return the deviceSchedulerData
	 */
	public DeviceSchedulerData getDeviceSchedulerData() {
		return deviceSchedulerData;
	}
	/**
	 * @return the isDeviceScheduleStatus
	 */
	public boolean getIsDeviceScheduleStatus() {
		return isDeviceScheduleStatus;
	}
	/**
	 * @return the schedulerdata
	 */
	public  ArrayList<DeviceSchedulerData> getSchedulerdata() {
		return schedulerdata;
	}
	/**
	 * @return the paymentGatewayUrl
	 */
	public String getPaymentGatewayUrl() {
		return paymentGatewayUrl;
	}
	public  void getDataPost() {
		JSONObject json = null;
		try {
			// Each failure leaves json null and stores a user-facing message, with its own wording
			// for a timeout; parsing below is then skipped and responseCode stays -1.
			json = requestToServer(context,url, HttpMethodEnum.POST); 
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
		}  catch (Exception e) {
			responseMsg = "Unable to connect with service, please try again later.";	
			e.printStackTrace();	
		} 	

		
		Logger.i("DATA", "---json- save device ---/" + json);
		
		if (json != null) {
			try {
				// Code and message are read first, so they are kept even if a later field such as
				// paymentGwUrl or schedulerData is missing and throws.
				responseCode = json.getLong("responseCode");
				responseMsg = json.getString("responseMessage");  
				if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode)==0) {
					if (ServerConstant.ResponseCodes.MSIDN_AND_DEVICE_ADDED.compareTo(responseCode)==0) {
						
					}  
				}
				
				if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode)==0) {
					// Only an expired-device reply sets the payment URL; for other codes
					// paymentGatewayUrl keeps its earlier value, which is null on the first call.
					paymentGatewayUrl = json.getString("paymentGwUrl");
						
				}
				if (ServerConstant.ResponseCodes.DeviceSchedulerResponse.compareTo(responseCode)==0) {
					isDeviceScheduleStatus = json.getBoolean("isDeviceScheduleStatus");
					JSONArray schedulerArray = json.getJSONArray("schedulerData");
					// A fresh list is made on each call and filled in the order of the server
					// array; an empty array gives an empty list rather than null.
					schedulerdata = new ArrayList<DeviceSchedulerData>();

					for(int i=0; i< schedulerArray.length(); i++) {
						JSONObject schedulerObj = schedulerArray.getJSONObject(i);

						deviceSchedulerData = new DeviceSchedulerData();
						String deviceOnTimee = schedulerObj.getString("deviceOnTime");
						deviceSchedulerData.setDeviceOnTime(deviceOnTimee);
						
						String deviceOffTimee = schedulerObj.getString("deviceOffTime");
						deviceSchedulerData.setDeviceOffTime(deviceOffTimee);
						
						String devicePeriod = schedulerObj.getString("devicePeriod");
						deviceSchedulerData.setDevicePeriod(devicePeriod);
						
						String deviceScheduledByEmailID = schedulerObj.getString("deviceScheduleByEmail");
						deviceSchedulerData.setDeviceScheduleByEmail(deviceScheduledByEmailID);
						
						// This flag is read as text: "true" in any letter case gives true, and any
						// other text, such as "yes", gives false.
						boolean deviceScheduleStatus = schedulerObj.getString("deviceScheduleStatus").equalsIgnoreCase("true");
						deviceSchedulerData.setDeviceScheduleStatus(deviceScheduleStatus);
						
						String deviceScheduledByID = schedulerObj.getString("deviceScheduleById");
						deviceSchedulerData.setDeviceScheduleById(deviceScheduledByID);
						
						// These flags use getBoolean, which throws on a value that is neither a
						// boolean nor the text true or false. The exception leaves the loop, so
						// schedulerdata keeps only the entries completed before the bad one.
						boolean deviceOnAction = schedulerObj.getBoolean("deviceOnAction");
						deviceSchedulerData.setDeviceOnAction(deviceOnAction);
						
						boolean deviceOffAction = schedulerObj.getBoolean("deviceOffAction");
						deviceSchedulerData.setDeviceOffAction(deviceOffAction);
						
						// This local schedulerId shadows the final field, so the parsed value goes
						// only into the entry and never into the id sent on updates.
						int schedulerId = schedulerObj.getInt("schedulerId");
						deviceSchedulerData.setSchedulerId(schedulerId);
						schedulerdata.add(deviceSchedulerData);
					}
				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("---responseCode---/" + responseCode);
		System.out.println("---responseMsg---/" + responseMsg);
	}
	
	public Long getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Long responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		// Fills in the generic connection message when nothing set one, for example when no reply
		// text arrived; the default is stored, so later calls return the same string.
		if (responseMsg == null) {
			responseMsg = "Unable to connect with service, please try again later.";
		}
		return responseMsg;
	}
	
	/**
	 * @return the device
	 */
	public Device getDevice() {
		return device;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Credentials and push token are read from shared preferences each time the body is
			// built, so they reflect what is stored when the request is sent.
			SharedPrefDB pref = new SharedPrefDB(context);   
			jsonObject.put("email", pref.getEmailId());

			jsonObject.put("password", pref.getPassword());

			jsonObject.put("os","Android");

			jsonObject.put("token",pref.getGCMDeviceRegId());

			// The body always carries a one-element schedulerData array built by getDeviceArray.
			jsonObject.put("deviceId", device.getDeviceID());
			jsonObject.put("schedulerData", getDeviceArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// escaped slashes ("\/") are sent as plain "/"; the values keep their slashes
		String requestBody;
		if (jsonObject.toString().contains("/"))
			requestBody=jsonObject.toString().replace("\\/","/");

		else	
			requestBody=jsonObject.toString();

		Logger.e(TAG, "setForRepeat request built");
		return requestBody;
	}

	private JSONArray getDeviceArray() throws JSONException {
		JSONArray list = new JSONArray();
		// For example, the on and off times plus, for an update, schedulerId make up one object;
		// with repeat true, the whole objScheduledFor object is nested under devicePeriod.
		JSONObject deviceJson = new JSONObject();  	  		  
		deviceJson.put("deviceOffTime", deviceOffTime);
		deviceJson.put("deviceOnTime", deviceOnTime);
		// optBoolean gives false when repeat is missing or not a boolean, and devicePeriod is then
		// left out entirely.
		boolean repeat=objScheduledFor.optBoolean("repeat");

		if(repeat)
		{
			deviceJson.put("devicePeriod", objScheduledFor);
		}


		// New schedules leave out schedulerId; updates send the id passed to the constructor.
		if(update)
			deviceJson.put("schedulerId", schedulerId);

		list.put(deviceJson);
		return list;
	}
}
