/*
 * Keeps the app's local SQLite copy of smart-plug devices, together with each device's users,
 * pending user emails and on/off schedules, using Android's SQLiteOpenHelper. There are four
 * tables, and they are linked only by equal DeviceID text. Device holds one row per id, while
 * DeviceUser, DevicePendingUser and DeviceSchedulerData may hold many rows per id. Write methods
 * copy model fields into ContentValues and then insert, update or delete. The two read methods
 * rebuild Device objects, and for each device they run three more queries to fill its users,
 * pending emails and schedules. No method uses a transaction: each fetches the writable database,
 * runs its statements separately and closes it, and any schema version change drops and recreates
 * every table.
 */
package in.bets.smartplug.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the database file named by DATABASE_NAME only on the first
 * getWritableDatabase call. At that point it runs onCreate for a new file, or onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
public class SmartPlugDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes every existing install go through onUpgrade, which here discards
     * all stored rows. Any column added to the create strings needs a raise; otherwise older
     * databases lack the column, getColumnIndex returns -1 for it, and the cursor read that uses
     * that index fails.
     */
    private static final int DATABASE_VERSION = 20;
    private static final String DATABASE_NAME = "SmartPlugDB";


    /**
     * These are the column names of the Device table. They are public, while the column names of
     * the other three tables are private, and DEVICE_ID is reused as the linking column in each of
     * those tables.
     */
    public static final String TABLE_DEVICE = "Device";
    public static final String DEVICE_ID = "DeviceID";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String DEVICE_AVG_USAGE = "DeviceAvgUsage";
    public static final String DEVICE_CONNECTION_TYPE = "DeviceConnectionType";
    public static final String DEVICE_CONTROL_STATUS = "DeviceControlStatus";      //Default Value = false
    public static final String DEVICE_COST_PER_UNIT = "DeviceCostPerUnit";
    public static final String DEVICE_CURRENCY = "DeviceCurrency";
    public static final String DEVICE_EMERGENCY_CONTACT_1 = "DeviceEmergencyContact1";
    public static final String DEVICE_EMERGENCY_CONTACT_2 = "DeviceEmergencyContact2";
    public static final String DEVICE_COUNTRY_CODE_1 = "DeviceCountryCode1";
    public static final String DEVICE_COUNTRY_CODE_2 = "DeviceCountryCode2";
    public static final String DEVICE_IMAGE_PATH = "DeviceImagePath";
    public static final String DEVICE_IS_AUTHENTICATED = "DeviceIsAuthenticated";  //Default Value = false
    public static final String DEVICE_IS_DORMANT = "DeviceIsDormant";              //Default Value = false
    public static final String DEVICE_IS_MASTER = "DeviceIsMaster";                //Default Value = false
    public static final String DEVICE_NEW_USERS_FORBID_STATUS = "DeviceIsNewUsersForbid";                //Default Value = false
    public static final String DEVICE_IS_MUTE = "DeviceIsMute";                    //Default Value = false
    public static final String DEVICE_DEFAULT_STATE = "DeviceDefaultState";        //Default Value = false
    public static final String DEVICE_MOTION_SENSOR_INIATOR_ID = "DeviceMotionSensorInitiatorID";
    public static final String DEVICE_MOTION_SENSOR_STATE = "DeviceMotionSensorState"; //Default Value = false
    /**
     * This column is declared TEXT, but addDevice and updateDevice store a boolean in it. SQLite
     * keeps the bound 1 or 0 as the text '1' or '0', and the readers' getInt turns that back into
     * a number, which they compare with 1.
     */
    public static final String DEVICE_MOTION_SENSOR_STATE_PENDING = "motionSensorStatePending";
    public static final String DEVICE_MSISDN = "DeviceMSISDN";
    /**
     * This is the device-level period in the Device table. Each schedule row also has its own
     * devicePeriod column, and none of the methods here copies one into the other.
     */
    public static final String DEVICE_SCHEDULE_PERIOD = "DevicePeriod";
    public static final String IS_DEVICE_SCHEDULE_STATUS = "IsDeviceScheduleStatus";//Default Value = false
    public static final String DEVICE_NOTIFY_STATUS = "DeviceNotifyStatus";        //Default Value = false
    public static final String DEVICE_USSD = "DeviceUSSD";
    public static final String DEVICE_WATT = "DeviceWatt";
    /**
     * DEVICE_ACTIONPENDING and DEVICE_RESET_IP are also TEXT columns that receive booleans. They
     * therefore hold '1' or '0', and the readers test them with getInt != 0.
     */
    public static final String DEVICE_ACTIONPENDING = "DeviceActionPending";
    public static final String DEVICE_RESET_IP = "isDeviceResetIP";
    public static final String DEVICE_SERIAL_NO = "deviceSerialNo";                     //Default value = false
    public static final String DEVICE_EXPIRY_DATE = "expiryDate";
    public static final String DEVICE_IMG_UPLOADED = "ImageUploaded";
    public static final String DEVICE_IMG_CHANGED = "DeviceImageChanged";
    /**
     * This is not a column of the Device table. Its text equals DEVICE_USER_PENDING_EMAIL, the
     * email column of the DevicePendingUser table.
     */
    public static final String DEVICE_PENDING_USER_EMAIL = "DevicePendingUserEmail";
    /**
     * Only updateDeviceImageStatus writes this column. addDevice leaves it at its FALSE default,
     * and updateDevice does not touch it.
     */
    public static final String DEVICE_IMAGE_UPDATED = "deviceImageUpdated";
    public static final String DEVICE_IMG_NAME = "DeviceImageName";
    public static final String DEVICE_BRAND = "brandName";


    private static final String TAG = "SmartPlugDB";
    /**
     * This field is assigned only in onCreate, to the database the framework passes in. Every
     * other method works on a local reference obtained from getWritableDatabase.
     */
    private SQLiteDatabase db;
    /**
     * DeviceID is the primary key, so there is one row per id, and inserting an existing id makes
     * insert return -1. The boolean flags are NOT NULL with a FALSE default, which fills them when
     * a row omits them. Column order here does not matter to the readers, because they look each
     * column up by name.
     */
    private final String deviceCreateTableSTR = "CREATE TABLE " +
            TABLE_DEVICE + " ( "
            + DEVICE_ID + " TEXT PRIMARY KEY, "
            + DEVICE_NAME + " TEXT, "
            + DEVICE_AVG_USAGE + "  TEXT, "
            + DEVICE_CONNECTION_TYPE + " TEXT, "
            + DEVICE_CONTROL_STATUS + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_COST_PER_UNIT + "  TEXT, "
            + DEVICE_CURRENCY + "  TEXT, "
            + DEVICE_EMERGENCY_CONTACT_1 + " TEXT, "
            + DEVICE_EMERGENCY_CONTACT_2 + "  TEXT, "
            + DEVICE_COUNTRY_CODE_1 + " TEXT, "
            + DEVICE_COUNTRY_CODE_2 + "  TEXT, "
            + DEVICE_IMAGE_PATH + " TEXT, "
            + DEVICE_IS_AUTHENTICATED + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IS_DORMANT + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IS_MASTER + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_NEW_USERS_FORBID_STATUS + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IS_MUTE + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_DEFAULT_STATE + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_MOTION_SENSOR_INIATOR_ID + "  TEXT, "
            + DEVICE_MOTION_SENSOR_STATE + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_NOTIFY_STATUS + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_MSISDN + " TEXT, "
            + DEVICE_SCHEDULE_PERIOD + "  TEXT, "
            + IS_DEVICE_SCHEDULE_STATUS + "  BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_MOTION_SENSOR_STATE_PENDING + " TEXT, "
            + DEVICE_EXPIRY_DATE + " TEXT, "
            + DEVICE_USSD + " TEXT, "
            + DEVICE_WATT + " TEXT, "
            + DEVICE_ACTIONPENDING + " TEXT, "
            + DEVICE_RESET_IP + " TEXT, "
            + DEVICE_SERIAL_NO + " TEXT, "
            + DEVICE_IMG_UPLOADED + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IMG_CHANGED + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IMAGE_UPDATED + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICE_IMG_NAME + " TEXT, "
            + DEVICE_BRAND + " TEXT"
            + ")";


    /**
     * These private names cover the DeviceUser and DevicePendingUser tables. Both tables reuse
     * DEVICE_ID as their link to a Device row.
     */
    private final String TABLE_DEVICE_USER = "DeviceUser";
    private final String DEVICE_USER_EMAIL_ID = "DeviceUserEmailID";
    private final String DEVICE_USER_DORMANT_STATUS = "DeviceUserDormantStatus";
    private final String DEVICE_USER_BLOCK_STATUS = "DeviceUserBlockStatus";
    private final String DEVICE_USER_IS_MASTER = "DeviceUserIsMaster";
    private final String DEVICE_USER_PENDING_EMAIL = "DevicePendingUserEmail";
    private final String TABLE_DEVICE_PENDING_USER = "DevicePendingUser";

    /**
     * DeviceUser has no key or unique constraint, so the same email and device id pair can be
     * stored more than once. The three boolean columns have no default and stay NULL when not
     * given; the readers' getInt reads NULL as 0, which means false.
     */
    private final String deviceUserCreateTableSTR = "CREATE TABLE " +
            TABLE_DEVICE_USER + " ( "
            + DEVICE_USER_EMAIL_ID + " TEXT , "
            + DEVICE_ID + " TEXT , "
            + DEVICE_USER_DORMANT_STATUS + " BOOLEAN, "
            + DEVICE_USER_IS_MASTER + " BOOLEAN, "
            + DEVICE_USER_BLOCK_STATUS + " BOOLEAN )";


    /**
     * DevicePendingUser just pairs a device id with an email. It has no key, so the same pair can
     * appear several times.
     */
    private final String CREATE_TABLE_DEVICE_USER_PENDING = "CREATE TABLE " +
            TABLE_DEVICE_PENDING_USER + " ( "
            + DEVICE_ID + " TEXT , "
            + DEVICE_USER_PENDING_EMAIL + " TEXT )";


    /**
     * These name the scheduler table and its columns. SCHEDULERID is the value
     * updateDeviceScheduler uses to find the rows it overwrites.
     */
    private final String TABLE_DEVICE_SCHEDULER_DATA = "DeviceSchedulerData";

    private final String DEVICEONTIME = "deviceOnTime";
    private final String DEVICEOFFTIME = "deviceOffTime";
    private final String DEVICEPERIOD = "devicePeriod";
    private final String DEVICESCHEDULESTATUS = "deviceScheduleStatus";
    private final String DEVICESCHEDULEByEMAIL = "deviceScheduleByEmail";
    private final String DEVICESCHEDULEById = "deviceScheduleById";
    private final String DEVICEONACTION = "deviceOnAction";
    private final String DEVICEOffAction = "deviceOffAction";
    private final String SCHEDULERID = "schedulerId";


    /**
     * Schedule rows have no primary key, and many rows may share one DeviceID. SCHEDULERID is an
     * INT column that updateDeviceScheduler matches on, but it is not declared unique.
     */
    private final String deviceSchedulerDataTable = "CREATE TABLE " + TABLE_DEVICE_SCHEDULER_DATA + " ( " +
            DEVICEONTIME + " TEXT , "
            + DEVICE_ID + " TEXT , "
            + DEVICEOFFTIME + " TEXT , "
            + DEVICEPERIOD + " TEXT , "
            + DEVICESCHEDULESTATUS + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + DEVICESCHEDULEByEMAIL + " TEXT , "
            + DEVICESCHEDULEById + " TEXT , "
            + DEVICEONACTION + " BOOLEAN NOT NULL DEFAULT FALSE , "
            + DEVICEOffAction + " BOOLEAN NOT NULL DEFAULT FALSE , "
            + SCHEDULERID + " INT )";

    private Context context;

    /**
     * The constructor only records the name and version. SQLiteOpenHelper does not open or create
     * the file until a method first asks for the database.
     */
    public SmartPlugDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The framework runs onCreate inside its own transaction, so if any of the four CREATE
        // statements throws, none of the tables is kept. There are no foreign keys, so the order
        // of the statements only affects readability.
        this.db = db;
        db.execSQL(deviceCreateTableSTR);
        db.execSQL(deviceUserCreateTableSTR);
        db.execSQL(CREATE_TABLE_DEVICE_USER_PENDING);
        db.execSQL(deviceSchedulerDataTable);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION. It does
     * not migrate anything: every table is dropped and rebuilt through onCreate. For example,
     * moving from version 19 to 20 leaves four empty tables, with all devices, users, pending
     * emails and schedules gone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // When the framework calls this method, newVersion is the higher one, so backUpDB runs
        // before the drops.
        if (newVersion > oldVersion) {
            backUpDB(db);
        }

        // IF EXISTS lets each drop succeed even when the table is absent from the stored schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_PENDING_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_SCHEDULER_DATA);
        // Recreating through onCreate also points the db field at this upgraded database.
        onCreate(db);
    }

    /**
     * This method only writes a log line. Nothing is copied or saved before onUpgrade drops the
     * tables.
     */
    private void backUpDB(SQLiteDatabase db) {
        Logger.i(TAG, "backUpDB");
    }

    /**
     * Spreads every Device property into the private overload. That overload's parameter order
     * differs from the column order, so a new property must be added at the matching position in
     * both the argument list and the parameter list.
     */
    public long addDevice(Device device) {
        return addDevice(device.getDeviceID(),
                device.getDeviceName(),
                device.getDeviceConnectionType(),
                device.getDeviceCostPerUnit(),
                device.getDeviceCurrency(),
                device.getDeviceAvgUsage(),
                device.isDeviceControlStatus(),
                device.getDeviceImagePath(),
                device.getDeviceMSISDN(),
                device.isDeviceScheduleStatus(),
                device.getDeviceUSSD(),
                device.getDeviceWATT(),
                device.getDeviceEmergencyContact1(),
                device.getDeviceEmergencyContact2(),
                device.getDeviceCountryCodeOne(),
                device.getDeviceCountryCodeTwo(),
                device.isDeviceIsAuthenticated(),
                device.isDeviceIsDormant(),
                device.isDeviceIsMute(),
                device.isDeviceDefaultState(),
                device.isDeviceIsMaster(),
                device.isDeviceNewUserForbid(),
                device.getDeviceMotionSensorInitiator(),
                device.isDeviceMotionSensorState(),
                device.getDeviceSchedulePeriod(),
                device.isDeviceNotifyStatus(),
                device.isActionPending(),
                device.isDeviceImageUploaded(),
                device.getDeviceImageName(),
                device.isDeviceImageChanged(),
                device.isDeviceResetIP(),
                device.getDeviceSerialNo(),
                device.getExpiryDate(),
                device.isMotionSensorStatePending(),
                device.getDeviceBrand());
    }

    /**
     * Builds one ContentValues row and inserts it. It returns the new rowid, or -1 when the insert
     * fails, which happens when the DeviceID is already stored. DEVICE_IMAGE_UPDATED is not set,
     * so a new row takes its FALSE default.
     */
    private long addDevice(String deviceID,
                           String deviceName,
                           String deviceConnectionType,
                           String deviceCostPerUnit,
                           String deviceCurrency,
                           String deviceAvgUsage,
                           boolean deviceControlStatus,
                           String deviceImagePath,
                           String deviceMsisdn,
                           boolean isDeviceScheduledStatus,
                           String deviceUSSD,
                           String deviceWATT,
                           String emergencyContactOne,
                           String emergencyContactTwo,
                           String emergencyContactcountryCodeOne,
                           String emergencyContactcountryCodeTwo,
                           boolean deviceIsAuthenticated,
                           boolean deviceIsDormant,
                           boolean deviceIsMute,
                           boolean deviceDefaultState,
                           boolean deviceIsMaster,
                           boolean deviceIsNewUserForbid,
                           String deviceMotionSensorIntiator,
                           boolean deviceMotionSensorState,
                           String deviceSchedulePeriod,
                           boolean deviceNotifyStatus,
                           boolean isActionPending,
                           boolean isImageUploaded,
                           String deviceImageName, boolean isImageChanged, boolean isDeviceResetIP,
                           String deviceSerialNo, String expiryDate, boolean motionSensorStatePending,
                           String deviceBrand) {
        // DEVICE_ID is the primary key and must be unique for each device

        ContentValues values = new ContentValues();

        Logger.i("SmartPlugDBAdd Device device id", deviceID);
        values.put(DEVICE_ID, deviceID); // Device ID
        values.put(DEVICE_NAME, deviceName); // Device Name
        values.put(DEVICE_AVG_USAGE, deviceAvgUsage); // Device avg usage
        values.put(DEVICE_CONNECTION_TYPE, deviceConnectionType); //device Connection Type
        // Booleans go in as Boolean objects, which Android binds as 1 or 0. Null strings are
        // stored as SQL NULL.
        values.put(DEVICE_CONTROL_STATUS, deviceControlStatus); //device control status
        values.put(DEVICE_COST_PER_UNIT, deviceCostPerUnit); //device cost per unit
        values.put(DEVICE_CURRENCY, deviceCurrency); //device currency
        values.put(DEVICE_EMERGENCY_CONTACT_1, emergencyContactOne);
        values.put(DEVICE_EMERGENCY_CONTACT_2, emergencyContactTwo);
        values.put(DEVICE_COUNTRY_CODE_1, emergencyContactcountryCodeOne);
        values.put(DEVICE_COUNTRY_CODE_2, emergencyContactcountryCodeTwo);
        values.put(DEVICE_IMAGE_PATH, deviceImagePath);
        values.put(DEVICE_IS_AUTHENTICATED, deviceIsAuthenticated);
        values.put(DEVICE_IS_DORMANT, deviceIsDormant);
        values.put(DEVICE_IS_MASTER, deviceIsMaster);
        values.put(DEVICE_NEW_USERS_FORBID_STATUS, deviceIsNewUserForbid);
        values.put(DEVICE_IS_MUTE, deviceIsMute);
        values.put(DEVICE_DEFAULT_STATE, deviceDefaultState);
        values.put(DEVICE_MOTION_SENSOR_INIATOR_ID, deviceMotionSensorIntiator);
        values.put(DEVICE_MOTION_SENSOR_STATE, deviceMotionSensorState);
        values.put(DEVICE_MSISDN, deviceMsisdn);
        values.put(DEVICE_SCHEDULE_PERIOD, deviceSchedulePeriod);
        values.put(IS_DEVICE_SCHEDULE_STATUS, isDeviceScheduledStatus);
        values.put(DEVICE_USSD, deviceUSSD);
        values.put(DEVICE_NOTIFY_STATUS, deviceNotifyStatus);
        values.put(DEVICE_WATT, deviceWATT);
        values.put(DEVICE_ACTIONPENDING, isActionPending);
        values.put(DEVICE_EXPIRY_DATE, expiryDate);
        values.put(DEVICE_IMG_UPLOADED, isImageUploaded);
        values.put(DEVICE_IMG_NAME, deviceImageName);
        values.put(DEVICE_IMG_CHANGED, isImageChanged);
        values.put(DEVICE_RESET_IP, isDeviceResetIP);
        values.put(DEVICE_SERIAL_NO, deviceSerialNo);
        values.put(DEVICE_MOTION_SENSOR_STATE_PENDING, motionSensorStatePending);
        values.put(DEVICE_BRAND, deviceBrand);

        // The connection is opened only after the values are built and is closed right after the
        // insert, so each addDevice call stands on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(TABLE_DEVICE,
                null,
                values);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * This returns the stored image path for the device, not a yes/no answer: the first non-null,
     * non-empty DEVICE_IMAGE_PATH among rows with that id. It returns null both when no row
     * matches and when the stored path is null or empty, so null alone does not mean the device is
     * absent.
     */
    public String deviceExist(Device device) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_DEVICE,
                new String[]{DEVICE_ID, DEVICE_IMAGE_PATH},
                DEVICE_ID + " = ?", new String[]{String.valueOf(device.getDeviceID())}, null, null, null);

        if (cursor != null) {

            // DeviceID is the primary key, so at most one row reaches this loop, and a match with
            // a usable path returns immediately.
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndex(DEVICE_IMAGE_PATH));
                if (imagePath != null && imagePath.length() > 0) {
                    return imagePath;
                }
            }
        }
        db.close();
        return null;
    }

    /**
     * Returns true as soon as one row with this id exists, and false otherwise. A null id is
     * searched as the literal text "null".
     */
    public boolean deviceExist(String deviceId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_DEVICE,
                new String[]{DEVICE_ID},
                DEVICE_ID + " = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {

            return true;
        }
        db.close();
        return false;
    }

    /**
     * This method never returns null. When no row matches, the freshly built Device comes back
     * with no fields set from the table and no user, pending or schedule lists assigned, so
     * callers need deviceExist to tell a missing device apart. For a match, it copies every column
     * and then loads the three linked lists.
     */
    public Device getDevice(String deviceIID) {
        SQLiteDatabase db = this.getWritableDatabase();
        Device device = new Device();
        Cursor cursor = db.query(TABLE_DEVICE,
                new String[]{"*"},
                DEVICE_ID + " = ?", new String[]{String.valueOf(deviceIID)}, null, null, null);

        if (cursor != null) {

            // Because DeviceID is the primary key, this loop body runs at most once.
            while (cursor.moveToNext()) {
                String tempDeviceID = cursor.getString(cursor.getColumnIndex(DEVICE_ID));
                Logger.i("SmartPlugDBget Device device id", tempDeviceID);
                device.setDeviceID(tempDeviceID);
                String tempDeviceAvgUsage = cursor.getString(cursor.getColumnIndex(DEVICE_AVG_USAGE));
                device.setDeviceAvgUsage(tempDeviceAvgUsage);
                String tempDeviceName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                device.setDeviceName(tempDeviceName);
                String tempDeviceConnectionType = cursor.getString(cursor.getColumnIndex(DEVICE_CONNECTION_TYPE));
                device.setDeviceConnectionType(tempDeviceConnectionType);
                // Booleans come back as integers: any value other than 0 counts as true, and a
                // NULL cell reads as 0.
                boolean tempDeviceControlStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_CONTROL_STATUS)) != 0;
                device.setDeviceControlStatus(tempDeviceControlStatus);
                String tempDeviceCostPerUnit = cursor.getString(cursor.getColumnIndex(DEVICE_COST_PER_UNIT));
                device.setDeviceCostPerUnit(tempDeviceCostPerUnit);
                String tempDeviceCurrency = cursor.getString(cursor.getColumnIndex(DEVICE_CURRENCY));
                device.setDeviceCurrency(tempDeviceCurrency);
                String tempEmergencyContact1 = cursor.getString(cursor.getColumnIndex(DEVICE_EMERGENCY_CONTACT_1));
                device.setDeviceEmergencyContact1(tempEmergencyContact1);
                String tempEmergencyContact2 = cursor.getString(cursor.getColumnIndex(DEVICE_EMERGENCY_CONTACT_2));
                device.setDeviceEmergencyContact2(tempEmergencyContact2);
                String tempDeviceImagePath = cursor.getString(cursor.getColumnIndex(DEVICE_IMAGE_PATH));
                device.setDeviceImagePath(tempDeviceImagePath);
                boolean tempDeviceIsAuthenticated = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_AUTHENTICATED)) != 0;
                device.setDeviceIsAuthenticated(tempDeviceIsAuthenticated);
                boolean tempDeviceIsDormant = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_DORMANT)) != 0;
                device.setDeviceIsDormant(tempDeviceIsDormant);
                boolean tempDeviceIsMaster = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_MASTER)) != 0;
                device.setDeviceIsMaster(tempDeviceIsMaster);
                boolean tempDeviceMuteStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_MUTE)) != 0;
                device.setDeviceIsMute(tempDeviceMuteStatus);
                boolean tempDeviceDefaultState = cursor.getInt(cursor.getColumnIndex(DEVICE_DEFAULT_STATE)) != 0;
                device.setDeviceDefaultState(tempDeviceDefaultState);
                String tempDeviceMotionSensorInitiatorID = cursor.getString(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_INIATOR_ID));
                device.setDeviceMotionSensorInitiator(tempDeviceMotionSensorInitiatorID);
                boolean tempDeviceMotionSensorState = cursor.getInt(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_STATE)) != 0;
                device.setDeviceMotionSensorState(tempDeviceMotionSensorState);
                String tempDeviceMsisdn = cursor.getString(cursor.getColumnIndex(DEVICE_MSISDN));
                device.setDeviceMSISDN(tempDeviceMsisdn);
                String tempDeviceSchedulePeriod = cursor.getString(cursor.getColumnIndex(DEVICE_SCHEDULE_PERIOD));
                Logger.i(TAG, "  DeviceSchedulePeriod  " + tempDeviceSchedulePeriod);
                device.setDeviceSchedulePeriod(tempDeviceSchedulePeriod);
                boolean tempDeviceScheduleStatus = cursor.getInt(cursor.getColumnIndex(IS_DEVICE_SCHEDULE_STATUS)) != 0;
                device.setDeviceScheduleStatus(tempDeviceScheduleStatus);
                String tempDeviceUssd = cursor.getString(cursor.getColumnIndex(DEVICE_USSD));
                device.setDeviceUSSD(tempDeviceUssd);
                String tempDeviceRating = cursor.getString(cursor.getColumnIndex(DEVICE_WATT));
                device.setDeviceWATT(tempDeviceRating);
                String countryCodeOne = cursor.getString(cursor.getColumnIndex(DEVICE_COUNTRY_CODE_1));
                device.setDeviceCountryCodeOne(countryCodeOne);
                String countryCodeTwo = cursor.getString(cursor.getColumnIndex(DEVICE_COUNTRY_CODE_2));
                device.setDeviceCountryCodeTwo(countryCodeTwo);
                boolean tempNotifyStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_NOTIFY_STATUS)) != 0;
                device.setDeviceNotifyStatus(tempNotifyStatus);
                boolean tempActionPending = cursor.getInt(cursor.getColumnIndex(DEVICE_ACTIONPENDING)) != 0;
                device.setActionPending(tempActionPending);
                boolean tempNewUserForbid = cursor.getInt(cursor.getColumnIndex(DEVICE_NEW_USERS_FORBID_STATUS)) != 0;
                device.setDeviceNewUserForbid(tempNewUserForbid);
                boolean tempImageUploaded = cursor.getInt(cursor.getColumnIndex(DEVICE_IMG_UPLOADED)) != 0;
                device.setDeviceImageUploaded(tempImageUploaded);
                String tempImageName = cursor.getString(cursor.getColumnIndex(DEVICE_IMG_NAME));
                device.setDeviceImageName(tempImageName);
                boolean tempImageChanged = cursor.getInt(cursor.getColumnIndex(DEVICE_IMG_CHANGED)) != 0;
                device.setDeviceImageChanged(tempImageChanged);
                boolean tempDeviceResetIp = cursor.getInt(cursor.getColumnIndex(DEVICE_RESET_IP)) != 0;
                device.setDeviceResetIP(tempDeviceResetIp);
                String tempDeviceSerialNo = cursor.getString(cursor.getColumnIndex(DEVICE_SERIAL_NO));
                device.setDeviceSerialNo(tempDeviceSerialNo);
                String tempDeviceExpiryDate = cursor.getString(cursor.getColumnIndex(DEVICE_EXPIRY_DATE));
                device.setExpiryDate(tempDeviceExpiryDate);
                // These two flags are tested with == 1 rather than != 0. For the 0 or 1 values the
                // writers store, both tests give the same result.
                boolean tempDeviceMotionSensorPendingSate = cursor.getInt(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_STATE_PENDING)) == 1;
                device.setMotionSensorStatePending(tempDeviceMotionSensorPendingSate);
                boolean deviceImageUpdated = cursor.getInt(cursor.getColumnIndex(DEVICE_IMAGE_UPDATED)) == 1;
                device.setDeviceImageUpdated(deviceImageUpdated);
                String deviceBrand = cursor.getString(cursor.getColumnIndex(DEVICE_BRAND));
                device.setDeviceBrand(deviceBrand);

                // Each list starts empty, so a device with no users, pending emails or schedules
                // still gets empty lists rather than null.
                ArrayList<DeviceUser> dUsers = new ArrayList<>();
                ArrayList<String> dPendingUsers = new ArrayList<>();
                ArrayList<DeviceSchedulerData> schedulerDataArrayList = new ArrayList<>();
                // getWritableDatabase is called again while db is still open. The helper hands
                // back the database it already has open rather than opening a second one.
                SQLiteDatabase dbUser = this.getWritableDatabase();
                // These raw queries spell the column name DeviceID directly, matching DEVICE_ID.
                // Renaming that constant would also require changing these strings.
                Cursor cursorDUSER = dbUser.rawQuery("SELECT * FROM " + TABLE_DEVICE_USER + " WHERE DeviceID = ?",
                        new String[]{String.valueOf(deviceIID)});
                if (cursorDUSER != null) {

                    while (cursorDUSER.moveToNext()) {
                        DeviceUser dUser = new DeviceUser();
                        String userEmailID = cursorDUSER.getString(cursorDUSER.getColumnIndex(DEVICE_USER_EMAIL_ID));
                        dUser.setUserEmailID(userEmailID);
                        // Block, dormant and master flags are read as integers, and a NULL cell
                        // reads as false.
                        boolean userBlockStatus = cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_BLOCK_STATUS)) != 0;
                        dUser.setUserBlockStatus(userBlockStatus);
                        boolean userDormantStatus = cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_DORMANT_STATUS)) != 0;
                        dUser.setUserDormantStatus(userDormantStatus);
                        dUser.setUserMaster(cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_IS_MASTER)) != 0);
                        dUser.setUserBlockStatus(userBlockStatus);
                        dUsers.add(dUser);
                    }
                }

                // Pending users are plain email strings. Duplicate rows in the table come back as
                // repeated entries.
                Cursor cursorDPUSER = dbUser.rawQuery("SELECT * FROM " + TABLE_DEVICE_PENDING_USER + " WHERE DeviceID = ?",
                        new String[]{String.valueOf(deviceIID)});
                if (cursorDPUSER != null) {

                    while (cursorDPUSER.moveToNext()) {
                        String pendingUserMail = cursorDPUSER.getString(cursorDPUSER.getColumnIndex(DEVICE_USER_PENDING_EMAIL));
                        dPendingUsers.add(pendingUserMail);
                    }
                }

                // Each schedule row becomes one DeviceSchedulerData. The query has no ORDER BY, so
                // list order is whatever SQLite returns, and a NULL schedulerId reads as 0.
                Cursor cursorSCHEDULE = dbUser.rawQuery(" SELECT * FROM " + TABLE_DEVICE_SCHEDULER_DATA + " WHERE DeviceID = ?",
                        new String[]{String.valueOf(deviceIID)});
                if (cursorSCHEDULE != null) {

                    while (cursorSCHEDULE.moveToNext()) {
                        DeviceSchedulerData schedulerData = new DeviceSchedulerData();
                        String deviceOnTime = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEONTIME));
                        schedulerData.setDeviceOnTime(deviceOnTime);
                        String deviceOffTime = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEOFFTIME));
                        schedulerData.setDeviceOffTime(deviceOffTime);
                        String devicePeriod = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEPERIOD));
                        schedulerData.setDevicePeriod(devicePeriod);
                        String deviceScheduledByEmail = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULEByEMAIL));
                        schedulerData.setDeviceScheduleByEmail(deviceScheduledByEmail);
                        boolean deviceScheduleStatus = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULESTATUS)) != 0;
                        schedulerData.setDeviceScheduleStatus(deviceScheduleStatus);
                        String deviceScheduledById = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULEById));
                        schedulerData.setDeviceScheduleById(deviceScheduledById);
                        boolean deviceOnAction = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICEONACTION)) != 0;
                        schedulerData.setDeviceOnAction(deviceOnAction);
                        boolean deviceOffAction = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICEOffAction)) != 0;
                        schedulerData.setDeviceOffAction(deviceOffAction);
                        int schedulerId = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(SCHEDULERID));
                        schedulerData.setSchedulerId(schedulerId);
                        schedulerDataArrayList.add(schedulerData);
                    }
                }

                // The three lists are attached only after all three queries have run.
                device.setDeviceUsersList(dUsers);

                device.setDevicePendingUsers(dPendingUsers);
                device.setDeviceSchedulerData(schedulerDataArrayList);
                dbUser.close();

            }
        }
        db.close();
        return device;
    }

    /**
     * Reads every Device row and builds a Device from each with the same column mapping as
     * getDevice, so a mapping change must be made in both methods. It then runs the three
     * linked-table queries per device, so N devices cost 1 + 3N queries. An empty table gives an
     * empty list, never null.
     */
    public ArrayList<Device> getDeviceList() {
        ArrayList<Device> deviceList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_DEVICE,
                new String[]{"*"},
                null, null, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // A new Device is created for each row. Unlike getDevice, this method creates
                // nothing for ids that are not stored.
                Device device = new Device();
                String tempDeviceID = cursor.getString(cursor.getColumnIndex(DEVICE_ID));
                device.setDeviceID(tempDeviceID);
                Logger.i("SmartPlugDBset Device device id", tempDeviceID);
                String tempDeviceAvgUsage = cursor.getString(cursor.getColumnIndex(DEVICE_AVG_USAGE));
                device.setDeviceAvgUsage(tempDeviceAvgUsage);
                String tempDeviceName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                device.setDeviceName(tempDeviceName);
                String tempDeviceConnectionType = cursor.getString(cursor.getColumnIndex(DEVICE_CONNECTION_TYPE));
                device.setDeviceConnectionType(tempDeviceConnectionType);
                boolean tempDeviceControlStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_CONTROL_STATUS)) != 0;
                device.setDeviceControlStatus(tempDeviceControlStatus);
                String tempDeviceCostPerUnit = cursor.getString(cursor.getColumnIndex(DEVICE_COST_PER_UNIT));
                device.setDeviceCostPerUnit(tempDeviceCostPerUnit);
                String tempDeviceCurrency = cursor.getString(cursor.getColumnIndex(DEVICE_CURRENCY));
                device.setDeviceCurrency(tempDeviceCurrency);
                String tempEmergencyContact1 = cursor.getString(cursor.getColumnIndex(DEVICE_EMERGENCY_CONTACT_1));
                device.setDeviceEmergencyContact1(tempEmergencyContact1);
                String tempEmergencyContact2 = cursor.getString(cursor.getColumnIndex(DEVICE_EMERGENCY_CONTACT_2));
                device.setDeviceEmergencyContact2(tempEmergencyContact2);
                String tempDeviceImagePath = cursor.getString(cursor.getColumnIndex(DEVICE_IMAGE_PATH));
                device.setDeviceImagePath(tempDeviceImagePath);
                boolean tempDeviceIsAuthenticated = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_AUTHENTICATED)) != 0;
                device.setDeviceIsAuthenticated(tempDeviceIsAuthenticated);
                boolean tempDeviceIsDormant = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_DORMANT)) != 0;
                device.setDeviceIsDormant(tempDeviceIsDormant);
                boolean tempDeviceIsMaster = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_MASTER)) != 0;
                device.setDeviceIsMaster(tempDeviceIsMaster);
                boolean tempDeviceMuteStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_IS_MUTE)) != 0;
                device.setDeviceIsMute(tempDeviceMuteStatus);
                boolean tempDeviceDefaultState = cursor.getInt(cursor.getColumnIndex(DEVICE_DEFAULT_STATE)) != 0;
                device.setDeviceDefaultState(tempDeviceDefaultState);
                String tempDeviceMotionSensorInitiatorID = cursor.getString(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_INIATOR_ID));
                device.setDeviceMotionSensorInitiator(tempDeviceMotionSensorInitiatorID);
                boolean tempDeviceMotionSensorState = cursor.getInt(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_STATE)) != 0;
                device.setDeviceMotionSensorState(tempDeviceMotionSensorState);
                String tempDeviceMsisdn = cursor.getString(cursor.getColumnIndex(DEVICE_MSISDN));
                device.setDeviceMSISDN(tempDeviceMsisdn);
                String tempDeviceSchedulePeriod = cursor.getString(cursor.getColumnIndex(DEVICE_SCHEDULE_PERIOD));
                device.setDeviceSchedulePeriod(tempDeviceSchedulePeriod);
                boolean tempDeviceScheduleStatus = cursor.getInt(cursor.getColumnIndex(IS_DEVICE_SCHEDULE_STATUS)) != 0;
                device.setDeviceScheduleStatus(tempDeviceScheduleStatus);
                String tempDeviceUssd = cursor.getString(cursor.getColumnIndex(DEVICE_USSD));
                device.setDeviceUSSD(tempDeviceUssd);
                String tempDeviceRating = cursor.getString(cursor.getColumnIndex(DEVICE_WATT));
                device.setDeviceWATT(tempDeviceRating);
                String countryCodeOne = cursor.getString(cursor.getColumnIndex(DEVICE_COUNTRY_CODE_1));
                device.setDeviceCountryCodeOne(countryCodeOne);
                String countryCodeTwo = cursor.getString(cursor.getColumnIndex(DEVICE_COUNTRY_CODE_2));
                device.setDeviceCountryCodeTwo(countryCodeTwo);
                boolean tempNotifyStatus = cursor.getInt(cursor.getColumnIndex(DEVICE_NOTIFY_STATUS)) != 0;
                device.setDeviceNotifyStatus(tempNotifyStatus);
                boolean tempActionPending = cursor.getInt(cursor.getColumnIndex(DEVICE_ACTIONPENDING)) != 0;
                device.setActionPending(tempActionPending);
                boolean tempNewUserForbid = cursor.getInt(cursor.getColumnIndex(DEVICE_NEW_USERS_FORBID_STATUS)) != 0;
                device.setDeviceNewUserForbid(tempNewUserForbid);
                boolean tempImageUploaded = cursor.getInt(cursor.getColumnIndex(DEVICE_IMG_UPLOADED)) != 0;
                device.setDeviceImageUploaded(tempImageUploaded);
                String tempImageName = cursor.getString(cursor.getColumnIndex(DEVICE_IMG_NAME));
                device.setDeviceImageName(tempImageName);
                boolean tempImageChanged = cursor.getInt(cursor.getColumnIndex(DEVICE_IMG_CHANGED)) != 0;
                device.setDeviceImageChanged(tempImageChanged);
                boolean tempDeviceResetIp = cursor.getInt(cursor.getColumnIndex(DEVICE_RESET_IP)) != 0;
                device.setDeviceResetIP(tempDeviceResetIp);
                String tempDeviceSerialNo = cursor.getString(cursor.getColumnIndex(DEVICE_SERIAL_NO));
                device.setDeviceSerialNo(tempDeviceSerialNo);
                String tempDeviceExpiryDate = cursor.getString(cursor.getColumnIndex(DEVICE_EXPIRY_DATE));
                device.setExpiryDate(tempDeviceExpiryDate);
                boolean tempDeviceMotionSensorPendingSate = cursor.getInt(cursor.getColumnIndex(DEVICE_MOTION_SENSOR_STATE_PENDING)) == 1;
                device.setMotionSensorStatePending(tempDeviceMotionSensorPendingSate);
                boolean deviceImageUpdated = cursor.getInt(cursor.getColumnIndex(DEVICE_IMAGE_UPDATED)) == 1;
                device.setDeviceImageUpdated(deviceImageUpdated);
                String deviceBrand = cursor.getString(cursor.getColumnIndex(DEVICE_BRAND));
                device.setDeviceBrand(deviceBrand);


                ArrayList<DeviceUser> dUsers = new ArrayList<>();
                ArrayList<String> dPendingUsers = new ArrayList<>();
                ArrayList<DeviceSchedulerData> schedulerDataArrayList = new ArrayList<>();
                SQLiteDatabase dbUser = this.getWritableDatabase();
                // LIKE here treats % and _ in the id as wildcards and ignores ASCII letter case.
                // The pending-user and schedule lookups below use exact =.
                Cursor cursorDUSER = dbUser.rawQuery("SELECT * FROM " + TABLE_DEVICE_USER + " WHERE DeviceID LIKE ?",
                        new String[]{String.valueOf(tempDeviceID)});
                if (cursorDUSER != null) {

                    while (cursorDUSER.moveToNext()) {
                        DeviceUser dUser = new DeviceUser();
                        String userEmailID = cursorDUSER.getString(cursorDUSER.getColumnIndex(DEVICE_USER_EMAIL_ID));
                        dUser.setUserEmailID(userEmailID);
                        boolean userBlockStatus = cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_BLOCK_STATUS)) != 0;
                        dUser.setUserBlockStatus(userBlockStatus);
                        boolean userDormantStatus = cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_DORMANT_STATUS)) != 0;
                        dUser.setUserMaster(cursorDUSER.getInt(cursorDUSER.getColumnIndex(DEVICE_USER_IS_MASTER)) != 0);
                        dUser.setUserDormantStatus(userDormantStatus);
                        dUsers.add(dUser);
                    }
                }

                Cursor cursorDPUSER = dbUser.rawQuery("SELECT * FROM " + TABLE_DEVICE_PENDING_USER + " WHERE DeviceID = ?",
                        new String[]{String.valueOf(tempDeviceID)});
                if (cursorDPUSER != null) {

                    while (cursorDPUSER.moveToNext()) {
                        String pendingUserMail = cursorDPUSER.getString(cursorDPUSER.getColumnIndex(DEVICE_USER_PENDING_EMAIL));
                        dPendingUsers.add(pendingUserMail);
                    }
                }

                Cursor cursorSCHEDULE = dbUser.rawQuery(" SELECT * FROM " + TABLE_DEVICE_SCHEDULER_DATA + " WHERE DeviceID = ?",
                        new String[]{String.valueOf(tempDeviceID)});
                if (cursorSCHEDULE != null) {

                    while (cursorSCHEDULE.moveToNext()) {
                        DeviceSchedulerData schedulerData = new DeviceSchedulerData();
                        String deviceOnTime = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEONTIME));
                        schedulerData.setDeviceOnTime(deviceOnTime);
                        String deviceOffTime = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEOFFTIME));
                        schedulerData.setDeviceOffTime(deviceOffTime);
                        String devicePeriod = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICEPERIOD));
                        schedulerData.setDevicePeriod(devicePeriod);
                        String deviceScheduledByEmail = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULEByEMAIL));
                        schedulerData.setDeviceScheduleByEmail(deviceScheduledByEmail);
                        boolean deviceScheduleStatus = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULESTATUS)) != 0;
                        schedulerData.setDeviceScheduleStatus(deviceScheduleStatus);
                        String deviceScheduledById = cursorSCHEDULE.getString(cursorSCHEDULE.getColumnIndex(DEVICESCHEDULEById));
                        schedulerData.setDeviceScheduleById(deviceScheduledById);
                        boolean deviceOnAction = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICEONACTION)) != 0;
                        schedulerData.setDeviceOnAction(deviceOnAction);
                        boolean deviceOffAction = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(DEVICEOffAction)) != 0;
                        schedulerData.setDeviceOffAction(deviceOffAction);
                        int schedulerId = cursorSCHEDULE.getInt(cursorSCHEDULE.getColumnIndex(SCHEDULERID));
                        schedulerData.setSchedulerId(schedulerId);
                        schedulerDataArrayList.add(schedulerData);
                    }
                }
                // The linked-table handle is closed after each device's three queries. The next
                // device's pass fetches it again through getWritableDatabase.
                dbUser.close();

                device.setDeviceUsersList(dUsers);

                device.setDevicePendingUsers(dPendingUsers);
                device.setDeviceSchedulerData(schedulerDataArrayList);
                deviceList.add(device);

            }
        }

        Logger.e(TAG, "deviceList Size = " + deviceList.size());
        db.close();
        return deviceList;
    }

    /**
     * Writes each schedule in the list onto the rows that share its schedulerId, then returns the
     * last update's row count. An empty list returns 0 without touching the database.
     */
    public long updateDeviceScheduler(Device device, ArrayList<DeviceSchedulerData> data) {
        long result = 0;
        for (int i = 0; i < data.size(); i++) {
            // The database is fetched and closed once per element, so each element of a long list
            // reopens it.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DEVICESCHEDULESTATUS, data.get(i).isDeviceScheduleStatus());
            values.put(DEVICEOFFTIME, data.get(i).getDeviceOffTime());
            values.put(DEVICEONTIME, data.get(i).getDeviceOnTime());
            values.put(DEVICEPERIOD, data.get(i).getDevicePeriod());
            // SCHEDULERID is written back with the same value the filter matches, so it never
            // changes here. DeviceID is not among the values and keeps its stored text.
            values.put(SCHEDULERID, data.get(i).getSchedulerId());
            values.put(DEVICEONACTION, data.get(i).isDeviceOnAction());
            values.put(DEVICEOffAction, data.get(i).isDeviceOffAction());
            values.put(DEVICESCHEDULEByEMAIL, data.get(i).getDeviceScheduleByEmail());
            values.put(DEVICESCHEDULEById, data.get(i).getDeviceScheduleById());
            // Which row to update, based on the ID
            try {
                // The filter is built by concatenating the int and carries no device id, so every
                // row with that schedulerId is overwritten, whichever device it belongs to. If no
                // row has that id, update returns 0 and nothing is inserted. For example, with two
                // elements of ids 4 and 7 where only 4 is stored, the method returns 0, the count
                // from the last element.
                result = db.update(TABLE_DEVICE_SCHEDULER_DATA,
                        values,
                        SCHEDULERID + " = " + data.get(i).getSchedulerId(),
                        null);
                db.close();
                // The device's in-memory schedule list is replaced by the whole argument list.
                device.setDeviceSchedulerData(data);

            } catch (Exception e) {
                // A failed element is logged and skipped. result keeps the previous element's
                // count, and the loop carries on with the next element.
                e.printStackTrace();
                continue;
            }
        }
        return result;
    }

    /**
     * Deletes the Device row for the id and, only if one was removed, its DeviceUser and
     * DeviceSchedulerData rows using the same filter. DevicePendingUser rows are not touched.
     * Returns the number of Device rows removed, for example 1 for a stored id and 0 for an
     * unknown one.
     */
    public long deleteDevice(String deviceIID) {
        //DELETE DEVICE
        String whereClause = null;
        String[] whereArgs = null;

        // A null id leaves the filter null, which deletes every Device row and then, if any
        // existed, every user and schedule row.
        if (deviceIID != null) {
            whereClause = DEVICE_ID + " = ?";
            whereArgs = new String[]{deviceIID};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_DEVICE,
                whereClause,
                whereArgs);
        // Because of this check, an id with no Device row leaves any user or schedule rows under
        // that id where they are.
        if (result > 0) {
            db.delete(TABLE_DEVICE_USER,
                    whereClause,
                    whereArgs);
            db.delete(TABLE_DEVICE_SCHEDULER_DATA,
                    whereClause,
                    whereArgs);
        }
        db.close();
        //Close Database Connection
        return result;
    }

    public long truncateDeviceTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A where clause of "1" is true for every row, so all devices are removed and delete
        // returns how many. DeviceUser, DevicePendingUser and DeviceSchedulerData keep all their
        // rows.
        long result = db.delete(TABLE_DEVICE, "1", null);
        db.close();
        return result;
    }

    /**
     * Inserts each user for the device one at a time through addUser and counts the inserts whose
     * rowid is positive. insert returns -1 on failure, so three users with one failed insert give
     * 2, and an empty list gives 0. Nothing is removed first, so calling it again with the same
     * users adds duplicate rows.
     */
    public long addDeviceUsers(String deviceIID, List<DeviceUser> data) {
        long result = 0;
        for (int i = 0; i < data.size(); i++) {
            long id = addUser(deviceIID, data.get(i));
            if (id > 0)
                result += 1;
        }
        Logger.e(TAG, result + " users added for device id = " + deviceIID);
        return result;
    }

    /**
     * Forwards the user's email and flags to the private overload. The device id is the first
     * parameter here but the second parameter there.
     */
    public long addUser(String deviceIID, DeviceUser data) {
        return addUser(data.getUserEmailID(),
                deviceIID,
                data.isUserDormantStatus(),
                data.isUserBlockStatus(), data.isUserMaster());
    }

    /**
     * Inserts one DeviceUser row with all three flags set, so none of them is left NULL. The
     * database is opened and closed for this single row, and the method returns the rowid or -1.
     */
    private long addUser(String userEmailID, String deviceId,
                         boolean userDormantStatus, boolean userBlockStatus, boolean userIsMaster) {

        ContentValues values = new ContentValues();
        values.put(DEVICE_USER_EMAIL_ID, userEmailID);
        values.put(DEVICE_USER_DORMANT_STATUS, userDormantStatus);
        values.put(DEVICE_USER_BLOCK_STATUS, userBlockStatus);
        values.put(DEVICE_ID, deviceId);
        values.put(DEVICE_USER_IS_MASTER, userIsMaster);
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(TABLE_DEVICE_USER,
                null,
                values);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * Stores one schedule under the given device id, so getDevice and getDeviceList will list it.
     * Returns the rowid, or -1 when the insert fails.
     */
    public long addSchedulerData(String deviceIId, DeviceSchedulerData data) {
        return addSchedulerData(data.getDeviceOnTime(),
                deviceIId,
                data.getDeviceOffTime(),
                data.getDevicePeriod(), data.isDeviceOnAction(), data.isDeviceOffAction(),
                data.isDeviceScheduleStatus(), data.getDeviceScheduleByEmail(), data.getDeviceScheduleById(), data.getSchedulerId());
    }


    /**
     * Nothing checks whether a row with this schedulerId already exists. Repeating a call adds a
     * second row, and updateDeviceScheduler would then overwrite both rows together.
     */
    private long addSchedulerData(String deviceOnTime, String deviceId,
                                  String deviceOffTime, String devicePeriod,
                                  boolean deviceOnAction, boolean deviceOffAction, boolean deviceScheduleStatus,
                                  String deviceScheduleByEmail, String deviceScheduleById, int schedulerID) {

        ContentValues values = new ContentValues();
        values.put(DEVICEONTIME, deviceOnTime);
        values.put(DEVICE_ID, deviceId);
        values.put(DEVICEOFFTIME, deviceOffTime);
        values.put(DEVICEPERIOD, devicePeriod);
        values.put(DEVICEONACTION, deviceOnAction);
        values.put(DEVICEOffAction, deviceOffAction);
        values.put(DEVICESCHEDULESTATUS, deviceScheduleStatus);
        values.put(DEVICESCHEDULEByEMAIL, deviceScheduleByEmail);
        values.put(DEVICESCHEDULEById, deviceScheduleById);
        values.put(SCHEDULERID, schedulerID);
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(TABLE_DEVICE_SCHEDULER_DATA,
                null,
                values);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * Inserts every element, closes the database and returns the last rowid. An empty list returns
     * 0. No DeviceID is stored in these rows, so getDevice's DeviceID lookup does not find them.
     */
    public long addSchedulerDataList(ArrayList<DeviceSchedulerData> data) {
        // One database handle serves the whole loop and is closed once, after the last element.
        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        for (int i = 0; i < data.size(); i++) {

            ContentValues values = new ContentValues();
            values.put(DEVICESCHEDULESTATUS, data.get(i).isDeviceScheduleStatus());
            values.put(DEVICEOFFTIME, data.get(i).getDeviceOffTime());
            values.put(DEVICEONTIME, data.get(i).getDeviceOnTime());
            values.put(DEVICEPERIOD, data.get(i).getDevicePeriod());
            values.put(DEVICEONACTION, data.get(i).isDeviceOnAction());
            values.put(DEVICEOffAction, data.get(i).isDeviceOffAction());
            values.put(DEVICESCHEDULEByEMAIL, data.get(i).getDeviceScheduleByEmail());
            values.put(SCHEDULERID, data.get(i).getSchedulerId());
            values.put(DEVICESCHEDULEById, data.get(i).getDeviceScheduleById());
            try {
                // result holds only the last insert's rowid, or -1 if that last insert failed. A
                // failure earlier in the list does not show in the return value.
                result = db.insert(TABLE_DEVICE_SCHEDULER_DATA,
                        null,
                        values);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        db.close();
        return result;
    }

    /**
     * Renames an email in every DeviceUser row that has it, across all devices, and returns how
     * many rows changed. Pending-user rows with the old email stay as they are, and a null old
     * email is searched as the text "null".
     */
    public long updateUser(String oldUserEmailID,
                           String newUserEmailID) {

        String whereClause = DEVICE_USER_EMAIL_ID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DEVICE_USER_EMAIL_ID, newUserEmailID);

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.update(TABLE_DEVICE_USER,
                values,
                whereClause,
                new String[]{String.valueOf(oldUserEmailID)});
        db.close();
        //Close Database Connection
        return result;
    }

    /**
     * Writes only the dormant and block flags for one pair of device id and email; the master flag
     * and the email stay unchanged. If that pair is stored more than once, every copy changes and
     * each copy is counted in the result.
     */
    public long updateUserBlockStatus(Device device, DeviceUser deviceUser) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_USER_DORMANT_STATUS, deviceUser.isUserDormantStatus());
        values.put(DEVICE_USER_BLOCK_STATUS, deviceUser.isUserBlockStatus());

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.update(TABLE_DEVICE_USER,
                values,
                DEVICE_ID + " = ? AND " + DEVICE_USER_EMAIL_ID + " = ?",
                new String[]{String.valueOf(device.getDeviceID()), String.valueOf(deviceUser.getUserEmailID())});
        db.close();
        //Close Database Connection
        return result;
    }

    /**
     * Removes the email's DeviceUser rows for every device, not just one. A null email gives a
     * null filter and empties the whole table. Returns the number of rows deleted.
     */
    public long deleteUser(String userEmailID) {
        String whereClause = null;
        String[] whereArgs = null;

        if (userEmailID != null) {
            whereClause = DEVICE_USER_EMAIL_ID + " = ?";
            whereArgs = new String[]{userEmailID};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_DEVICE_USER,
                whereClause,
                whereArgs);
        // this.close() closes the helper's open database rather than only the local reference. The
        // next getWritableDatabase call opens it again.
        this.close();
        //Close Database Connection
        return result;
    }

    /**
     * Deletes every schedule of one device; a null id deletes every schedule. Rows with no
     * DeviceID, such as those written by addSchedulerDataList, never match "= ?" and are removed
     * only in the null case.
     */
    public long deleteScheduler(String deviceId) {
        String whereClause = null;
        String[] whereArgs = null;

        if (deviceId != null) {
            whereClause = DEVICE_ID + " = ?";
            whereArgs = new String[]{deviceId};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_DEVICE_SCHEDULER_DATA,
                whereClause,
                whereArgs);
        this.close();
        return result;
    }

    /**
     * Adds one pending email for a device and returns its rowid or -1. No check stops the same
     * pair being stored twice, and getDevice would then list that email twice.
     */
    public long addDevicePendingUser(String deviceId, String userEmail) {

        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, deviceId);
        values.put(DEVICE_USER_PENDING_EMAIL, userEmail);
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(TABLE_DEVICE_PENDING_USER,
                null,
                values);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * Deletes the email's pending rows for every device, not just one; a null email empties the
     * table. Returns the number of rows deleted and then closes the helper.
     */
    public long deleteDevicePendingUserTable(String userEmail) {
        String whereClause = null;
        String[] whereArgs = null;

        if (userEmail != null) {
            whereClause = DEVICE_USER_PENDING_EMAIL + " = ?";
            whereArgs = new String[]{userEmail};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_DEVICE_PENDING_USER,
                whereClause,
                whereArgs);
        this.close();
        return result;
    }

    /**
     * Changes only the device's schedule flag column. The DeviceSchedulerData rows and their own
     * status flags are not touched. Returns 1 when the id is stored and 0 otherwise.
     */
    public long updateDeviceScheduleStatus(Device device) {

        ContentValues values = new ContentValues();
        values.put(IS_DEVICE_SCHEDULE_STATUS, device.isDeviceScheduleStatus());

        String whereClause = DEVICE_ID + " = ?";
        Logger.i(TAG + "  device id", device.getDeviceID());
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.update(TABLE_DEVICE,
                values,
                whereClause,
                new String[]{String.valueOf(device.getDeviceID())});
        db.close();
        //Close Database Connection
        return result;
    }

    /**
     * Overwrites every column of the matching Device row from the object except DeviceID,
     * DEVICE_SERIAL_NO and DEVICE_IMAGE_UPDATED, which keep their stored values. Returns 1 when
     * the id exists, and 0 when it does not or when update throws. It never inserts, so a new
     * device must go through addDevice first.
     */
    public long updateDevice(Device device) {

        ContentValues values = new ContentValues();
        values.put(DEVICE_NAME, device.getDeviceName());
        values.put(DEVICE_AVG_USAGE, device.getDeviceAvgUsage());
        values.put(DEVICE_CONNECTION_TYPE, device.getDeviceConnectionType());
        values.put(DEVICE_CONTROL_STATUS, device.isDeviceControlStatus());
        values.put(DEVICE_COST_PER_UNIT, device.getDeviceCostPerUnit());
        values.put(DEVICE_CURRENCY, device.getDeviceCurrency());
        values.put(DEVICE_EMERGENCY_CONTACT_1, device.getDeviceEmergencyContact1());
        values.put(DEVICE_EMERGENCY_CONTACT_2, device.getDeviceEmergencyContact2());
        values.put(DEVICE_COUNTRY_CODE_1, device.getDeviceCountryCodeOne());
        values.put(DEVICE_COUNTRY_CODE_2, device.getDeviceCountryCodeTwo());
        values.put(DEVICE_IMAGE_PATH, device.getDeviceImagePath());
        values.put(DEVICE_IS_AUTHENTICATED, device.isDeviceIsAuthenticated());
        values.put(DEVICE_IS_DORMANT, device.isDeviceIsDormant());
        values.put(DEVICE_IS_MASTER, device.isDeviceIsMaster());
        values.put(DEVICE_NEW_USERS_FORBID_STATUS, device.isDeviceNewUserForbid());
        values.put(DEVICE_IS_MUTE, device.isDeviceIsMute());
        values.put(DEVICE_DEFAULT_STATE, device.isDeviceDefaultState());
        values.put(DEVICE_MOTION_SENSOR_INIATOR_ID, device.getDeviceMotionSensorInitiator());
        values.put(DEVICE_MOTION_SENSOR_STATE, device.isDeviceMotionSensorState());
        values.put(DEVICE_MSISDN, device.getDeviceMSISDN());
        Logger.i(TAG, "DEVICE_SCHEDULE_PERIOD " + device.getDeviceSchedulePeriod());
        values.put(DEVICE_SCHEDULE_PERIOD, device.getDeviceSchedulePeriod());
        values.put(IS_DEVICE_SCHEDULE_STATUS, device.isDeviceScheduleStatus());
        values.put(DEVICE_USSD, device.getDeviceUSSD());
        values.put(DEVICE_WATT, device.getDeviceWATT());
        values.put(DEVICE_NOTIFY_STATUS, device.isDeviceNotifyStatus());
        values.put(DEVICE_ACTIONPENDING, device.isActionPending());
        values.put(DEVICE_RESET_IP, device.isDeviceResetIP());
        values.put(DEVICE_IMG_UPLOADED, device.isDeviceImageUploaded());
        values.put(DEVICE_IMG_NAME, device.getDeviceImageName());
        values.put(DEVICE_IMG_CHANGED, device.isDeviceImageChanged());
        values.put(DEVICE_EXPIRY_DATE, device.getExpiryDate());
        values.put(DEVICE_MOTION_SENSOR_STATE_PENDING, device.isMotionSensorStatePending());
        values.put(DEVICE_BRAND, device.getDeviceBrand());

        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        try {
            Logger.i(TAG + " updateDevice device id", device.getDeviceID());
            result = db.update(TABLE_DEVICE,
                    values,
                    DEVICE_ID + " = ?",
                    new String[]{String.valueOf(device.getDeviceID())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the database whether or not update threw.
            db.close();
        }
        //Close Database Connection
        return result;
    }

    /**
     * Sets only DEVICE_IMAGE_UPDATED, the one flag updateDevice leaves alone. Returns 1 for a
     * stored id, and 0 otherwise or when update throws.
     */
    public long updateDeviceImageStatus(Device device) {

        ContentValues values = new ContentValues();
        values.put(DEVICE_IMAGE_UPDATED, device.isDeviceImageUpdated());
        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        try {
            Logger.i(TAG + " updateDevice device id", device.getDeviceID());
            result = db.update(TABLE_DEVICE,
                    values,
                    DEVICE_ID + " = ?",
                    new String[]{String.valueOf(device.getDeviceID())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        //Close Database Connection
        return result;
    }
}
