/*
 * Holds the client-side state of one plug device: flags and settings, its users, its schedules and
 * a DeviceMonitor. Apart from getImageUrl, clone and toString, each member only stores or returns
 * one field, so the class keeps no rule between fields and callers set each one themselves. Text
 * fields and lists start empty, so a fresh instance can be read before any data is put into it.
 * getImageUrl combines the device ID with caller credentials to build a download address. clone
 * makes a field-by-field copy that still shares the original's lists and monitor.
 */
package in.bets.smartplug.ui.model;

import in.bets.smartplug.model.DeviceMonitor;
import in.bets.smartplug.ui.constants.ServerConstant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class is Serializable, a Device is written out together with its lists and its
 * DeviceMonitor. Every object held in these fields must itself be serializable, or writing fails
 * with NotSerializableException.
 */
public class Device implements Cloneable, Serializable {
    /**
     * Boolean fields with no initializer start false, the Java default, until a setter changes
     * them.
     */
    private boolean deviceControlStatus;
    private boolean deviceNotifyStatus;
    private boolean deviceIsAuthenticated;

    private boolean deviceIsDormant;
    private boolean deviceIsMute;
    private boolean deviceIsMaster;
    private boolean deviceResetIP;

    /**
     * Text fields start as empty strings rather than null, so callers can concatenate or compare
     * them before real values arrive. Only a setter given null makes them null.
     */
    private String deviceConnectionType = "";
    private String deviceCostPerUnit = "";
    private String deviceCurrency = "";
    private String deviceAvgUsage = "";
    private String deviceID = "";
    private String deviceImagePath = "";
    private String deviceMSISDN = "";
    private String deviceName = "";
    private String deviceBrand = "";
    private String deviceUSSD = "";
    private boolean isDeviceScheduleStatus;
    private String deviceWATT = "";
    private String deviceImageName = "";
    private String deviceEmergencyContact1 = "";
    private String deviceEmergencyContact2 = "";
    private String deviceMotionSensorInitiator = "";
    private boolean deviceMotionSensorState;
    private String deviceSchedulePeriod = "";
    private boolean isExpand = false;
    private String deviceCountryCodeOne = "";
    private String deviceCountryCodeTwo = "";
    private boolean isActionPending = false;
    /**
     * Stored under this name, but read and written only through isDeviceNewUserForbid and
     * setDeviceNewUserForbid. toString prints it as deviceIsForbid.
     */
    private boolean deviceIsForbid = false;
    private boolean deviceDefaultState = false;
    /**
     * This is the only flag that starts true: a new Device counts as having its image uploaded
     * until setDeviceImageUploaded(false) is called.
     */
    private boolean isDeviceImageUploaded = true;
    private boolean isDeviceImageChanged = false;
    /**
     * Unlike the other text fields, the serial number and expiry date have no initializer and stay
     * null until set.
     */
    private String deviceSerialNo;
    private String expiryDate;
    /**
     * Lists start empty and non-null. Setters replace the list object rather than copying into it,
     * and getters return that same object, so any change a caller makes to a returned list changes
     * this device.
     */
    private ArrayList<DeviceUser> deviceUsers = new ArrayList<>();
    private ArrayList<String> devicePendingUsers = new ArrayList<>();
    private ArrayList<DeviceSchedulerData> schedulerData = new ArrayList<>();
    /**
     * Each device gets its own DeviceMonitor at construction; setDeviceMonitor replaces it with
     * another object.
     */
    private DeviceMonitor deviceMonitor = new DeviceMonitor();

    private boolean motionSensorStatePending;
    private boolean deviceImageUpdated=false;

    public boolean isMotionSensorStatePending() {
        return motionSensorStatePending;
    }

    public void setMotionSensorStatePending(boolean motionSensorStatePending) {
        this.motionSensorStatePending = motionSensorStatePending;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public boolean isDeviceResetIP() {
        return deviceResetIP;
    }

    public void setDeviceResetIP(boolean deviceResetIP) {
        this.deviceResetIP = deviceResetIP;
    }

    public boolean isDeviceImageUpdated() {
        return deviceImageUpdated;
    }

    public void setDeviceImageUpdated(boolean deviceImageUpdated) {
        this.deviceImageUpdated = deviceImageUpdated;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getImageUrl(String email, String password) {
        return ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user=" + email + "&password=" + password + "&deviceId=" + this.getDeviceID();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isDeviceNotifyStatus() {
        return deviceNotifyStatus;
    }

    public void setDeviceNotifyStatus(boolean deviceNotifyStatus) {
        this.deviceNotifyStatus = deviceNotifyStatus;
    }

    public String getDeviceConnectionType() {
        return deviceConnectionType;
    }

    public void setDeviceConnectionType(String deviceConnectionType) {
        this.deviceConnectionType = deviceConnectionType;
    }

    public String getDeviceCostPerUnit() {
        return deviceCostPerUnit;
    }

    public void setDeviceCostPerUnit(String deviceCostPerUnit) {
        this.deviceCostPerUnit = deviceCostPerUnit;
    }

    public String getDeviceCurrency() {
        return deviceCurrency;
    }

    public void setDeviceCurrency(String deviceCurrency) {
        this.deviceCurrency = deviceCurrency;
    }

    public String getDeviceAvgUsage() {
        return deviceAvgUsage;
    }

    public void setDeviceAvgUsage(String deviceAvgUsage) {
        this.deviceAvgUsage = deviceAvgUsage;
    }

    public boolean isDeviceControlStatus() {
        return deviceControlStatus;
    }

    public void setDeviceControlStatus(boolean deviceControlStatus) {
        this.deviceControlStatus = deviceControlStatus;
    }

    public void setDeviceIsAuthenticated(boolean deviceIsAuthenticated){
        this.deviceIsAuthenticated = deviceIsAuthenticated;
    }

    public boolean isDeviceIsAuthenticated(){return deviceIsAuthenticated;}

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceImagePath() {
        return deviceImagePath;
    }

    public void setDeviceImagePath(String deviceImagePath) {
        this.deviceImagePath = deviceImagePath;
    }

    public String getDeviceMSISDN() {
        return deviceMSISDN;
    }

    public void setDeviceMSISDN(String deviceMSISDN) {
        this.deviceMSISDN = deviceMSISDN;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public boolean isDeviceScheduleStatus() {
        return isDeviceScheduleStatus;
    }

    /**
     * The field behind this pair is named isDeviceScheduleStatus. It is separate from the
     * deviceScheduleStatus flag inside each DeviceSchedulerData entry.
     */
    public void setDeviceScheduleStatus(boolean deviceScheduleStatus) {
        isDeviceScheduleStatus = deviceScheduleStatus;
    }

    public String getDeviceUSSD() {
        return deviceUSSD;
    }

    public void setDeviceUSSD(String deviceUSSD) {
        this.deviceUSSD = deviceUSSD;
    }

    public String getDeviceWATT() {
        return deviceWATT;
    }

    public ArrayList<DeviceUser> getDeviceUsersList() {
        return deviceUsers;
    }

    /**
     * Passing null here makes later calls to getDeviceUsersList return null, because nothing
     * replaces it with an empty list.
     */
    public void setDeviceUsersList(ArrayList<DeviceUser> deviceUsers) {
        this.deviceUsers = deviceUsers;
    }

   /**
    * The ArrayList passed in becomes the device's own list and is shared with the caller, as with
    * the user list. toString does not print it.
    */
   public void setDeviceSchedulerData(ArrayList<DeviceSchedulerData> schedulerData) {
        this.schedulerData = schedulerData;
    }

    public ArrayList<DeviceSchedulerData> getDeviceSchedulerData() {
        return schedulerData;
    }

    public void setDeviceWATT(String deviceWATT) {
        this.deviceWATT = deviceWATT;
    }

    public String getDeviceEmergencyContact1() {
        return deviceEmergencyContact1;
    }

    public void setDeviceEmergencyContact1(String deviceEmergencyContact1) {
        this.deviceEmergencyContact1 = deviceEmergencyContact1;
    }

    public String getDeviceEmergencyContact2() {
        return deviceEmergencyContact2;
    }

    public void setDeviceEmergencyContact2(String deviceEmergencyContact2) {
        this.deviceEmergencyContact2 = deviceEmergencyContact2;
    }

    public boolean isDeviceIsDormant() {
        return deviceIsDormant;
    }

    public void setDeviceIsDormant(boolean deviceIsDormant) {
        this.deviceIsDormant = deviceIsDormant;
    }

    public boolean isDeviceIsMute() {
        return deviceIsMute;
    }

    public void setDeviceIsMute(boolean deviceIsMute) {
        this.deviceIsMute = deviceIsMute;
    }

    public boolean isDeviceDefaultState() {
        return deviceDefaultState;
    }

    public void setDeviceDefaultState(boolean deviceDefaultState) {
        this.deviceDefaultState = deviceDefaultState;
    }

    public boolean isDeviceIsMaster() {
        return deviceIsMaster;
    }

    public void setDeviceIsMaster(boolean deviceIsMaster) {
        this.deviceIsMaster = deviceIsMaster;
    }

    public String getDeviceMotionSensorInitiator() {
        return deviceMotionSensorInitiator;
    }

    public void setDeviceMotionSensorInitiator(String deviceMotionSensorInitiator) {
        this.deviceMotionSensorInitiator = deviceMotionSensorInitiator;
    }

    public boolean isDeviceMotionSensorState() {
        return deviceMotionSensorState;
    }

    public void setDeviceMotionSensorState(boolean deviceMotionSensorState) {
        this.deviceMotionSensorState = deviceMotionSensorState;
    }

    public String getDeviceSchedulePeriod() {
        return deviceSchedulePeriod;
    }

    public void setDeviceSchedulePeriod(String deviceSchedulePeriod) {
        this.deviceSchedulePeriod = deviceSchedulePeriod;
    }

    public String getDeviceCountryCodeOne() {
        return deviceCountryCodeOne;
    }

    public void setDeviceCountryCodeOne(String deviceCountryCodeOne) {
        this.deviceCountryCodeOne = deviceCountryCodeOne;
    }

    public String getDeviceCountryCodeTwo() {
        return deviceCountryCodeTwo;
    }

    public void setDeviceCountryCodeTwo(String deviceCountryCodeTwo) {
        this.deviceCountryCodeTwo = deviceCountryCodeTwo;
    }

    public boolean isActionPending() {
        return isActionPending;
    }

    public void setActionPending(boolean actionPending) {
        isActionPending = actionPending;
    }

    /**
     * Pending users are held only as plain strings, separate from the DeviceUser objects, which
     * carry their own pending flag. This class does not keep the two in step.
     */
    public ArrayList<String> getDevicePendingUsers() {
        return devicePendingUsers;
    }

    public void setDevicePendingUsers(ArrayList<String> devicePendingUsers) {
        this.devicePendingUsers = devicePendingUsers;
    }

    public boolean isDeviceNewUserForbid() {
        return deviceIsForbid;
    }

    public void setDeviceNewUserForbid(boolean deviceNewUserForbid) {
        this.deviceIsForbid = deviceNewUserForbid;
    }

    public boolean isDeviceImageUploaded() {
        return isDeviceImageUploaded;
    }

    public void setDeviceImageUploaded(boolean deviceImageUploaded) {
        isDeviceImageUploaded = deviceImageUploaded;
    }

    public DeviceMonitor getDeviceMonitor() {
        return deviceMonitor;
    }

    public void setDeviceMonitor(DeviceMonitor deviceMonitor) {
        this.deviceMonitor = deviceMonitor;
    }

    public String getDeviceImageName() {
        return deviceImageName;
    }

    public void setDeviceImageName(String deviceImageName) {
        this.deviceImageName = deviceImageName;
    }

    public boolean isDeviceImageChanged() {
        return isDeviceImageChanged;
    }

    public void setDeviceImageChanged(boolean deviceImageChanged) {
        isDeviceImageChanged = deviceImageChanged;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceNotifyStatus=" + deviceNotifyStatus +
                ", deviceImageUpdated='" + deviceImageUpdated +'\''+
                ", deviceConnectionType='" + deviceConnectionType + '\'' +
                ", deviceCostPerUnit='" + deviceCostPerUnit + '\'' +
                ", deviceCurrency='" + deviceCurrency + '\'' +
                ", deviceAvgUsage='" + deviceAvgUsage + '\'' +
                ", deviceControlStatus=" + deviceControlStatus +
                ", deviceID='" + deviceID + '\'' +
                ", deviceImagePath='" + deviceImagePath + '\'' +
                ", deviceMSISDN='" + deviceMSISDN + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", deviceScheduleStatus=" + isDeviceScheduleStatus +
                ", deviceUSSD='" + deviceUSSD + '\'' +
                ", deviceWATT='" + deviceWATT + '\'' +
                ", deviceImageName='" + deviceImageName + '\'' +
                ", deviceResetIP=" + deviceResetIP +
                ", deviceEmergencyContact1='" + deviceEmergencyContact1 + '\'' +
                ", deviceEmergencyContact2='" + deviceEmergencyContact2 + '\'' +
                ", deviceIsAuthenticated=" + deviceIsAuthenticated +
                ", deviceIsDormant=" + deviceIsDormant +
                ", deviceIsMute=" + deviceIsMute +
                ", deviceIsMaster=" + deviceIsMaster +
                ", deviceMotionSensorInitiator='" + deviceMotionSensorInitiator + '\'' +
                ", deviceMotionSensorState=" + deviceMotionSensorState +

                ", isExpand=" + isExpand +
                ", deviceCountryCodeOne='" + deviceCountryCodeOne + '\'' +
                ", deviceCountryCodeTwo='" + deviceCountryCodeTwo + '\'' +
                ", isActionPending=" + isActionPending +
                ", deviceIsForbid=" + deviceIsForbid +
                ", deviceDefaultState=" + deviceDefaultState +
                ", isDeviceImageUploaded=" + isDeviceImageUploaded +
                ", isDeviceImageChanged=" + isDeviceImageChanged +
                ", deviceUsers=" + deviceUsers +
                ", devicePendingUsers=" + devicePendingUsers +
                ", deviceMonitor=" + deviceMonitor +
                '}';

    }

    /**
     * The expiry date is held as plain text exactly as set; nothing here parses or checks it, and
     * it is null until set.
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;

    }
}
