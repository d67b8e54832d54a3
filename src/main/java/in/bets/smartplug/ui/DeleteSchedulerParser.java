/*
 * Posts a request to delete one schedule and parses the server's reply into a response code, a
 * message, an optional payment gateway URL, a schedule status flag and a list of
 * DeviceSchedulerData. Callers construct it with the URL, context, scheduler id and device id,
 * call getDataPost, and then read the getters. Only a reply whose code equals
 * DeviceDeleteSchedulerResponse and which carries schedulerData changes the local SmartPlugDB. In
 * that case the device's stored schedules are replaced with the ones returned. If no message was
 * ever set, getResponseMsg falls back to a generic connection message.
 */
package in.bets.smartplug.ui;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSchedulerParser extends ServerRequest {
	
	/**
	 * Stays 0 when the request fails or the reply has no readable responseCode, because getLong
	 * throwing skips every later assignment.
	 */
	private long responseCode;
	/**
	 * responseMsg comes either from an exception handler below or from the server's
	 * responseMessage; paymentGatewayUrl is only filled for DEVICE_EXPIRED.
	 */
	private String responseMsg,paymentGatewayUrl;
	private ArrayList<DeviceSchedulerData> schedulerdata;
	/**
	 * Holds only the last entry parsed from schedulerData, not the whole list; it is null if the
	 * array was empty or absent.
	 */
	private DeviceSchedulerData deviceSchedulerData;
	/**
	 * Only set for DeviceDeleteSchedulerResponse replies, otherwise false.
	 */
	private boolean isDeviceScheduleStatus;
	String urlScheduleserver;
	Context context;
	int schedulerId;
	/**
	 * Keys the SmartPlugDB rows that are replaced after a successful parse; getJson does not send
	 * it.
	 */
	private String deviceId;
	
	public DeviceSchedulerData getDeviceSchedulerData() {
		return deviceSchedulerData;
	}
	
	public DeleteSchedulerParser(String urlScheduleserver, Context context,int schedulerId,String deviceId) {
		this.urlScheduleserver=urlScheduleserver;
		this.context=context;
		this.schedulerId=schedulerId;
		this.deviceId=deviceId;
	}

	/**
	 * A failed request leaves json null, so parsing is skipped and only responseMsg changes;
	 * TimeoutException gets its own wording, every other failure shares the connection message.
	 */
	public void getDataPost()  {
		JSONObject json = null;
		try {
			json = requestToServer(context, urlScheduleserver, HttpMethodEnum.POST);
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
		}
		
		  catch (Exception e) {
			  responseMsg = "Unable to connect with service, please try again later.";
			e.printStackTrace();
		}
		
		Logger.i("DATA","---json- save device ---/" + json);
		
		if (json != null) {
				try {
					responseCode = json.getLong("responseCode");
					responseMsg = json.getString("responseMessage");
					
					if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
						
					}
					
					else if (ServerConstant.ResponseCodes.MSIDN_AND_DEVICE_ADDED.compareTo(responseCode) == 0) {
						
					}
					
					// A separate if, not part of the else-if chain above, so it is checked for
					// every code.
					if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
						paymentGatewayUrl = json.getString("paymentGwUrl");
					}
					
					if (ServerConstant.ResponseCodes.DeviceDeleteSchedulerResponse.compareTo(responseCode) == 0) {
						
						
						isDeviceScheduleStatus=json.getBoolean("isDeviceScheduleStatus");
						
						// A new list each call; it stays null for other response codes, so
						// getSchedulerdata returns null then, and it is empty when schedulerData
						// is missing.
						schedulerdata=new ArrayList<DeviceSchedulerData>();
		            	
		          if(json.has("schedulerData")){
	           
		            	
		            	JSONArray schedulerArray =json.getJSONArray("schedulerData");
		          // Every element needs all nine keys; one missing key throws JSONException, ends
		          // the loop before the database step, and leaves the earlier entries in
		          // schedulerdata while the stored rows stay untouched.
		          for(int i=0;i<schedulerArray.length();i++){
		        	    deviceSchedulerData= new DeviceSchedulerData();
						JSONObject schedulerObj = schedulerArray.getJSONObject(i);
						String deviceOnTimee=schedulerObj.getString("deviceOnTime");
						deviceSchedulerData.setDeviceOnTime(deviceOnTimee);
						
						String deviceOffTimee=schedulerObj.getString("deviceOffTime");
						deviceSchedulerData.setDeviceOffTime(deviceOffTimee);
						
						String devicePeriod=schedulerObj.getString("devicePeriod");
						deviceSchedulerData.setDevicePeriod(devicePeriod);						
						String deviceScheduledByEmailID=schedulerObj.getString("deviceScheduleByEmail");
						deviceSchedulerData.setDeviceScheduleByEmail(deviceScheduledByEmailID);
						
						// Read as a string and compared case-insensitively, unlike the getBoolean
						// reads below: "TRUE" gives true, "yes" gives false.
						boolean deviceScheduleeStatus=schedulerObj.getString("deviceScheduleStatus").equalsIgnoreCase("true");
						deviceSchedulerData.setDeviceScheduleStatus(deviceScheduleeStatus);
						
						String deviceScheduledByID=schedulerObj.getString("deviceScheduleById");
						deviceSchedulerData.setDeviceScheduleById(deviceScheduledByID);
						
						boolean deviceOnAction=schedulerObj.getBoolean("deviceOnAction");
						deviceSchedulerData.setDeviceOnAction(deviceOnAction);
						
						boolean deviceOffAction=schedulerObj.getBoolean("deviceOffAction");
						deviceSchedulerData.setDeviceOffAction(deviceOffAction);
						
						// This local shadows the field, so the id that getJson sends is not
						// changed.
						int schedulerId=schedulerObj.getInt("schedulerId");
						deviceSchedulerData.setSchedulerId(schedulerId);
						
						
						schedulerdata.add(deviceSchedulerData);
						
						
		          	}
		          	// replace the stored schedules of this device with the ones returned
		          	SmartPlugDB smartPlugDB = new SmartPlugDB(context);
		          	// Runs only after the whole array parsed. An empty array deletes all of the
		          	// device's rows and inserts none.
		          	smartPlugDB.deleteScheduler(deviceId);
					for(int i=0;i<schedulerdata.size();i++){
						
						
			            // A result above 0 is only logged; a failed insert is not reported to the
			            // caller.
			            long y = smartPlugDB.addSchedulerData(deviceId,schedulerdata.get(i));
			            
			            if (y > 0) {
			                try {
			                	Logger.e("DELETE Scheduler Parser", "device scheduler successfully entered into DB for device id " + deviceId + " y = ." + y);
							} catch (Exception e) {
								e.printStackTrace();
							}
			            }
			        }
		          
		          }
		          else{
		          	schedulerdata.size();
		          }
		          
		          
		          
					}
		        	
				
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		
		System.out.println("---responseCode---/" + responseCode);
		System.out.println("---responseMsg---/" + responseMsg);
	}
	
	/**
	 * Autoboxes the primitive field, so the result is never null.
	 */
	public Long getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(Long responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getResponseMsg() {
		// Stores the fallback, so later calls return the same text.
		if(responseMsg == null) {
			responseMsg = "Unable to connect with service, please try again later.";
		}
		return responseMsg;
	}
	
	public String getPaymentGatewayUrl() {
		return paymentGatewayUrl;
	}
	public ArrayList<DeviceSchedulerData> getSchedulerdata() {
		return schedulerdata;
	}

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			SharedPrefDB pref = new SharedPrefDB(context);
			jsonObject.put("email", pref.getEmailId());
			jsonObject.put("password", pref.getPassword());
			jsonObject.put("os", "Android");			
			jsonObject.put("schedulerId", schedulerId);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// escaped slashes ("\/") are sent as plain "/"; the values keep their slashes
		return jsonObject.toString().contains("/") ? jsonObject.toString().replace("\\/", "/") : jsonObject.toString();
	}
	public boolean getIsDeviceScheduleStatus() {
		return isDeviceScheduleStatus;
	}
}
