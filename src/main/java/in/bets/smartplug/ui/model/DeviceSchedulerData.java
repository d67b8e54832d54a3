/*
 * Holds one schedule entry for a device: on and off times, a period, whether the entry is active,
 * who set it, whether the on and off actions apply, and a numeric scheduler ID. Values are kept
 * exactly as given; nothing checks the times or ties the fields together.
 */
package in.bets.smartplug.ui.model;

import java.io.Serializable;

public class DeviceSchedulerData implements Serializable {
    /**
     * These fields have package access, so other classes in this package can read or change them
     * without going through the accessors.
     */
    String deviceOnTime;
    String deviceOffTime;
    String devicePeriod;
    boolean deviceScheduleStatus;
    String deviceScheduleById;
    String deviceScheduleByEmail;
    boolean deviceOnAction;
    boolean deviceOffAction;
    /**
     * With the no-argument constructor this stays 0, the booleans stay false and the text fields
     * stay null until they are set.
     */
    int schedulerId;

    public String getDeviceOnTime() {
        return deviceOnTime;
    }

    public void setDeviceOnTime(String deviceOnTime) {
        this.deviceOnTime = deviceOnTime;
    }

    public String getDeviceOffTime() {
        return deviceOffTime;
    }

    public void setDeviceOffTime(String deviceOffTime) {
        this.deviceOffTime = deviceOffTime;
    }

    public String getDevicePeriod() {
        return devicePeriod;
    }

    public void setDevicePeriod(String devicePeriod) {
        this.devicePeriod = devicePeriod;
    }

    public boolean isDeviceScheduleStatus() {
        return deviceScheduleStatus;
    }

    public void setDeviceScheduleStatus(boolean deviceScheduleStatus) {
        this.deviceScheduleStatus = deviceScheduleStatus;
    }

    public String getDeviceScheduleByEmail() {
        return deviceScheduleByEmail;
    }

    public void setDeviceScheduleByEmail(String deviceScheduleByEmail) {
        this.deviceScheduleByEmail = deviceScheduleByEmail;
    }

    public String getDeviceScheduleById() {
        return deviceScheduleById;
    }

    public void setDeviceScheduleById(String deviceScheduleById) {
        this.deviceScheduleById = deviceScheduleById;
    }

    public boolean isDeviceOnAction() {
        return deviceOnAction;
    }

    public void setDeviceOnAction(boolean deviceOnAction) {
        this.deviceOnAction = deviceOnAction;
    }

    public boolean isDeviceOffAction() {
        return deviceOffAction;
    }

    public void setDeviceOffAction(boolean deviceOffAction) {
        this.deviceOffAction = deviceOffAction;
    }

    public int getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(int schedulerId) {
        this.schedulerId = schedulerId;
    }

    /**
     * Arguments follow field order: the by-ID value comes before the by-email value, and the two
     * action flags come just before the ID. Swapping two adjacent strings or booleans still
     * compiles but stores each value in the wrong field.
     */
    public DeviceSchedulerData(String deviceOnTime, String deviceOffTime, String devicePeriod, boolean deviceScheduleStatus,String deviceScheduleById, String deviceScheduleByEmail,boolean deviceOnAction,boolean deviceOffAction,int schedulerId){
        this.deviceOnTime = deviceOnTime;
        this.deviceOffTime = deviceOffTime;
        this.devicePeriod = devicePeriod;
        this.deviceScheduleStatus = deviceScheduleStatus;
        this.deviceScheduleById = deviceScheduleById;
        this.deviceScheduleByEmail = deviceScheduleByEmail;
        this.deviceOnAction = deviceOnAction;
        this.deviceOffAction = deviceOffAction;
        this.schedulerId = schedulerId;
    }
    public DeviceSchedulerData(){

    }

}
