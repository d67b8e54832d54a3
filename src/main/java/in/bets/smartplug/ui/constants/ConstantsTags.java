/*
 * Collects fixed values shared across the UI: user-facing error text, key strings, message and
 * action names, device command prefixes, URL query fragments, schedule mode codes and time spans.
 * Most fields are final constants, but several static fields are not final and act as process-wide
 * state that any code may read and reassign, so their current value depends on what ran earlier.
 * There are no methods, so there is no call order to keep.
 */
package in.bets.smartplug.ui.constants;

/**
 * Common constants used by sending messages between dialogs and UI components.If
 * more constants required for new components, add to existing file
 *
 */
public class ConstantsTags {


    public static final String ERROR_DEVICE_ID_NOT_GENERATED = "Device ID not generated.";
    public static final String ERROR_NETWORK_NOT_AVAIL = "Network Error";

    public static final String GENERIC = "generic";

    /**
     * The string ends with an open double quote that is not closed here, so whatever is appended
     * after it must supply the rest of the AT+CUSD command, including the closing quote.
     */
    public static final String CHECK_BALANCE = "AT+CUSD=1,\"";

    /**
     * Each of these four command prefixes is exactly four characters long, with ON padded by two
     * spaces, so all four have the same length.
     */
    public static final String MSG_MEN = "MEN ";
    public static final String MSG_MDA = "MDA ";
    public static final String MSG_ON = "ON  ";
    public static final String MSG_OFF = "OFF ";
    public static final String MSG_ALARM_STARTED = "AlarmDemo: Alarm Started";
    public static final String MSG_ALARM_STOPED = "AlarmDemo: Alarm Stoped";
    /**
     * Both power resume values are three-character strings, not numbers.
     */
    public static final String MSG_POWER_RESUME_STATE_ON = "111";
    public static final String MSG_POWER_RESUME_STATE_OFF = "000";

    public static final String ACTION_KEY = "actionKey";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICES = "devices";
    public static final String DEVICEOPERATION = "deviceOperation";
    /**
     * These four are typed as CharSequence rather than String, so they can't be passed where a
     * String is required without a cast or toString.
     */
    public static final CharSequence DEVICE_INTRUDER = "DEVICE_INTRUDER";
    public static final CharSequence DEVICE_ACK = "DEVICE_ACK";
    public static final String DEVICE_STATUS = "deviceStatus";
    public static final CharSequence DEVICE_BALANCE = "DEVICE_BALANCE";
    public static final CharSequence DEVICE_RESET = "DEVICE_RESET";
    public static final String BADGE = "badge";
    public static final String CROP_URI = "CROP_URI";

    public static final String CROPPED_URI = "CROPPED_URI";
    public static final String DEFAULT_IMAGE = "default_image/";
    /**
     * Unlike its neighbours this key is not final and can be reassigned at run time.
     */
    public static String BASEPATH = "basePath";
    public static final String ALERT_BODY = "alertBody";
    public static final String INFO = "Info";


    public static final String DEVICE_ACKS = "deviceAcks";

    /**
     * Only the user fragment starts with a question mark, so it has to come first when these are
     * concatenated, for example "?user=" + u + "&password=" + p gives ?user=u&password=p.
     */
    public static final String _USER = "?user=";
    public static final String _PASSWORD = "&password=";
    public static final String _DEVICEID = "&deviceId=";
    public static final String _IMAGEPATH = "&defaultImagePath=";
    public static final String _IMAGESIZE = "&imageSize=";

    public static final String DEVICE_SCHEDULED_STATUS = "deviceScheduleStatus";
    public static final String MOTION_SENSOR_STATE = "MOTION_SENSOR_STATE";
    public static final String MOTION_SENSOR_NOT_CONNECTED = "MOTION_SENSOR_NOT_CONNECTED";
    public static final String MOTION_SENSOR_STATE_NOT = "MOTION_SENSOR_STATE_NOT";


    public static final String ALERT_LOG = "alertLog";
    public static final String ACTION_PENDING = "actionPending";

    /**
     * Notification Messages
     */
    public static final String MSG_DEVICE_ID_NOT_GENERATED = "Device ID Error";
    public static final String DEVICE_USER_BLOCKED = "DEVICE_USER_BLOCKED";
    public static final String MANAGE_USER_CONST = "MANAGE_USER";
    public static final String DEVICE_MASTER_CHANGE = "DEVICE_MASTER_CHANGE";
    public static final String DEVICE_NON_ACK_MSG = "DEVICE_NON_ACK_MSG";
    public static final String DEVICE_NOT_DELETED = "DEVICE_NOT_DELETED";
    /**
     * Only IS_PUSHNOTIF_RECEIVED has an explicit initializer; IS_APP_LAUNCHED still starts false
     * as the default for a static boolean.
     */
    public static boolean IS_APP_LAUNCHED, IS_PUSHNOTIF_RECEIVED = false;

    /**
     * ENABLE is 0 and DISABLE is 1, the reverse of reading a nonzero flag as switched on.
     */
    public static final int ENABLE = 0;
    public static final int DISABLE = 1;

    /**
     * Schedule repeat modes run from 0 to 3, with MODE_NONE at 0.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DAILY = 1;
    public static final int MODE_WEEKLY = 2;
    public static final int MODE_MONTHLY = 3;

    /**
     * The products are computed in int and then widened to long; the largest, 24 * 60 * 60 * 1000
     * = 86,400,000, is well under the int limit of 2,147,483,647, so nothing overflows.
     */
    public static final long HOUR_IN_MILLISECONDS = 60 * 60 * 1000;
    public static final long MIN_IN_MILLISECONDS = 60 * 1000;
    public static final long DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * GCM_DEVICE_SCHEDULE_UPDATE holds the same text as DEVICE_SCHEDULE_UPDATE below, so either
     * name matches the same value.
     */
    public static final String GCM_DEVICE_SCHEDULE_UPDATE = "DEVICE_SCHEDULE_UPDATE";
    public static final String GCM_DEVICE_SCHEDULE_RESET = "DEVICE_SCHEDULE_RESET";

    /**
     * From here on most fields are non-final statics shared by the whole process; each keeps its
     * value until some code reassigns it.
     */
    public static boolean ISCHENGED_SETTINGS = false;
    public static boolean IS_UPDATE_DIALOG_SHOWN = false;

    /**
     * Should be true whenever returning from login or registration
     */
    public static boolean IS_RETURN_FROM_LOGIN_REGISTRATION = false;
    public static boolean IS_IMAGEUPLOADED = false;
    public static boolean ISDEVICEUPDATED = false;

    public static boolean IS_MOTION_SENSOR_STATE_PENDING = false;
    public static String Expiry_Date = "expiryDate";
    public static String paymentGwUrl = "paymentGwUrl";
    public static boolean NewImageUploaded = false;
    /**
     * versionName starts as "1.0" and, being non-final, can be overwritten at run time.
     */
    public static String versionName = "1.0";

    public static final String DEVICE_SCHEDULE_UPDATE = "DEVICE_SCHEDULE_UPDATE";
    /**
     * These two scheduler names are not final, unlike DEVICE_SCHEDULE_UPDATE just above.
     */
    public static String DEVICE_SCHEDULER_ON = "DEVICE_SCHEDULER_ON";
    public static String DEVICE_SCHEDULER_DELETE = "DEVICE_SCHEDULER_DELETE";
    public static final String ASSIGN_MASTER_ON_DELETE_REQUEST_CONST = "ASSIGN_MASTER";
}
