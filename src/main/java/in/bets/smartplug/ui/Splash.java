/*
 * Runs the launch screen: it decides from stored credentials whether a user is logged in, then
 * either shows login, register and tour buttons or sends the user on to the next screen. For a
 * logged-in user who is online, it starts a server app-version check and a device-count request;
 * offline, it counts devices in the local database. Meanwhile it prepares the picture directory,
 * copies bundled icons to external storage and plays the bulb frame animation, polling until it
 * ends. When the animation ends, the glow animation starts and routing uses `deviceCount`, which
 * the cloud callback or database read fills in beforehand.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.bets.smartplug.analytics.FireBaseAnalayticsUtils;
import in.bets.smartplug.gcm.CreateGCMRegID;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Brand;
import in.bets.smartplug.ui.parser.GetBrandParser;
import in.bets.smartplug.ui.parser.GetDeviceCountParser;
import in.bets.smartplug.ui.parser.GetLatestAppVersionParser;
import in.bets.smartplug.utility.DrawableToSDCard;
import in.bets.smartplug.utility.Logger;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Splash Screen
 */
public class Splash extends Activity implements View.OnClickListener {

    /**
     * Filled by nothing in this class.
     */
    private final ArrayList<String> brands = new ArrayList<String>();
    /**
     * Holds the tour segment layout; it is looked up in initComponents but not otherwise used
     * here.
     */
    LinearLayout tourSegment;
    /**
     * SharedPreference variables
     */
    public static String BASEPATH = "basePath";
    /**
     * Views declaration
     */
    private ImageView imgBulb;
    private TextView txtLogin, txtRegister;
    private SharedPrefDB pref;
    /**
     * True only when stored email and password are longer than one character and a user id is
     * non-empty; decides which branch initOtherView takes.
     */
    private boolean isLoggedIn = false;
    private boolean isFetchingDeviceCount = false;
    private boolean isGettingVersionCode = true;
    /**
     * Number of the user's devices; -1 means not yet known, 0 routes to the overview screen and
     * any positive value routes to the main screen.
     */
    private int deviceCount = -1;
    /**
     * appVersion and brandVersion are filled from the server response in getLatestAppVersion.
     */
    private float appVersion = 0, brandVersion = 0;
    private ProgressBar progressBar = null;
    /**
     * Brands read from BrandDB after the version check; a size of one or less forces a brand
     * refetch.
     */
    private ArrayList<Brand> arrBrand;
    private BrandDB brandDB;
    /**
     * Each parser is created inside a task's background step and read in that task's post-execute
     * step, so it stays null until its request has run.
     */
    private GetBrandParser getBrandParser = null;
    private GetLatestAppVersionParser getLatestAppVersionParser = null;
    private GetDeviceCountParser getDeviceCountParser = null;
    /**
     * Annimsation variables
     */
    private AnimationDrawable frameAnimation;
    private ImageView imgAppName;
    private ImageView imgViewTour;
    private static final String TAG = "Splash";
    /**
     * Push notification variables
     */
    GoogleCloudMessaging gcm;
    /**
     * Registration id obtained in startSplash, sent with the brand request and stored in
     * preferences if none is stored yet.
     */
    private String regId;
    /**
     * Permission variables
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coloring the status bar needs API 21 or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.splash);
        // startSplash needs the layout already set, since it and initComponents look up views.
        startSplash();
        FireBaseAnalayticsUtils.registerAnalytics(Splash.this);
    }

    /**
     * Cancel notification from notification bar
     */
    private void clearNotifFromNotifBar() {
        // Every notification this app has posted is removed when the splash opens.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    private void startSplash() {

        // Marking the UI for update in preferences is done first, before any network work is
        // started.
        pref = new SharedPrefDB(Splash.this);
        pref.setUpdateUI(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Logger.i(TAG, "email " + pref.getEmailId() + " userId " + pref.getUserID());

        // Example: email "a" has length 1, so the user counts as logged out even with a password
        // and user id stored.
        isLoggedIn = pref.getEmailId() != null && pref.getEmailId().length() > 1
                && pref.getPassword() != null
                && pref.getPassword().length() > 1
                && pref.getUserID() != null
                && pref.getUserID().length() > 0;

        Logger.i(TAG, "isLoggedIn " + isLoggedIn);

        if (isLoggedIn) {
            // Online, both requests start together; their results are read later in initOtherView
            // after the animation and a one-second wait.
            if (BaseActivity.checkNetworkStatus(Splash.this)) {
                Logger.i(TAG, "***HIT FOR DEVICE COUNT***");
                progressBar.setVisibility(View.VISIBLE);

                getLatestAppVersion();
                getDeviceCountCloud();
            } else {
                // Offline, the device count comes only from the local device list.
                getDeviceCountDB();
            }
        }

        clearNotifFromNotifBar();

        /**
         * Init Fabric
         */
        Fabric.with(Splash.this, new Crashlytics());

        regId = new CreateGCMRegID(this).getRegId();

        if (pref != null) {
            // An existing stored registration id is never overwritten here; only an empty one is
            // replaced.
            if (pref.getGCMDeviceRegId().isEmpty()) {
                pref.setGCMDeviceRegId(regId);
            }
        }
        Logger.i(TAG, "" + regId);
        initComponents();

    }

    /**
     * Wires the three buttons, creates the Pictures/SmartPlug/.pics directory, publishes its path,
     * starts copying icons, then starts the bulb animation after a short delay.
     */
    private void initComponents() {
        imgBulb = (ImageView) findViewById(R.id.imgSplash);
        tourSegment = (LinearLayout) findViewById(R.id.tourSegment);
        imgViewTour = (ImageView) findViewById(R.id.imgViewTour);

        txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtRegister = (TextView) findViewById(R.id.txtRegister);

        txtLogin.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        imgViewTour.setOnClickListener(this);

        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/SmartPlug/.pics");
        if (!directory.exists()) {
            directory.mkdirs();
            Logger.i(TAG, "directory");
        }
        // Other screens read the picture directory through this static path, so it is set before
        // anything else uses it.
        ConstantsTags.BASEPATH = directory.getPath();
        Logger.i(TAG, directory.toString());
        /**
         * Write local imagesList to External storage
         */
        writeDrawableToSDCard();
        // A background thread sleeps 100 ms and then hands prepareBulb back to the UI thread,
        // because it touches views.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * Giving a delay and animating bulb
                 */
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        prepareBulb();
                    }
                });
            }
        }).start();
    }

    /**
     * Uses the size of the stored device list, so the result is always zero or more and never -1.
     */
    private void getDeviceCountDB() {
        SmartPlugDB smartPlugDB = new SmartPlugDB(this);
        deviceCount = smartPlugDB.getDeviceList().size();
        Logger.i(TAG, "**DEVICE COUNT FROM DB-->" + deviceCount);
    }

    /**
     * Clears nothing itself; getLatestAppVersion truncates the brand table before calling this so
     * the fetched brands replace the old ones.
     */
    private void getBrandNames() {
        Logger.i(TAG, "entred getBrandNameT()");
        CustomAsyncTaskNoProgressDialogue task = new CustomAsyncTaskNoProgressDialogue(
                new ServerConnectionListener() {

                    // Sends the brand request with the GCM registration id; the parser is expected
                    // to store the brands, since onPostExecute only reads BrandDB.
                    public String doInBackground() {
                        getBrandParser = new GetBrandParser(ServerConstant.URL_GET_BRANDS_NAMES_LIST, Splash.this, regId);
                        getBrandParser.getDataPost();
                        return null;
                    }

                    public void onPostExecute() {
                        BrandDB brandDb = new BrandDB(Splash.this);
                        try {
                            Logger.i(TAG, "**SPLASH VALUE IN DB--> " + brandDb.getAllBrands());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, Splash.this, "", false);
        task.execute("");
    }

    /**
     * Called only when logged in and online; the flag set here is not read elsewhere in this
     * class.
     */
    private void getDeviceCountCloud() {
        isFetchingDeviceCount = true;
        CustomAsyncTaskNoProgressDialogue task = new CustomAsyncTaskNoProgressDialogue(
                new ServerConnectionListener() {

                    public void onPostExecute() {
                        // A cloud count of -1 means no usable answer, so the local database count
                        // is used instead; any other value replaces deviceCount.
                        int cloudCount = getDeviceCountParser.getUserDeviceCount();
                        Logger.e(TAG, "Device Count " + cloudCount);
                        if (cloudCount == -1) {
                            getDeviceCountDB();
                        } else {
                            deviceCount = cloudCount;
                        }
                    }

                    public String doInBackground() {
                        Logger.i(TAG, "getDeviceCountCloud");
                        getDeviceCountParser = new GetDeviceCountParser(Splash.this);
                        getDeviceCountParser.getDataPost();
                        return null;
                    }
                }, Splash.this, "", false);
        task.execute("");
    }

    /**
     * Writes the bitmap as name plus ".png" in app-private storage; PNG is lossless, so the
     * quality value 100 has no effect, and failures are only logged.
     */
    public void saveImageToInternalStorage(Bitmap image, String name) {

        try {
            // Use the compress method on the Bitmap object to write image to
            // the OutputStream
            FileOutputStream fos = openFileOutput(name + ".png", Context.MODE_PRIVATE);

            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
        } catch (Exception e) {
            Logger.e("saveToInternalStorage()", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        FireBaseAnalayticsUtils.trackEvent("Splash");
        super.onResume();
    }

    /**
     * Swaps in the non-glowing frame list; starting it through post waits until the view is laid
     * out, since an AnimationDrawable started before its view is attached may not run.
     */
    private void prepareBulb() {
        imgBulb.setBackgroundResource(R.drawable.splash_animation_list_noglow);
        frameAnimation = (AnimationDrawable) imgBulb.getBackground();

        imgBulb.post(new Runnable() {
            public void run() {
                frameAnimation.start();
                checkIfAnimationDone(frameAnimation);
            }
        });
    }

    // Function to check if animation is done
    private void checkIfAnimationDone(AnimationDrawable anim) {
        final AnimationDrawable a = anim;
        int timeBetweenChecks = 100;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Done when the current frame equals the last one (index frame count minus one) or
                // when returning from login or registration; the flag is cleared so it fires only
                // once.
                if (a.getCurrent() == a.getFrame(a.getNumberOfFrames() - 1)
                        || ConstantsTags.IS_RETURN_FROM_LOGIN_REGISTRATION) {
                    ConstantsTags.IS_RETURN_FROM_LOGIN_REGISTRATION = false;
                    glowBulb();
                    initOtherView();
                } else {
                    // animation is not yet finished, so repost another check in 100ms
                    checkIfAnimationDone(a);
                }
            }
        }, timeBetweenChecks);
    }

    /**
     * Stops the first animation before replacing the background with the glow-only frame list,
     * then starts the new one after layout.
     */
    private void glowBulb() {
        frameAnimation.stop();
        imgBulb.setBackgroundResource(R.drawable.splash_animation_list_onlyglow);
        frameAnimation = (AnimationDrawable) imgBulb.getBackground();
        imgBulb.post(new Runnable() {
            public void run() {
                frameAnimation.start();
            }
        });
    }

    /**
     * Logged-in users get hidden buttons and automatic routing; others see login, register and
     * tour fade in with the delay_pop animation.
     */
    private void initOtherView() {
        Logger.showSampleToast(Splash.this, "initOtherView");
        if (isLoggedIn) {
            txtLogin.setVisibility(View.GONE);
            txtRegister.setVisibility(View.GONE);
            imgViewTour.setVisibility(View.GONE);
            // The one-second sleep gives the version and device-count requests time to finish
            // before deviceCount is read on this background thread.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        /**
                         * Calling Timer
                         */
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            Logger.i(TAG, "*** INIT OTHER VIEW-->  DEVICE COUNT "
                                    + deviceCount);

                            getVersionName();
                            Logger.i(TAG, " Manifest version -- > " + getVersionName());

                            // If the cloud reply has not arrived yet, the local count is used so
                            // routing never waits on the network.
                            if (deviceCount == -1) {
                                getDeviceCountDB();
                            }

                            // Both targets finish this activity; with deviceCount still -1 neither
                            // runs and the splash stays open.
                            if (deviceCount == 0) {
                                showOverviewFragment();
                            } else if (deviceCount > 0) {
                                // CAll SplitActionBar actinfity
                                callCustomSplitActionBarFrag();
                            }

                            // The progress bar is a view, so hiding it has to run on the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Logger.i(TAG, "***EXCEPTION ***********************");
                            e.printStackTrace();
                        }
                    }
                }

            }).start();
        } else {
            txtLogin.setVisibility(View.VISIBLE);
            txtLogin
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.delay_pop));

            txtRegister.setVisibility(View.VISIBLE);
            txtRegister.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.delay_pop));

            imgViewTour.setVisibility(View.VISIBLE);
            imgViewTour
                    .startAnimation(AnimationUtils.loadAnimation(Splash.this, R.anim.delay_pop));
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity, so only these three registered views start a screen.
        if (v == txtLogin) {
            showLogin();
        } else if (v == txtRegister) {
            showRegister();
        } else if (v == imgViewTour) {
            showTour();
        }
    }

    /**
     * Tour, login and register do not finish the splash, so pressing back returns to it.
     */
    private void showTour() {
        Intent i = new Intent(Splash.this, TourFragmentMain.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showLogin() {
        Intent i = new Intent(Splash.this, Login.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Finishes the splash so back from the main screen does not return to it.
     */
    private void callCustomSplitActionBarFrag() {
        Logger.showSampleToast(Splash.this, "callCustomSplitActionBarFrag()");
        Intent i = new Intent(Splash.this, CustomSplitActionBarFrag.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void showOverviewFragment() {
        Intent i = new Intent(Splash.this, OverviewFragmentMain.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void showRegister() {
        Intent i = new Intent(Splash.this, Registration.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * When the server reports CLIENT_VERSION_FOUND, a server version above the local one marks the
     * app outdated; example: local "1.5" gives 1.5, server 1.6 sets the old-version flag and
     * IS_UPDATE_DIALOG_SHOWN.
     */
    private void getLatestAppVersion() {
        CustomAsyncTaskNoProgressDialogue task = new CustomAsyncTaskNoProgressDialogue(
                new ServerConnectionListener() {

                    // Any exception while creating or posting is swallowed, leaving the parser
                    // null or partly filled; onPostExecute checks for null.
                    public String doInBackground() {
                        try {
                            getLatestAppVersionParser = new GetLatestAppVersionParser(
                                    Splash.this);
                            getLatestAppVersionParser.getDataPost();
                        } catch (Exception e) {

                        }
                        return null;
                    }

                    public void onPostExecute() {
                        Logger.showSampleToast(Splash.this, "getLatestAppVersion onPostExecute");
                        arrBrand = new ArrayList<Brand>();
                        brandDB = new BrandDB(Splash.this);
                        try {
                            arrBrand = brandDB.getAllBrands();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (getLatestAppVersionParser != null) {
                            if (ServerConstant.ResponseCodes.CLIENT_VERSION_FOUND
                                    .compareTo(getLatestAppVersionParser.getResponceCode()) == 0) {

                                appVersion = getLatestAppVersionParser.getVersionCode();
                                brandVersion = getLatestAppVersionParser.getBrandVersion();
                                if (appVersion > getVersionName()) {
                                    Logger.i(TAG, "*** APP VERSION CHECK 11111111");
                                    if (pref != null) {
                                        pref.setAppOldVersion(true);

                                        ConstantsTags.IS_UPDATE_DIALOG_SHOWN = true;

                                    }
                                } else {
                                    if (pref != null) {
                                        Logger.i(TAG, "*** APP OLD VERSION CHECK 4444444444444");
                                        pref.setAppOldVersion(false);
                                        ConstantsTags.IS_UPDATE_DIALOG_SHOWN = false;
                                    }
                                }
                                Logger.i(TAG, "TEST 11111------------");
                                // Brands are refetched when at most one brand is stored or the
                                // server brand version is newer than the saved one.
                                if (arrBrand.size() <= 1
                                        || BaseActivity.isNewVersionFound(pref.getBrandVersion(),
                                        brandVersion)) {
                                    Logger.i(TAG, "TEST 1222222------------");
                                    /**
                                     * New brand version found
                                     */
                                    if (brandDB != null) {
                                        Logger.i(TAG, "TEST 133333333------------");
                                        brandDB.truncateBrandTable();
                                        getBrandNames();
                                        // The new brand version is saved right away while
                                        // getBrandNames is still running in the background.
                                        pref.setBrandVersion(brandVersion);
                                    }
                                }
                            }
                        }
                    }
                }, Splash.this, "", false);
        task.execute("");
    }

    /**
     * Parses ConstantsTags.versionName as a float; null or non-numeric text yields 0, so any
     * positive server version then counts as newer.
     */
    public float getVersionName() {
        float currentVersion = 0;
        try {
            String version = ConstantsTags.versionName;
            if (version != null) {
                currentVersion = Float.valueOf(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;

    }

    /**
     * The five resource ids and five file paths are paired by index, so both arrays must keep the
     * same length and order.
     */
    private void writeDrawableToSDCard() {
        final int drawables[] = new int[]{
                R.drawable.ac,
                R.drawable.geyser,
                R.drawable.lamp,
                R.drawable.water_motor,
                R.drawable.deviceicon

        };

        //set basepath
        final SharedPrefDB pref = new SharedPrefDB(this);
        pref.setBasePath();
        String dirPath = pref.getDefaultImageBasePath();
        File file = new File(dirPath);
        // Logs whether mkdirs created the directory; it logs false when the directory already
        // exists.
        Logger.e(TAG, Boolean.toString(file.mkdirs()));

        final String[] filePaths = new String[]{
                dirPath + "/Ac.png",
                dirPath + "/geyser.png",
                dirPath + "/lamp.png",
                dirPath + "/water-moter.png",
                dirPath + "/deviceicon.png"
        };
        //write drawables to sd card.
        Thread writeToSDCard = new Thread(new Runnable() {
            @Override
            public void run() {
                // Copying runs off the UI thread; one result per drawable is logged.
                int[] drawableWritten = DrawableToSDCard.writeDrawablesToSDCard(Splash.this, drawables, filePaths);
                for (int i = 0; i < drawableWritten.length; ++i) {
                    Logger.e(TAG, "drawable write to SDCard: " + drawableWritten[i]);
                }
            }
        });

        writeToSDCard.start();
    }

    @Override
    public void onBackPressed() {
        // The back transition is applied and the splash finished so it does not stay in the stack.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
        finish();

    }

}
