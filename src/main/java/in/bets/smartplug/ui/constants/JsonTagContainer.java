/*
 * Lists the key strings for JSON data. As an interface it holds only constants; every field is
 * implicitly public static final, so entries written without modifiers behave the same as the
 * rest. Many entries are aliases: different names hold the same key text, such as DEVICE_ID and
 * DEVICEID both holding deviceId, so code using either name reads or writes the same JSON field.
 * Changing one alias's value without the others would make them refer to different fields.
 */
package in.bets.smartplug.ui.constants;

/**
 * Interface containing all Json tags used in the project.
 *
 */
public interface JsonTagContainer {


    /**
     * Emergency numbers one and two pair with the country code keys emergencyCcOne and
     * emergencyCcTwo a few lines down, giving separate fields for a number and its code.
     */
    public static final String DEVICES_EMERGENCY_NO1 = "emergencyNumberOne";
    public static final String DEVICES_EMERGENCY_NO2 = "emergencyNumberTwo";
    public static final String DEVICES = "devices";

    public static final String DEVICES_EMERGENCY_COUNTRY_CODE_1 = "emergencyCcOne";
    public static final String DEVICES_EMERGENCY_COUNTRY_CODE_2 = "emergencyCcTwo";
    /**
     * The on, off and period keys here are repeated under other names further down;
     * DEVICES_ON_TIME, DEVICE_SCHEDULE_ON_TIME and DEVICEONTIME all hold deviceOnTime.
     */
    public static final String DEVICES_ON_TIME = "deviceOnTime";
    public static final String DEVICES_OFF_TIME = "deviceOffTime";
    public static final String DEVICES_PERIOD = "devicePeriod";

    public static final String BRAND_ID = "brandId";
    public static final String DEFAULT_IMAGE_NAME = "defaultImageName";
    /**
     * Only the string value matters as a key: RESPONCE_CODE, RESPONCE_MSG and RESPONCE_TYPE hold
     * responseCode, responseMessage and responseType.
     */
    public static final String RESPONCE_CODE = "responseCode";
    public static final String RESPONCE_MSG = "responseMessage";
    public static final String DEFAULT_IMAGE_PATH = "defaultImagePath";
    public static final String DEVICE_SCHEDULE_PERIOD = "devicePeriod";
    public static final String DEVICE_SCHEDULE_ON_TIME = "deviceOnTime";
    public static final String DEVICE_SCHEDULE_OFF_TIME = "deviceOffTime";
    public static final String DEVICE_SCHEDULE_STATUS = "deviceScheduleStatus";
    /**
     * The schedule-by email and schedule-by id keys are duplicated as DEVICESCHEDULEBYEMAIL and
     * DEVICESCHEDULEBYID below.
     */
    public static final String DEVICE_SCHEDULED_BY_EMAIL = "deviceScheduleByEmail";
    public static final String DEVICE_SCHEDULE_BY_ID = "deviceScheduleById";
    /**
     * Here the field names differ from their values: deviceSchedulerData holds schedulerData, and
     * the on and off action fields hold deviceOnAction and deviceOffAction.
     */
    public static final String deviceSchedulerData = "schedulerData";
    public static final String deviceSchedulerOnAction = "deviceOnAction";
    public static final String deviceSchedulerOffAction = "deviceOffAction";
    public static final String NEW_EMAIL = "newEmail";
    public static final String USER_ID = "userId";
    public static final String TOKEN = "token";
    public static final String DEVICE_ID = "deviceId";
    public static final String PASSWORD = "password";
    public static final String OS = "os";

    public static final String deviceSchedulerId = "schedulerId";
    /**
     * isDeviceScheduleStatus is a separate key from deviceScheduleStatus above; the two are not
     * aliases.
     */
    public static final String IS_DEVICE_SCHEDULE_STATUS = "isDeviceScheduleStatus";
    public static final String NEW_PASSWORD = "newPassword";

    public static final String DEVICESCHEDULEBYID = "deviceScheduleById";
    public static final String DEVICESCHEDULEBYEMAIL = "deviceScheduleByEmail";

    public static final String FAILEDDEVICES = "failedDevices";
    public static final String DEVICE_IS_DORMANT = "deviceIsDormant";
    /**
     * DEVICE_WATT holds devicePower, the same text as DEVICEPOWER further down.
     */
    public static final String DEVICE_WATT = "devicePower";
    public static final String DEVICE_USSD = "deviceUssdBalance";
    public static final String successDevices = "successDevices";
    public static final String DEVICE_NOTIFY_STATUS = "deviceNotifyStatus";
    /**
     * The reset key isDeviceResetIP is defined twice, here and under the name isDeviceResetIP at
     * the end of the interface.
     */
    public static final String DEVICE_RESETIP = "isDeviceResetIP";

    /**
     * These two lack modifiers but are still public static final because they sit in an interface.
     */
    String USER_FEEDBACK = "feedback";
    String USER_EXPERIENCE = "experience";
    public static final String AVG_USAGE = "avgUsage";
    public static final String DEVICE_TYPE = "deviceType";


    public static final String DEVICE_STATUS = "deviceStatus";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DEVICE_IS_MASTER = "deviceIsMaster";
    public static final String DEVICE_USER_BLOCK_STATUS = "deviceUserBlockStatus";
    public static final String DEVICE_USER_DORMANT_STATUS = "deviceUserDormantStatus";
    /**
     * DEVICE_IS_AUTHENTICATED holds deviceAuth, the same text as DEVICEAUTH below, and
     * DEVICE_IMAGE_NAME holds deviceImage.
     */
    public static final String DEVICE_IS_AUTHENTICATED = "deviceAuth";
    public static final String DEVICE_IMAGE_NAME = "deviceImage";

    public static final String DEVICE_SERIAL_NO = "deviceSerialNo";
    public static final String DEVICE_BRANDS = "brands";
    /**
     * DEVICE_BRAND_NAME and BRAND_NAME are aliases for brandName.
     */
    public static final String DEVICE_BRAND_NAME = "brandName";
    public static final String BRAND_NAME = "brandName";
    public static final String DEFAULT_IMAGES = "defaultImages";
    public static final String EMAIL = "email";

    public static final String RESPONCE_TYPE = "responseType";
    public static final String EMAILREGEX = "emailRegex";
    public static final String MSISDN = "msisdn";
    /**
     * USER_NAME holds the plain key name.
     */
    public static final String USER_NAME = "name";
    public static final String TAG_USER = "user";
    public static final String ALERTHEADING = "alertHeading";
    public static final String ALERTMSG = "alertMsg";
    public static final String ALERTTIME = "alertTime";
    public static final String ALERTTYPE = "alertType";
    /**
     * From here to DEVICEID most entries repeat keys defined above under names without
     * underscores; for example DEVICEUSSDBALANCE and DEVICE_USSD both hold deviceUssdBalance.
     */
    public static final String DEVICEACKDATE = "deviceAckDate";
    public static final String DEVICEACKOPERATION = "deviceAckOperation";
    public static final String DEVICEMAP = "deviceMap";
    public static final String DEVICEUSERS = "deviceUsers";
    public static final String AVGUSAGE = "avgUsage";
    public static final String DEVICEAUTH = "deviceAuth";
    public static final String DEVICECOMID = "deviceComId";
    public static final String DEVICEISDORMANT = "deviceIsDormant";
    public static final String DEVICEONTIME = "deviceOnTime";
    public static final String DEVICEOFFTIME = "deviceOffTime";
    public static final String DEVICESTATUS = "deviceStatus";
    public static final String DEVICESCHEDULESTATUS = "deviceScheduleStatus";
    public static final String DEVICEISMASTER = "deviceIsMaster";
    public static final String DEVICEPOWER = "devicePower";
    public static final String DEVICEOPERATION = "deviceOperation";
    public static final String DEVICEUSER = "deviceUser";
    public static final String DEVICEUSSDBALANCE = "deviceUssdBalance";
    public static final String SUCCESSDEVICES = "successDevices";
    /**
     * UNITPRICE and UNIT_PRICE are aliases for unitPrice.
     */
    public static final String UNITPRICE = "unitPrice";
    public static final String BILLING_TYPE = "billingType";
    public static final String DEVICENOTIFYSTATUS = "deviceNotifyStatus";
    public static final String UNIT_PRICE = "unitPrice";
    public static final String UNIT_CURRENCY = "unitCurrency";
    public static final String DEVICEPERIOD = "devicePeriod";
    public static final String DEVICEID = "deviceId";

    public static final String ALERT_BODY = "alertBody";

    public static final String ACTIONPENDING = "actionPending";
    /**
     * The pending-user list uses the key invitedUserPendingList and the email inside it uses
     * invitedEmail, while INVITED_USER_EMAIL below is a different key, invitedUserEmail.
     */
    public static final String DEVICE_PENDING_USERS = "invitedUserPendingList";
    public static final String DEVICE_PENDING_USER_EMAIL = "invitedEmail";
    public static final String ALERT_LOG = "alertLog";
    public static final String DEVICE_ACKS = "deviceAcks";

    /**
     * Contacts one and two pair with DEVICE_COUNTRY_CODE_ONE and DEVICE_COUNTRY_CODE_TWO, whose
     * keys add a CC suffix to these same names.
     */
    public static final String DEVICE_EMERGENCY_CONTACT_ONE = "deviceMotionSensorEmergencyContactOne";
    public static final String DEVICE_EMERGENCY_CONTACT_TWO = "deviceMotionSensorEmergencyContactTwo";
    public static final String DEVICE_MSISDN = "deviceMsisdn";
    /**
     * DEVICE_FORBID holds deviceForbid and DEVICE_NEW_USER_FORBID holds deviceIsForbid; they are
     * separate keys.
     */
    public static final String DEVICE_FORBID = "deviceForbid";
    public static final String INVITED_USER_EMAIL = "invitedUserEmail";
    public static final String DEVICE_NEW_MASTER_EMAIL = "deviceNewMasterEmail";
    public static final String DEVICE_USERS = "deviceUsers";
    public static final String DEVICE_MOTION_SENSOR_STATE = "deviceMotionSensorState";
    public static final String DEVICE_DEFAULT_STATE = "deviceDefaultState";
    public static final String DEVICE_USER_EMAIL = "deviceUserEmail";
    public static final String DEVICE_NEW_USER_FORBID = "deviceIsForbid";
    public static final String DEVICE_COUNTRY_CODE_ONE = "deviceMotionSensorEmergencyContactOneCC";
    public static final String DEVICE_COUNTRY_CODE_TWO = "deviceMotionSensorEmergencyContactTwoCC";
    public static final String DEVICE_MOTION_SENSOR_INITIATOR_EMAIL_ID = "deviceMotionSensorOnByEmail";

    /**
     * The last three use the key text itself as the field name; expiryDate matches the initial
     * value of Expiry_Date in ConstantsTags.
     */
    public static final String motionSensorPending = "motionSensorPending";
    public static final String expiryDate = "expiryDate";
    public static final String isDeviceResetIP = "isDeviceResetIP";

}
