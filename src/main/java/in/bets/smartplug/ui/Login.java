/*
 * Validates email and password input, signs the user in through two chained background requests,
 * and moves to the next screen depending on whether the account has devices. Submit runs
 * verifyFields and a network check, then a sign-in request through signInServerConnectionListener,
 * whose onPostExecute starts the device request through deviceServerConnectionListener only for a
 * valid user. A successful device response saves the credentials and user ID, starts the app
 * version check and brand fetch, and opens either the device screen or the overview. Both requests
 * read the emailID and pass fields captured by verifyFields, plus regId from CreateGCMRegID.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.bets.smartplug.gcm.CreateGCMRegID;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.InputValidation;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.DefaultImageListDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.parser.DefaultImageListParser;
import in.bets.smartplug.ui.parser.GetBrandParser;
import in.bets.smartplug.ui.parser.GetDevicesParser;
import in.bets.smartplug.ui.parser.GetLatestAppVersionParser;
import in.bets.smartplug.ui.parser.SignInParser;
import in.bets.smartplug.utility.Logger;

public class Login extends Activity implements View.OnClickListener {

    
    private final static String TAG = "Login";
    private EditText edtTextEmailID;
    private EditText edtTextPassword;
    private TextView txtForgetPass;
    private TextView txtSubmit;
    private TextView txtHeader;
    /**
     * Registration ID sent with both login requests and the brand request; fetched again on submit
     * if still null or empty.
     */
    private String regId;
    GoogleCloudMessaging gcm;
    private String emailID;
    private String pass;
    /**
     * Latest version code reported by the server, compared against the installed version in
     * getLatestAppVersion.
     */
    private float appVersion = 0;
    private float defaultImageVersion = 0 ;
    private Activity activity;
    private View viewmain;
    private DefaultImageListDB defaultImageListDB;
    private DefaultImageListParser defaultImageListParser;
	SharedPrefDB sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Status bar color from API 21 onwards */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.login);

        // Must run before the check below, since initView is what creates sharedPref.
        initView();
        regId = new CreateGCMRegID(this).getRegId();
        // The ID is stored only when none is saved yet, so an existing saved ID is not overwritten
        // here.
        if (sharedPref != null){
        		if((sharedPref.getGCMDeviceRegId().isEmpty())) {
                sharedPref.setGCMDeviceRegId(regId);
        		}
        }
    }


    private void initView() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtSubmit = (TextView) findViewById(R.id.textViewSubmit);
        sharedPref = new SharedPrefDB(this);
        txtSubmit.setOnClickListener(this);
        txtForgetPass = (TextView) findViewById(R.id.textViewForgetPassword);
        txtForgetPass.setOnClickListener(this);
        edtTextEmailID = (EditText) findViewById(R.id.editTextEmailID);
        edtTextPassword = (EditText) findViewById(R.id.editTextPassword);
        edtTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        txtHeader.setText(R.string.login);
        defaultImageListDB = new DefaultImageListDB(this);
        // Replaces the PasswordTransformationMethod set above, so the field is masked with the
        // InputValidation asterisk method.
        edtTextPassword.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textViewSubmit:

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);


            // The sign-in task starts only if validation and the network check both pass;
            // verifyFields shows its own toast on failure.
            if (verifyFields()) {
                if (BaseActivity.checkNetworkStatus(Login.this)) {
                    // Tries again to get the registration ID in case it was unavailable when the
                    // screen was created.
                    if (regId == null || regId.length() == 0) {
                        regId = new CreateGCMRegID(this).getRegId();
                        if (sharedPref != null){
                        		if((sharedPref.getGCMDeviceRegId().isEmpty())) {
                        			sharedPref.setGCMDeviceRegId(regId);
                        		}
                        }
                    }
                    // Runs signInServerConnectionListener, whose doInBackground reads emailID,
                    // pass and regId as set just above.
                    new CustomAsyncTask(signInServerConnectionListener, Login.this,
                            getString(R.string.verifying)).execute("");
                } else {
                    BaseActivity.showNewCustomAlertDialog(Login.this,
                            getString(R.string.beconnected),
                            getString(R.string.checkNetworkStatus));
                }
            }


            break;
        case R.id.textViewForgetPassword:
            showForgotFragment();
            break;
        default:
            break;
        }
    }


    /**
     * This method is used to care about all the input fields
     * 
     * @return true, if no error
     * */
    private boolean verifyFields() {
        // Values are trimmed first, so input made only of spaces counts as empty.
        emailID = edtTextEmailID.getText().toString().trim();

        if (emailID != null && emailID.length() > 0) {

            if (InputValidation.isEmailValid(emailID, Login.this)) {
                pass = edtTextPassword.getText().toString().trim();

                if (pass != null && pass.length() > 0) {
                    // Accepts lengths 6 through 10 inclusive after trimming. Example: "abc12" (5)
                    // fails and "abcdef" (6) passes. A rejected password with an inner space keeps
                    // its text, while any other rejected one is cleared.
                    if (pass.length() < 6 || pass.length() > 10) {
                        if(pass.contains(" ")) {
                            toast(getString(R.string.dialogIncorrectPassword));
                            edtTextPassword.requestFocus();
                        }
                        else {
                            toast(getString(R.string.dialogIncorrectPassword));
                            edtTextPassword.requestFocus();
                            edtTextPassword.setText("");
                        }

                    } else {
                        return true;
                    }

                } else {
                    toast(getString(R.string.dialogEnterPassword));
                }

            } else {
                // An invalid email clears both fields so the user starts again from the email box.
                toast(getString(R.string.dialogValidEmail));
                edtTextEmailID.setText("");
                edtTextEmailID.requestFocus();
                edtTextPassword.setText("");
            }

        } else {
            toast(getString(R.string.dialogEnterEmail));
        }
        // Reached from every failed branch; true comes only from the length check above.
        return false;
    }

    private void toast(String msg) {
        Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is a server connection listener for {@link GetDevicesParser}
     */
    private ServerConnectionListener deviceServerConnectionListener = new
            ServerConnectionListener() {

                // Assigned in doInBackground and read in onPostExecute; if it is still null there,
                // nothing is shown.
                GetDevicesParser getDevicesParser;

                @Override
                public void onPostExecute() {
                    if (getDevicesParser != null) {
                        // compareTo gives 0 on an exact match, so each flag is 0 when the response
                        // code equals that constant.
                        int deviceFound = ServerConstant.ResponseCodes.DEVICE_FOUND
                                .compareTo(getDevicesParser.getResponseCode());
                        int deviceNotFound = ServerConstant.ResponseCodes.DEVICE_NOT_FOUND
                                .compareTo(getDevicesParser.getResponseCode());

                        // Fields are cleared before the code check, so they end up empty whether
                        // login goes on or the error dialog shows; emailID and pass still hold the
                        // values.
                        edtTextEmailID.setText("");
                        edtTextPassword.setText("");
                        // Both found and not-found count as a successful login; any other code
                        // shows the server message.
                        if (deviceFound == 0 || deviceNotFound == 0) {
                            SharedPrefDB sharedPref = new SharedPrefDB(Login.this);
                            sharedPref.setEmailId(emailID);
                            sharedPref.setPassword(pass);
							sharedPref.setUserID(getDevicesParser.getUserID());
                            // The version check and brand fetch are started as separate background
                            // tasks before navigating away.
                            getLatestAppVersion();

                            hitBrandsNameAPI();

                            // An account with devices goes to the device screen, and one without
                            // devices goes to the overview.
                            if (deviceFound == 0) {
                                callCustomSplitActionBarFrag();
                            } else {
                                showOverviewFragment();
                            }

                        } else {

                            BaseActivity.showNewCustomAlertDialog(Login.this,
                                    getString(R.string.beconnected),
									getDevicesParser.getResponceMsg());
                        }
                    }
                }

                @Override
                public String doInBackground() {
                    SharedPrefDB sharedPref = new SharedPrefDB(Login.this);
                    String savedEmailId = sharedPref.getEmailId();
                    String enteredEmailId = emailID;
                    // An email different from the saved one, compared ignoring case, means another
                    // account, so locally stored devices are deleted before loading. Example: a
                    // saved email that differs only in letter case keeps the devices.
                    if(!enteredEmailId.equalsIgnoreCase(savedEmailId)) {
                    		SmartPlugDB smartPlugDB = new SmartPlugDB(Login.this);
                        smartPlugDB.deleteDevice(null);
                    }
                    getDevicesParser = new GetDevicesParser(Login.this);
                    getDevicesParser.getDataPost(emailID, pass, regId,
                            ServerConstant.URL_LOGIN);
                    return null;
                }
            };

    /**
     * This is a server connection listener for {@link SignInParser}
     */
    private ServerConnectionListener signInServerConnectionListener = new ServerConnectionListener() {
        // Assigned in doInBackground and read afterwards in onPostExecute; if it is null, no
        // result is shown.
        SignInParser signInParser;

        @Override
        public void onPostExecute() {

            if (signInParser != null) {
                int validUser = ServerConstant.ResponseCodes.VALID_USER
                        .compareTo(signInParser.getResponceCode());
                // INVALID_USER selects which fields to reset; the final byte locals can serve as
                // case labels because they are compile-time constants.
                byte INVALID_USER = 0;
                final byte EMAIL_ID = 0;
                final byte PASSWORD = 1;

                if (validUser == 0) {

                    // Chains the device request; the user name and mobile number are saved right
                    // after the task starts, without waiting for it.
                    new CustomAsyncTask(deviceServerConnectionListener, Login.this,
                            getString(R.string.signIn)).execute("");
                    SharedPrefDB sharedPref = new SharedPrefDB(Login.this);
                    sharedPref.setUserName(signInParser.getUserName());
                    sharedPref.setMobileNo(signInParser.getMobileNo());

                } else {
                    String errorCode = signInParser.getResponceCode().toString()
                            .trim();

                    // Maps server codes to a field: "102" to EMAIL_ID (0), "103" to PASSWORD (1),
                    // anything else to -1. Example: "103" clears only the password and keeps the
                    // email.
                    switch (errorCode) {
                    case "102":
                        INVALID_USER = EMAIL_ID;
                        break;
                    case "103":
                        INVALID_USER = PASSWORD;
                        break;
                    default:
                        INVALID_USER = -1;
                    }

                    switch (INVALID_USER) {

                      case EMAIL_ID:
                          edtTextEmailID.setText("");
                          edtTextPassword.setText("");
                          edtTextEmailID.requestFocus();
                          break;
                      case PASSWORD:
                          edtTextPassword.setText("");
                          edtTextPassword.performClick();
                          break;
                      // Unknown codes reset both fields, the same as an email error.
                      default:
                          edtTextEmailID.setText("");
                          edtTextPassword.setText("");
                          edtTextEmailID.requestFocus();
                          break;

                    }

                    // The server's message is shown for every rejected sign-in, after the fields
                    // are reset.
                    BaseActivity.showNewCustomAlertDialog(Login.this,
                            getString(R.string.beconnected), signInParser.getResponceMsg());
				}
            }
        }

        @Override
        public String doInBackground() {
            SharedPrefDB sharedPref = new SharedPrefDB(Login.this);
            String savedEmailId = sharedPref.getEmailId();
            String enteredEmailId = emailID;
            // Same account-change check as in the device request, so devices are cleared before
            // sign-in when the email changed.
            if(!enteredEmailId.equalsIgnoreCase(savedEmailId)) {
                SmartPlugDB smartPlugDB = new SmartPlugDB(Login.this);
                smartPlugDB.deleteDevice(null);
            }

            signInParser = new SignInParser(Login.this);
            signInParser.getDataPost(emailID, pass, regId,
                    ServerConstant.URL_SIGNIN);
            return null;
        }
    };


    /*
     * This method is used to show fragment for showing overview of devices
     */
    private void showOverviewFragment() {
        Intent callOverview = new Intent(Login.this, OverviewFragmentMain.class);
        callOverview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from the overview
        // cannot return to this screen.
        callOverview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callOverview.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        startActivity(callOverview);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /*
     * Fetches brand names from the server and logs the brands stored in BrandDB
     */
    private void hitBrandsNameAPI() {
        Logger.i(TAG, "entred getBrandName()");

        try {
            // Wrapped in try so a failure while creating or starting the task is printed instead
            // of propagating into the device response handler.
            new CustomAsyncTask(new ServerConnectionListener() {
                BrandDB brandDB;

                @Override
                public void onPostExecute() {
                    // Reads the stored brands after the request finishes and logs them; the read
                    // is guarded so a failing query only prints its trace.
                    brandDB = new BrandDB(Login.this);

                    try {
                        Logger.i(TAG, "**Login VALUE IN DB--> " + brandDB.getAllBrands());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String doInBackground() {
                    GetBrandParser getBrandParser = new GetBrandParser(
                            ServerConstant.URL_GET_BRANDS_NAMES_LIST, Login.this, regId);
                    getBrandParser.getDataPost();
                    return null;
                }
            }, Login.this, getString(R.string.pleaseWait)).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Opens CustomSplitActionBarFrag and closes the login screen
     */
    private void callCustomSplitActionBarFrag() {

        Intent callSplitActionBar = new Intent(Login.this, CustomSplitActionBarFrag.class);
        callSplitActionBar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callSplitActionBar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callSplitActionBar.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(callSplitActionBar);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    /*
     * This method is used to show fragment for forgot password
     */
    private void showForgotFragment() {
        Intent callForgot = new Intent(Login.this, ForgotPassword.class);
        startActivity(callForgot);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        Logger.i(TAG, "Login Back pressed");

        // Back always leaves login for the splash screen instead of returning to whatever was
        // below.
        finish();
        Intent mainIntent = new Intent(Login.this, Splash.class);
        Login.this.startActivity(mainIntent);
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);




    }


    private void getLatestAppVersion() {
        new CustomAsyncTaskNoProgressDialogue(new ServerConnectionListener() {

            GetLatestAppVersionParser getLatestAppVersionParser;

            @Override
            public void onPostExecute() {


                if (getLatestAppVersionParser != null) {
                    int statusCode = ServerConstant.ResponseCodes.CLIENT_VERSION_FOUND
                            .compareTo(getLatestAppVersionParser.getResponceCode());
                    // Only a CLIENT_VERSION_FOUND response updates the flags; any other code
                    // leaves the saved old-version flag as it was.
                    if (statusCode == 0) {
                        appVersion = getLatestAppVersionParser.getVersionCode();
                        // Example: server 2.1 against installed 2.0 marks the app old, which
                        // MainActivity.onResume reads to show the update dialog; an equal or lower
                        // version clears the flag. If getVersionName returns 0, any positive
                        // server version counts as newer.
                        if (appVersion > getVersionName()) {
                            // Both the saved flag and the shared static
                            // ConstantsTags.IS_UPDATE_DIALOG_SHOWN are written only when
                            // sharedPref exists.
                            if (sharedPref != null) {
                                sharedPref.setAppOldVersion(true);
                                ConstantsTags.IS_UPDATE_DIALOG_SHOWN = true;
                            }
                        } else {
                            if (sharedPref != null){
                                sharedPref.setAppOldVersion(false);
                                ConstantsTags.IS_UPDATE_DIALOG_SHOWN = false;
                            }
                        }
                    }
                }
            }

            @Override
            public String doInBackground() {
                try {
                    getLatestAppVersionParser = new GetLatestAppVersionParser(Login.this);
                    getLatestAppVersionParser.getDataPost();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, Login.this, "", false).execute("");
    }

    /**
     * Parses ConstantsTags.versionName, not the package's own versionName, which is only logged.
     * Returns 0 when package info can't be read, the name is null, or it is not a float. For
     * example, "2.3" gives 2.3, while "2.3.1" throws and gives 0.
     */
    public float getVersionName() {
        float currentVersion = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pinfo != null) {
                String versionName = ConstantsTags.versionName;
                if (versionName != null) {
                    currentVersion = Float.valueOf(versionName);
                }
                Logger.e("pinfoName", pinfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;
    }
}
