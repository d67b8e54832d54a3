/*
 * Caches brands, each a text id and name, in one local SQLite table managed through
 * SQLiteOpenHelper. A change of DATABASE_VERSION runs onUpgrade, which drops and recreates the
 * table empty, so cached brands do not survive it. addBrand, getAllBrands and truncateBrandTable
 * close the helper's connection when done, and the next call reopens it.
 */
package in.bets.smartplug.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.bets.smartplug.ui.model.Brand;
import in.bets.smartplug.utility.Logger;

import java.util.ArrayList;

public class BrandDB extends SQLiteOpenHelper {

    private String TAG = "BrandDB";
    private static final int DATABASE_VERSION = 14;
    // Database Name
    private static final String DATABASE_NAME = "BrandName";

    // Brand table name
    public static String TABLE_BRAND = "brand_list";

    // Brand Table Columns names
    public static String BRAND_ID = "brandId";
    public static String BRAND_NAME = "brandName";

    private SQLiteDatabase db;

    /**
     * There is no key or unique constraint, so adding the same brandId twice stores two rows, and
     * updateBrand then rewrites every row with that id.
     */
    private static final String BRANDCREATETABLE = "CREATE TABLE "
            + TABLE_BRAND + "(" + BRAND_ID + " " + "Text" + ","
            + BRAND_NAME + " " + "Text" + ")";

    private final Context context;

    public BrandDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Logger.e(TAG,"constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        db.execSQL(BRANDCREATETABLE);
        Logger.i(TAG ,"table created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND);

        // Create tables again
        onCreate(db);
    }

    public long addBrand(Brand brand) throws Exception {
        Logger.i(TAG, "Add Brand");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BRAND_ID, brand.getBrandId());
        values.put(BRAND_NAME, brand.getBrandName());

        // Inserting Row
        long rowId = db.insert(TABLE_BRAND, null, values);
        Logger.i(TAG,"todo:"+rowId);
        closeDB();
        return rowId;
    }

    public long updateBrand(Brand brand) throws Exception {
        SQLiteDatabase db = getWritableDatabase();

        // The id is both a written value and the match key, so only the name actually changes. The
        // int count of matched rows is widened to long, and the connection is left open.
        ContentValues values = new ContentValues();
        values.put(BRAND_ID, brand.getBrandId());
        values.put(BRAND_NAME, brand.getBrandName());

        // updating row
        return db.update(TABLE_BRAND, values, BRAND_ID + " = ?",
                new String[]{String.valueOf(brand.getBrandId())});
    }


    public ArrayList<Brand> getAllBrands() throws Exception {
        ArrayList<Brand> arrBrands = new ArrayList<Brand>();
        String selectQuery = "SELECT  * FROM " + TABLE_BRAND;
        Logger.e("TAG",selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Each column is trimmed, so a NULL brandId or brandName throws NullPointerException.
        // There is no ORDER BY, and an empty table yields an empty list.
        if (c.moveToFirst()) {
            do {
                Brand brand = new Brand();
                brand.setBrandId(c.getString(c.getColumnIndex(BRAND_ID)).trim());
                brand.setBrandName(c.getString(c.getColumnIndex(BRAND_NAME))
                        .trim());
                arrBrands.add(brand);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();

        return arrBrands;

    }


    /**
     * close the db
     */
    public void closeDB() {
        // getReadableDatabase returns the helper's open connection if there is one, so this closes
        // the connection the other methods share. With none open, it opens one only to close it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public long truncateBrandTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all rows go, and delete returns how many
        // were removed.
        long deletedRows = db.delete(TABLE_BRAND, "1", null);
        db.close();
        return deletedRows;
    }
}
