/*
 * Stores device acknowledgements and device alerts in two tables of one SQLite database, each row
 * holding an alert heading, message, time and type as text. Each create method inserts one
 * DeviceAcks into its table, each get method reads its whole table back into DeviceAcks objects,
 * and deleteAll empties one table. Every method opens the database through the helper and closes
 * it before returning. Any version change drops both tables and recreates them empty.
 */
package in.bets.smartplug.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.bets.smartplug.model.DeviceAcks;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceAckDB extends SQLiteOpenHelper {

    // Logcat tag
    private final String LOG = "Album Database Helper";

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "BeConnectAck";

    // Table Names
    private final String TABLE_DEVICE_ACK = "deviceAck";
    private final String TABLE_DEVICE_ALERT = "deviceAlert";

    // Common column names
    private final String DEVICEMSISDN = "deviceMsisdn";
    private final String DEVICEACKOPERATION = "deviceAckOperation";
    private final String DEVICENAME = "deviceName";
    private final String DEVICETYPE = "deviceType";
    private final String DEVICEACKDATE = "deviceAckDate";
    private final String DEVICEUSER = "deviceUser";

    private final String ALERT_TYPE = "alertType";
    private final String ALERT_MSG = "alertMsg";
    private final String ALERT_TIME = "alertTime";
    private final String ALERT_HEADING = "alertHeading";

    /**
     * Both tables have the same four columns, listed in a different order in each CREATE
     * statement; the reads look columns up by name, so the order has no effect.
     */
    private final String CREATE_TABLE_DEVICE_ACK = "CREATE TABLE "
            + TABLE_DEVICE_ACK + "(" + ALERT_HEADING + " TEXT," + ALERT_MSG + " TEXT," + ALERT_TIME + " TEXT," + ALERT_TYPE + " TEXT)";
    private final String CREATE_TABLE_DEVICE_ALERT = "CREATE TABLE "
            + TABLE_DEVICE_ALERT + "(" + ALERT_MSG + " TEXT," + ALERT_TIME + " TEXT," + ALERT_HEADING + " TEXT," + ALERT_TYPE + " TEXT)";

    public DeviceAckDB (Context context) {
        // Records only the name and version; the file is opened, and onCreate or onUpgrade runs,
        // on the first database call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_DEVICE_ACK);
        db.execSQL(CREATE_TABLE_DEVICE_ALERT);
    }

    /**
     * Discards all rows on upgrade: for example, moving from version 2 to 3 leaves both tables
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_ACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_ALERT);

        // create new tables
        onCreate(db);
    }

    /*
     * Create Device Acknowledgement
     */
    public long createDeviceAck(DeviceAcks deviceAcks) throws Exception {
        // Writes the four alert fields of the given object into the acknowledgement table, with no
        // transaction or duplicate check. Returns the row id, or -1 if SQLite rejects the insert.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALERT_MSG, deviceAcks.getAlertMessage());
        values.put(ALERT_TIME, deviceAcks.getAlertTime());
        values.put(ALERT_HEADING, deviceAcks.getAlertHeading());
        values.put(ALERT_TYPE, deviceAcks.getAlertType());
        // insert row
        long rowId = db.insert(TABLE_DEVICE_ACK, null, values);
        closeDB();
        return rowId;
    }

    /*
     * Create Device Alert
     */
    public long createDeviceAlert(DeviceAcks deviceAcks) throws Exception {
        // Same as createDeviceAck except for the target table, so the same object can be stored as
        // either kind of record.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALERT_MSG, deviceAcks.getAlertMessage());
        values.put(ALERT_TIME, deviceAcks.getAlertTime());
        values.put(ALERT_HEADING, deviceAcks.getAlertHeading());
        values.put(ALERT_TYPE, deviceAcks.getAlertType());
        // insert row
        long rowId = db.insert(TABLE_DEVICE_ALERT, null, values);
        closeDB();
        return rowId;
    }

    /*
     * Get All Devices Acknowledgements
     */
    public List<DeviceAcks> getAllDevicesAck() throws Exception {
        // No ORDER BY is given, so rows come back in SQLite's default order. Each field is copied
        // as stored, so a null column gives a null field.
        List<DeviceAcks> deviceAcksList = new ArrayList<DeviceAcks>();
        String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_ACK;

        Logger.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        //if TABLE has rows
        if (c.moveToFirst()) {
            do {
                DeviceAcks deviceAcks = new DeviceAcks();
                deviceAcks.setAlertMessage(c.getString(c.getColumnIndex(ALERT_MSG)));
                deviceAcks.setAlertTime(c.getString(c.getColumnIndex(ALERT_TIME)));
                deviceAcks.setAlertHeading(c.getString(c.getColumnIndex(ALERT_HEADING)));
                deviceAcks.setAlertType(c.getString(c.getColumnIndex(ALERT_TYPE)));
                //adding to list
                deviceAcksList.add(deviceAcks);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return deviceAcksList;
    }

    /*
   * Get All Devices Alert
   */
    public List<DeviceAcks> getAllDevicesAlert() throws Exception {
        // Mirror of getAllDevicesAck over the alert table; an empty table yields an empty list,
        // never null.
        List<DeviceAcks> deviceAcksList = new ArrayList<DeviceAcks>();
        String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_ALERT;

        Logger.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        //if TABLE has rows
        if (c.moveToFirst()) {
            do {
                DeviceAcks deviceAcks = new DeviceAcks();
                deviceAcks.setAlertMessage(c.getString(c.getColumnIndex(ALERT_MSG)));
                deviceAcks.setAlertTime(c.getString(c.getColumnIndex(ALERT_TIME)));
                deviceAcks.setAlertHeading(c.getString(c.getColumnIndex(ALERT_HEADING)));
                deviceAcks.setAlertType(c.getString(c.getColumnIndex(ALERT_TYPE)));
                //adding to list
                deviceAcksList.add(deviceAcks);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return deviceAcksList;
    }

    // Deleting all acknowledgements (true) or all alerts (false)
    public void deleteAll(boolean acknowledgements) {
        // Rows are removed with a plain delete, so both tables remain and no row count is
        // returned.
        SQLiteDatabase db = this.getWritableDatabase();
        if (acknowledgements)
            db.execSQL("delete from " + TABLE_DEVICE_ACK);
        else
            db.execSQL("delete from " + TABLE_DEVICE_ALERT);

        db.close();
    }

    // closing database
    public void closeDB() {
        // Gets the helper's database, reopening it if needed, and closes it; each insert and read
        // method calls this at its end.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
