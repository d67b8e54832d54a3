/*
 * Wraps one private SharedPreferences file with typed getters and setters for account details, app
 * and image version numbers, UI flags, a push registration id, a notification count and an image
 * storage path. Each setter takes a fresh editor and commits synchronously, so the value is on
 * disk when the call returns. Getters return a fixed default when a key is absent. setBasePath
 * also creates a pictures subfolder on external storage and stores its path, which
 * getDefaultImageBasePath extends. The payment gateway URL is the one value held only in the
 * object.
 */
package in.bets.smartplug.ui.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import in.bets.smartplug.utility.Logger;

import java.io.File;

public class SharedPrefDB {
    private final String TAG = SharedPrefDB.class.getName();
    private SharedPreferences settings;
    private static final String SETTING_PREFS = "SettingPrefs";
    /**
     * Created in the constructor and replaced in each setter; setBasePath writes through whichever
     * editor is current, which still targets the same preferences file.
     */
    private SharedPreferences.Editor prefEditor;

    private String EMAILID = "emailId";
    private String PASSWORD = "password";
    private String USERID = "userID";
    private String USERNAME = "name";
    private String MOBILENO = "mobileNo";
    private String LATESTVERSIONCODE = "LatestVersionCode";
    private String NOTIFICATION_COUNT = "notification_count";
    private String CURRENTVERSION = "currentversion";
    private String BRAND_VERSION = "brandVersion";
    /**
     * The default that the three float version getters return when nothing was saved, so a fresh
     * install reads version 0.
     */
    private float DEFAULT_VERSION = 0;
    private String DEFAULT_IMAGE_VERSION = "defaultImageVersion";
    private String ISAPP_OLD_VERSION = "isAppOldVersion";
    private String updateUI = "updateUI";
    private String EmailRegex = "emailRegex";
    private String BASEPATH = "basepath";
    // held in memory only, not persisted
    private String PaymentGwUrl = "paymentGwUrl";
    private static final String FIRSTTIME = "firsttime";
    private static final String REG_ID = "regId";

    public SharedPrefDB(Context context) {
        settings = context
                .getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
        prefEditor = settings.edit();
    }

    //to update UI
    public boolean isUpdateUI() {
        return settings.getBoolean(updateUI, false);
    }

    public void setUpdateUI(boolean updUI) {
        prefEditor = settings.edit();
        prefEditor.putBoolean(updateUI, updUI);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // ignored here and in every other setter.
        prefEditor.commit();
    }

    public String getEmailRegex() {
        return settings.getString(EmailRegex, "");
    }

    public void setEmailRegex(String emailRegex) {
        prefEditor = settings.edit();
        prefEditor.putString(EmailRegex, emailRegex);
        prefEditor.commit();
    }

    // Resetting share preferences
    public void clearAllData() {
        prefEditor = settings.edit();
        // Removes every key, so afterwards isFirstTime reads true again, strings read empty,
        // counts and versions read 0, and getBasePath reads null.
        prefEditor.clear().commit();
    }

    public boolean isFirstTime() {
        // Defaults to true, so a missing key counts as the first run until setFirstTime(false) is
        // stored.
        return settings.getBoolean(FIRSTTIME, true);
    }

    public void setFirstTime(boolean isFirstTime) {
        prefEditor = settings.edit();
        prefEditor.putBoolean(FIRSTTIME,isFirstTime);
        prefEditor.commit();
    }

    //user name

    public String getUserName() {
        return settings.getString(USERNAME, "");
    }

    public void setUserName(String name) {
        prefEditor = settings.edit();
        prefEditor.putString(USERNAME, name);
        prefEditor.commit();

    }

    //Mobile Number
    public String getMobileNo() {
        return settings.getString(MOBILENO, "");
    }

    public void setMobileNo(String mobileNo) {
        prefEditor = settings.edit();
        prefEditor.putString(MOBILENO, mobileNo);
        prefEditor.commit();
    }

    //Email Id
    public String getEmailId() {
        return settings.getString(EMAILID, "");
    }

    public void setEmailId(String emailId) {
        prefEditor = settings.edit();
        prefEditor.putString(EMAILID, emailId);
        prefEditor.commit();
    }

    //PASSWORD
    public String getPassword() {
        return settings.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        prefEditor = settings.edit();
        prefEditor.putString(PASSWORD, password);
        prefEditor.commit();
    }

    //User Id
    public String getUserID() {
        return settings.getString(USERID, "");
    }

    public void setUserID(String userID) {
        prefEditor = settings.edit();
        prefEditor.putString(USERID, userID);
        prefEditor.commit();
    }

    public String getGCMDeviceRegId() {
        return settings.getString(REG_ID, "");
    }

    public void setGCMDeviceRegId(String gcmDeviceRegId) {
        prefEditor = settings.edit();
        prefEditor.putString(REG_ID, gcmDeviceRegId);
        prefEditor.commit();
    }

    /*Get and set Notification Badge for notification*/
    public int getNotificationBadge() {
        return settings.getInt(NOTIFICATION_COUNT, 0);
    }

    public void setNotificationBadge(int count) {
        prefEditor = settings.edit();
        prefEditor.putInt(NOTIFICATION_COUNT, count);
        prefEditor.commit();
    }

    public void setLatestVersionCode(float versionCode) {
        prefEditor = settings.edit();
        prefEditor.putFloat(LATESTVERSIONCODE, versionCode);
        prefEditor.commit();
    }

    public float getLatestVersionCode() {
        // Stored as a float, so a version such as 2.5 survives the round trip; if nothing was
        // saved it reads 0.
        return settings.getFloat(LATESTVERSIONCODE, DEFAULT_VERSION);
    }

    public float getBrandVersion() {
        return settings.getFloat(BRAND_VERSION, DEFAULT_VERSION);
    }

    public void setBrandVersion(float brandVersion) {
        prefEditor = settings.edit();
        prefEditor.putFloat(BRAND_VERSION, brandVersion);
        prefEditor.commit();
    }

    public float getDefaultImageVersion() {
        return settings.getFloat(DEFAULT_IMAGE_VERSION, DEFAULT_VERSION);
    }

    public void setDefaultImageVersion(float defaultImageVersion) {
        prefEditor = settings.edit();
        prefEditor.putFloat(DEFAULT_IMAGE_VERSION, defaultImageVersion);
        prefEditor.commit();
    }

    public boolean isAppOldVersion() {
        return settings.getBoolean(ISAPP_OLD_VERSION, false);
    }

    public void setAppOldVersion(boolean isUpdate) {
        prefEditor = settings.edit();
        prefEditor.putBoolean(ISAPP_OLD_VERSION, isUpdate);
        prefEditor.commit();
    }

    //set image picker location
    public void setBasePath() {
        // mkdirs creates any missing parent folders as well, so SmartPlug and .pics are both made
        // if absent.
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/SmartPlug/.pics");
        if (!directory.exists()) {
            directory.mkdirs();
            Logger.i(TAG, "directory");
        }
        // Uses the editor field rather than a fresh editor; every editor from settings writes to
        // the same file, so commit still persists the path.
        prefEditor.putString(BASEPATH, directory.getPath());
        prefEditor.commit();
    }

    //get image picker location
    public String getBasePath() {
        // Returns null until setBasePath has run.
        return settings.getString(BASEPATH, null);
    }

    public String getDefaultImageBasePath() {
        // Appends the default_image subfolder to the stored base path without creating it. If no
        // base path is stored, Java string concatenation makes the result begin with the text
        // null.
        return settings.getString(BASEPATH, null) + "/default_image";
    }

    public String getPaymentGwUrl() {
        // Holds the text paymentGwUrl, the field's initial value, until setPaymentGwUrl is called
        // on this same instance; other instances do not see the change.
        return PaymentGwUrl;
    }

    public void setPaymentGwUrl(String paymentGwUrl) {
        PaymentGwUrl = paymentGwUrl;
    }

}
