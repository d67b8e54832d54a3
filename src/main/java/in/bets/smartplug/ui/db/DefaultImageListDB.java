/*
 * Keeps two SQLite tables of image records: default images, each with a name, a path and an SD
 * card path, and custom images, each with a name and an SD card path. Default rows are inserted
 * with only a name and a path. updateDefaultImageList later fills in the SD card path by matching
 * on the path. Every public data method gets the helper's database, does one insert, update, query
 * or delete, and closes the database before returning, so the next call reopens it. Any schema
 * version change drops both tables and recreates them empty.
 */
package in.bets.smartplug.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.bets.smartplug.ui.model.CustomImageList;
import in.bets.smartplug.ui.model.DefaultImageList;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

public class DefaultImageListDB extends SQLiteOpenHelper {
    public static String TABLE_DEFAULT_IMAGE = "default_image_list";
    public static String DEFAULT_IMAGE_NAME = "defaultImageName";
    public static String DEFAULT_IMAGE_PATH = "defaultImagePath";
    public static String DEFAULT_IMAGE_SD_CARD_PATH = "defaultImageSDCardPath";

    public static String TABLE_CUSTOM_IMAGE_NAME = "custom_image_list";
    public static String CUSTOM_IMAGE_NAME = "customImageName";
    public static String SD_CARD_PATH = "sdCardPath";

    /**
     * Set only in onCreate, to the database being created; the data methods use their own local
     * database reference instead.
     */
    private SQLiteDatabase db;
    // Logcat TAG
    private String TAG = DefaultImageListDB.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 14;

    // Database Name
    private static final String DATABASE_NAME = "DefaultImageList";

    // Table Create Statements
    private static final String DEFAULTIMAGE_CREATE_TABLE = "CREATE TABLE "
            + TABLE_DEFAULT_IMAGE + "(" + DEFAULT_IMAGE_NAME + " Text,"
            + DEFAULT_IMAGE_PATH + " Text,"
            + DEFAULT_IMAGE_SD_CARD_PATH + " Text"
            + ")";

    /**
     * Neither table has a primary key or unique constraint, so inserting the same name or path
     * twice gives duplicate rows.
     */
    private static final String CUSTOM_IMAGE_CREATE_TABLE = "CREATE TABLE "
            + TABLE_CUSTOM_IMAGE_NAME + "(" + CUSTOM_IMAGE_NAME + " Text,"
            + SD_CARD_PATH + " Text"
            + ")";
    private final Context context;

    /**
     * The database file is not opened here; it is created or upgraded on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DefaultImageListDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Logger.e(TAG, "constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        this.db = db;
        // Called by the helper the first time the database file is opened, and again by onUpgrade
        // after both tables are dropped.
        db.execSQL(DEFAULTIMAGE_CREATE_TABLE);
        db.execSQL(CUSTOM_IMAGE_CREATE_TABLE);
        Logger.i(TAG, "table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_IMAGE_NAME);

        // create new tables
        onCreate(db);
    }

    /*
    * Creating ImageList
    */
    public long addDefaultImage(DefaultImageList defaultImageList) throws Exception {
        // Inserts a default image row holding only its name and path; the SD card path column
        // stays null until updateDefaultImageList writes it. Returns the new row id, or -1 when
        // SQLite reports that the insert failed.
        Logger.i(TAG, "Add DefaultImageList");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DEFAULT_IMAGE_NAME, defaultImageList.getDefaultImageName());
        values.put(DEFAULT_IMAGE_PATH, defaultImageList.getDefaultImagePath());

        // The single insert runs in an explicit transaction, which is marked successful and ended
        // before the database is closed.
        db.beginTransaction();

        // insert row
        long rowId = db.insert(TABLE_DEFAULT_IMAGE, null, values);
        Logger.i(TAG, "todo:" + rowId);
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing here means each call reopens the database, so callers have nothing to clean up.
        closeDB();

        return rowId;

    }

    /*
    * Creating CustomImageList
    */
    public long addCustomImage(CustomImageList customImageList) throws Exception {
        // Same pattern as addDefaultImage, but the custom table gets the name and the SD card path
        // together in one row.
        Logger.i(TAG, "Add CustomImageList");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CUSTOM_IMAGE_NAME, customImageList.getCustomImageName());
        values.put(SD_CARD_PATH, customImageList.getSdCardPath());

        db.beginTransaction();
        // insert row
        long rowId = db.insert(TABLE_CUSTOM_IMAGE_NAME, null, values);
        Logger.i(TAG, "custom Image : " + rowId);
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDB();

        return rowId;
    }

    /*
    * Updating the SD card path of a default image, matched by its image path
    */
    public long updateDefaultImageList(DefaultImageList defaultImageList) throws Exception {
        // Writes only the SD card path column and matches rows by image path, so every row with
        // that path is changed. Returns the number of rows updated: for example 0 when no row has
        // that path, and 2 when two rows share it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DEFAULT_IMAGE_SD_CARD_PATH, defaultImageList.getDefaultImageSDCardPath());

        String imagePath = defaultImageList.getDefaultImagePath();
        Logger.i(TAG, "** DEFAULT IMAGE NAME : " + imagePath);
        db.beginTransaction();
        // updating row
        long rowsUpdated = db.update(TABLE_DEFAULT_IMAGE, values, DEFAULT_IMAGE_PATH + " = ?",
                new String[] { imagePath });
        Logger.i(TAG, "VALUE--> " + values);
        Logger.i(TAG, "**DB UPDATED--> " + rowsUpdated);
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDB();
        return rowsUpdated;
    }

    /*
    * Updating a imageName
    */
    public long updateCustomImageList(CustomImageList customImageList) throws Exception {
        // Rows are matched on the custom name and that same name is written back, so in effect
        // only the SD card path changes; with two rows of that name, both get the new path and 2
        // is returned.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CUSTOM_IMAGE_NAME, customImageList.getCustomImageName());
        values.put(SD_CARD_PATH, customImageList.getSdCardPath());

        db.beginTransaction();
        long rowsUpdated = db.update(TABLE_CUSTOM_IMAGE_NAME, values, CUSTOM_IMAGE_NAME + " = ?",
                new String[]{customImageList.getCustomImageName()});
        Logger.i(TAG, "VALUE--> " + values);
        Logger.i(TAG, "**DB UPDATED--> " + rowsUpdated);
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDB();

        return rowsUpdated;
    }

    /*
    * getting All images from the DefaultImageList
    */
    public ArrayList<DefaultImageList> getAllImageList() throws Exception {
        // Builds one DefaultImageList per row from its name and path; the SD card path column is
        // not read. Both values are trimmed, so every row must hold a non-null name and path.
        ArrayList<DefaultImageList> arrDefaultImageList = new ArrayList<DefaultImageList>();
        String selectQuery = "SELECT  * FROM " + TABLE_DEFAULT_IMAGE;
        Logger.e("TAG", selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                DefaultImageList defaultImageList = new DefaultImageList();
                defaultImageList.setDefaultImageName(c.getString(c.getColumnIndex(DEFAULT_IMAGE_NAME)).trim());
                defaultImageList.setDefaultImagePath(c.getString(c.getColumnIndex(DEFAULT_IMAGE_PATH)).trim());
                arrDefaultImageList.add(defaultImageList);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrDefaultImageList;
    }

    /*
     * getting all imagesPath from the DefaultImageList
     */
    public ArrayList<String> getAllImagePath() throws Exception {
        SQLiteDatabase db = this.getReadableDatabase();
        // Selects only the path column with no filter or ordering, so rows come back in SQLite's
        // default order and duplicates are kept.
        Cursor c = db.query(TABLE_DEFAULT_IMAGE,
                new String[]{DEFAULT_IMAGE_PATH}, null, null, null, null, null,
                null);

        ArrayList<String> arrImagePath = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String sPath = (c.getString(c.getColumnIndex(DEFAULT_IMAGE_PATH)));
                arrImagePath.add(sPath);
                Logger.i("Image name path ", arrImagePath.toString());

            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrImagePath;
    }

    /*
     * getting all imageName from the DefaultImageList
     */
    public ArrayList<String> getAllImageName() throws Exception {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same single-column read as getAllImagePath, over the name column; unlike
        // getAllImageList, the values are not trimmed.
        Cursor c = db.query(TABLE_DEFAULT_IMAGE,
                new String[]{DEFAULT_IMAGE_NAME}, null, null, null, null, null,
                null);

        ArrayList<String> arrImageName = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String sName = (c.getString(c.getColumnIndex(DEFAULT_IMAGE_NAME)));
                arrImageName.add(sName);
                Logger.i("Image name array ", arrImageName.toString());
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrImageName;
    }

    /*
     * getting customImages from the imageList
     */
    public ArrayList<String> getCustomImageNameFromSDCard() throws Exception {
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads the name column of the custom table; no file system access happens here.
        Cursor c = db.query(TABLE_CUSTOM_IMAGE_NAME,
                new String[]{CUSTOM_IMAGE_NAME}, null, null, null, null, null,
                null);

        ArrayList<String> arrCustomImageNameSDCard = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String customImageName = (c.getString(c.getColumnIndex(CUSTOM_IMAGE_NAME)));
                arrCustomImageNameSDCard.add(customImageName);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrCustomImageNameSDCard;
    }

    /*
    * getting SD card paths from the DefaultImageList
    */
    public ArrayList<String> getDefaultImagePathFromSDCard() throws Exception {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows never passed to updateDefaultImageList still hold null here, so the list can
        // contain null entries next to real paths.
        Cursor c = db.query(TABLE_DEFAULT_IMAGE,
                new String[]{DEFAULT_IMAGE_SD_CARD_PATH}, null, null, null, null, null,
                null);

        ArrayList<String> arrImagePathSDCard = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String sdPath = (c.getString(c.getColumnIndex(DEFAULT_IMAGE_SD_CARD_PATH)));
                Logger.i(TAG, "sd card location " + sdPath);
                arrImagePathSDCard.add(sdPath);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrImagePathSDCard;
    }

    /*
    * getting imagePaths from the CustomImageList
    */
    public ArrayList<String> getCustomImagePathSDCard() throws Exception {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns one entry per custom row, null where a row was inserted without a path.
        Cursor c = db.query(TABLE_CUSTOM_IMAGE_NAME,
                new String[]{SD_CARD_PATH}, null, null, null, null, null,
                null);

        ArrayList<String> arrImagePathSDCard = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String sdPath = (c.getString(c.getColumnIndex(SD_CARD_PATH)));

                arrImagePathSDCard.add(sdPath);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return arrImagePathSDCard;
    }

    /**
     * Closing the database connection
     */
    public void closeDB() {
        // Gets the helper's cached database, which getReadableDatabase reopens if an earlier call
        // closed it, then closes it. Every data method calls this last, so the database is not
        // left open between calls.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /*
   * truncating the DefaultImageList Table
   */
    public long truncateDefaultImageListTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing 1 as the where clause deletes every row and makes delete return the number
        // removed, for example 5 for a five-row table; the table itself stays in place.
        long deletedRows = db.delete(TABLE_DEFAULT_IMAGE, "1", null);
        db.close();
        return deletedRows;
    }

    /*
    * truncating the CustomImageList Table
    */
    public long truncateCustomImageListTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same as truncateDefaultImageListTable but for the custom table; it closes the database
        // directly rather than through closeDB.
        long deletedRows = db.delete(TABLE_CUSTOM_IMAGE_NAME, "1", null);
        db.close();
        return deletedRows;
    }
}
