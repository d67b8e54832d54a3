/*
 * Holds the constants used to talk to the smart-plug server: endpoint URLs, field names used in
 * its responses, and numeric result codes. Every URL is built from one base address. That base is
 * read from a system property once, when the class is first loaded, so the property must be set
 * before any constant here is touched. HTTP_REQUEST is derived from the same base. ResponseCodes
 * groups the numeric codes, each named for the outcome it signals.
 */
package in.bets.smartplug.ui.constants;

public class ServerConstant {

    /**
     * Every endpoint below is built on this base, so changing it moves all of them at once. The
     * system property smartplug.server replaces the given base, e.g. with a local stand-in.
     */
    private static final String SERVER = System.getProperty("smartplug.server", "https://app.plugvendor.example/Gsm/client/");
    /**
     * SERVER comes from System.getProperty, so it is not a compile-time constant. These URLs are
     * therefore computed at class initialisation and read at run time by callers, not copied into
     * their bytecode. This one is the base followed by getDevice.html.
     */
    public static final String URL_LOGIN = SERVER + "getDevice.html";
    public static final String URL_SIGNIN = SERVER + "signIn.html";
    public static final String URL_REGISTER = SERVER + "registration.html";
    public static final String URL_FORGOT_PASSWORD = SERVER + "forgotPassword.html";
    public static final String URL_ADD_DEVICE = SERVER + "addFirstTimeDevice.html";
    public static final String URL_SCHEDULESERVER = SERVER + "schedulerServer.html";
    public static final String URL_SCHEDULE = SERVER + "scheduler.html";
    public static final String URL_RESET_SCHEDULER = SERVER + "resetScheduler.html";
    public static final String URL_GETSCHEDULERSERVER = SERVER + "getSchedulerServer.html";
    public static final String URL_RESET_SCHEDULERSERVER = SERVER + "resetSchedulerServer.html";
    public static final String URL_GET_DEVICE_BY_SERIALNO = SERVER + "getDeviceBySerialNo.html";
    public static final String URL_GET_ALL_DEVICE_STATUS = SERVER + "getAllDeviceStatus.html";
    public static final String URL_DEVICE_MONITOR = SERVER + "monitor.html";
    public static final String URL_CLIENT_LOG = SERVER + "clientLog.html";
    public static final String URL_GET_USER_DEVICE_COUNT = SERVER + "getUserDeviceCount.html";
    public static final String URL_FEEDBACK = SERVER + "feedback.html";
    public static final String URL_LOGOUT = SERVER + "logOut.html";
    public static final String URL_CHANGE_EMAIL = SERVER + "changeEmail.html";
    public static final String URL_CHANGE_PASSWORD = SERVER + "changePassword.html";
    public static final String URL_ALERT_LOG = SERVER + "getAlertLog.html";
    public static final String URL_DELETE_DEVICE = SERVER + "deleteDevice.html";
    public static final String URL_GET_LATEST_VERSION = SERVER + "getVersion.html";
    public static final String URL_DEVICE_UPDATE = SERVER + "updateDevice.html";
    /**
     * The FAQ and terms pages sit one level above the client pages, under /Gsm/.
     */
    public static final String FAQLIVE = SERVER.replaceFirst("client/$", "") + "FAQs.html";
    /**
     * replaceFirst treats its first argument as a regular expression anchored by $, so only a base
     * ending exactly in client/ loses that segment. A base ending in client without the slash
     * keeps its full text, and the page name is joined straight onto it, giving clienttnc.html.
     */
    public static final String TNCLIVE = SERVER.replaceFirst("client/$", "") + "tnc.html";
    public static final String URL_UPDATE_MOTION_SENSOR_STATE = SERVER + "updateMotionSensorState.html";
    public static final String URL_DISABLE_MOTION_SENSOR_SCHEDULER = SERVER + "turnOffDeviceMotionSensorScheduler.html";
    public static final String URL_GET_IMAGE_FROM_SERVER = SERVER + "getDeviceProfileImage.html";
    public static final String URL_POWER_RESUME_STATE = SERVER + "updateDefaultState.html";
    public static final String URL_ASSIGN_MASTER = SERVER + "assignMaster.html";
    public static final String URL_ACKNOWLEDGE_UPDATE = SERVER + "getDeviceAckLog.html";
    /**
     * Shares its page name with URL_ALERT_LOG; the server tells the two apart by the alertType in
     * the request body.
     */
    public static final String URL_ACKNOWLEDGE_ALERT = SERVER + "getAlertLog.html";
    public static final String URL_MONITOR_MAIL = SERVER + "monitorMail.html";
    public static final String URL_INVITE_USERS = SERVER + "inviteUser.html";
    public static final String URL_RESET_PASSWORD = SERVER +"resetPassword.html";
    public static final String URL_DEVICE_IMAGE = SERVER +"deviceImage.html";
    /**
     * Resolves to the same address as URL_GET_IMAGE_FROM_SERVER, since both append
     * getDeviceProfileImage.html.
     */
    public static final String URL_DOWNLOAD_DEVICE_IMAGE = SERVER + "getDeviceProfileImage.html";
    public static final String URL_CHANGE_NOTIFY = SERVER + "changeNotify.html";
    public static final String URL_GET_BRANDS_NAMES_LIST = SERVER + "getBrands.html";
    public static final String URL_DEFAULT_IMAGE_LIST = SERVER + "getDefaultImageList.html";
    public static final String URL_BLOCK_UNBLOCK = SERVER + "blockUnblock.html";
    public static final String URL_FORBID_USER = SERVER + "forbid.html";








    /**
     * These are counterparts of URL_SCHEDULESERVER, URL_GETSCHEDULERSERVER and
     * URL_RESET_SCHEDULERSERVER with Multi in the page name. The delete page below has no
     * single-scheduler counterpart in this class.
     */
    public static final String MULTISCHEDULERSET = SERVER + "schedulerServerMulti.html";
    public static final String MULTISCHEDULERGET = SERVER + "getSchedulerServerMulti.html";

    public static final String resetSchedulerServerMulti = SERVER + "resetSchedulerServerMulti.html";
    public static final String deleteSchedulerServerMulti = SERVER + "deleteSchedulerServerMulti.html";

    /**
     * From here on the strings are field names, not URLs, so they carry no SERVER prefix. The
     * RESPONCE spelling appears only in the Java names; the values themselves spell response.
     */
    public static final String RESPONCE_TYPE = "responseType";
    public static final String RESPONCE_MSG = "responseMessage";
    public static final String RESPONCE_CODE = "responseCode";
    public static final String LAST_ACTION = "deviceLastAction";
    public static final String LAST_ACTION_TIME = "deviceLastActionTime";
    public static final String LAST_ON_FOR = "deviceLastOnDuration";
    public static final String MTD_CUMULATIVE_ON = "deviceMtdOnDuration";
    public static final String MTD_AVG_ON_DAILY = "deviceMtdOnDaily";
    public static final String MTD_CUMULATIVE_COST = "deviceMtdTotalCost";
    public static final String MTD_CUMULATIVE_SAVINGS = "deviceMtdTotalSaving";
    public static final String ENERGY_CONSUMPTION = "deviceLastEnergyConsumption";
    /**
     * This is the text form of the registration outcome. ResponseCodes.REG_SUCCESS holds the
     * numeric code 202 under the same name, and RESPONCE_MSG_MAIL_ALREADY_REGISTERED likewise
     * matches EMAIL_ALREADY_REGISTERED_USER_ACTIVE (136).
     */
    public static final String RESPONCE_MSG_SUCCESS = "REG_SUCCESS";
    public static final String RESPONCE_MSG_MAIL_ALREADY_REGISTERED = "EMAIL_ALREADY_REGISTERED_USER_ACTIVE";
    public static final String USER_DEVICE_COUNT = "userDeviceCount";
    public static final String UPDATE_TAG = "updateTag";
    public static final String UPDATE_VERSION = "updateVersion";
    public static final String CLIENT_VERSION_LIST = "clientVersionList";


    /**
     * True for a plain http base (such as a local stand-in), so ServerRequest opens an
     * HttpURLConnection instead of casting to HttpsURLConnection.
     */
    public static boolean HTTP_REQUEST = SERVER.startsWith("http://");

    /**
     * Codes are boxed Long objects, so == between two of them compares references. Long.valueOf
     * caches only -128 to 127, so two separately boxed 100L values are identical, but two boxed
     * 633L values need not be; equals or longValue compares the numbers. Only the first four codes
     * are final, and the rest can be reassigned at run time.
     */
    public static class ResponseCodes {

        public static final Long USER_INVITED = 633L;
        public static final Long USER_INVITED_SELF_INVITE = 650L;
        public static final Long USER_INVITED_SELF_INVITE_WITH_NEW_USER = 651L;
        public static final Long  USER_INVITED_ALREADY_ADDED_USER = 649L;

        public static Long  MSISDN_ADDED_AND_DEVICE_NOT_ADDED = 302L;
        public static Long DEVICE_MSISDN_ALREADY_REGISTERED = 304L;
        public static Long MSIDN_AND_DEVICE_ADDED = 400L;
        public static Long INVALID_USER = 102L;
        public static Long VALID_DEVICENO = 647L;

        public static Long VALID_USER = 201L;

        public static Long DEVICE_NOT_CONFIGURED = 316L;
        public static Long DEVICE_ALREADY_REGISTERED_AUTH_TRUE = 317L;
        public static Long DEVICE_ALREADY_REGISTERED_AUTH_FALSE = 318L;
        public static Long DEVICE_ADDED = 401L;

        public static Long INVALID_EMAIL = 100L;
        public static Long EMAIL_ALREADY_REGISTERED = 106L;
        public static Long NAME_ALREADY_REGISTERED = 646L;

        public static Long REG_FAILED = 108L;
        public static Long REG_SUCCESS = 202L;


        /**
         * Codes 136 to 138 split an already-registered email by account state (active, suspended,
         * removed), while EMAIL_ALREADY_REGISTERED (106) carries no state.
         */
        public static Long EMAIL_ALREADY_REGISTERED_USER_ACTIVE = 136L;
        public static Long EMAIL_ALREADY_REGISTERED_USER_SUSPENDED = 137L;
        public static Long EMAIL_ALREADY_REGISTERED_USER_REMOVED = 138L;
        public static Long UNHANDLED_ERROR = 1000L;
        public static Long DEVICE_SCHEDULER_STORED = 441L;
        public static Long DEVICE_SCHEDULER_NOT_STORED = 341L;
        public static Long DEVICE_NOT_FOUND = 310L;
        public static Long DEVICE_FOUND = 423L;
        public static Long DEVICE_ACK_FOUND = 425L;
        public static Long DEVICE_ALERT_LOG_FOUND = 450L;
        public static Long DEVICE_ALERT_NOT_FOUND = 350L;
        public static Long EMAIL_CHANGED_SUCCESS = 204L;
        public static Long PASSWORD_CHANGED_SUCCESS = 205L;
        public static Long PASSWORD_SENT = 215L;
        public static Long USER_LOGGED_OUT = 230L;
        public static Long DEVICE_SCHEDULER_RESET = 442L;
        public static Long DEVICE_MONITOR = 427L;
        public static Long DEVICE_UPDATED = 405L;
        public static Long CLIENT_LOG = 420L;
        public static Long CLIENT_LOG_ANOTHER_PROCESS_RUNNING = 3201L;
        public static Long MAIL_SENT = 494L;
        public static Long FEEDBACK_SUCCESS = 260L;
        public static Long DEVICE_NOT_DELETED = 305L;
        public static Long DEVICE_DELETED = 403L;
        public static Long DEVICE_DELETE_PROGRESS = 408L;
        public static Long DEVICE_USER_NOT_MAPPED = 373L;
        public static Long DEVICE_PARTIAL_DELETED = 307L;
        public static Long DEVICE_GET_BALANCE_PROGRESS = 496L;
        public static Long DEVICE_MOTION_SENSOR_CHANGE_PROGRESS = 491L;
        public static Long DEVICE_DEFUALT_STATE_CHANGE_PROGRESS = 467L;
        public static Long DEVICE_USER_BLOCKED_SUCCESS = 488L;
        public static Long DEVICE_MASTER_ASSIGNED = 470L;
        public static Long FORGOT_PASSWORD_RESPONSE = 629L;
        public static Long DEVICE_NOTIFICATION_CHANGED = 480L;
        public static Long DEVICE_FORBID_CHANGED = 634L;
        public static Long GET_DEVICE_BRAND_SUCCESS = 635L;
        public static Long GET_DEVICE_COUNT = 641L;
        public static Long CLIENT_VERSION_FOUND = 399L;
        public static Long USER_LOGGED_IN_FROM_OTHER_DEVICE = 10000L;
        public static Long DEFAULT_IMAGE_LIST = 644L;
        public static Long RESTRICTED_PLUG = 397L;
        public static Long DEVICE_ALREADY_RESTRICTED = 654L;
        public static Long DEVICE_MOTION_SENSOR_SCHEDULER_OFF = 653L;
        public static Long DEVICE_EXPIRED = 3000L;

        /**
         * These repeat the values of DEVICE_SCHEDULER_STORED (441) and DEVICE_SCHEDULER_RESET
         * (442) above. A returned 441 equals both names, so a code check cannot tell those
         * outcomes apart.
         */
        public static Long DeviceSchedulerResponse = 441L;
        public static Long DeviceDeleteSchedulerResponse = 656L;
        public static Long DeviceResetSchedulerResponse = 442L;
        public static Long DeviceSchedulerRestricted = 658L;
        /**
         * This 342 is distinct from DeviceResetSchedulerResponse (442); only the latter shares a
         * value with DEVICE_SCHEDULER_RESET.
         */
        public static Long DeviceSchedulerReset = 342L;



    }
}
