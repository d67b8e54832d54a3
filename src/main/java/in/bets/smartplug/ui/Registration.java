/*
 * Registers a new account from a form and then logs the new user in. On submit,
 * checkFieldsAvialability validates the form and fills the name, emailID, mobileNo and password
 * fields. If there is a network and a non-empty GCM id, registrationServerConnectionListener posts
 * these values to the register URL in the background. A success reply resets the local stores,
 * saves the new credentials and starts deviceServerConnectionListener, which posts a login. A
 * device-found or device-not-found reply starts the version check and the brand fetch, then opens
 * a device screen or the overview screen three seconds later; any other reply shows the server
 * message in a dialog.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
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
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.parser.GetBrandParser;
import in.bets.smartplug.ui.parser.GetDevicesParser;
import in.bets.smartplug.ui.parser.GetLatestAppVersionParser;
import in.bets.smartplug.ui.parser.RegistrationParser;
import in.bets.smartplug.utility.Logger;

public class Registration extends Activity implements View.OnClickListener {

    private static final String TAG = "Registration";
    private GoogleCloudMessaging gcm;
    /**
     * Set by disableTnC and reset by enableTnC together with the terms link's clickable state;
     * onClick only logs it.
     */
    public boolean tncClicked = false;
    private CheckBox chkBoxTC;
    private EditText edtTextPassword, editTextEmailID, edtTextConfirm,
            editTextMobile;
    private EditText editTextName;
    private View viewmain;
    private TextView txtViewTnC, txtViewHeader, txtViewSubmit;
    /**
     * Filled by checkFieldsAvialability, with password set only when every check passes, and regId
     * by onCreate or onClick; the background listeners read these fields when their tasks run.
     */
    private String password, emailID, regId, name, mobileNo;
    private SharedPrefDB sharedPref;
    /**
     * Newest version code reported by the server, set only when the version response code matches;
     * it is compared against getVersionName.
     */
    private float appVersion = 0;
    /**
     * registrationParser is assigned in doInBackground and read in onPostExecute, so this listener
     * relies on CustomAsyncTask calling them in that order.
     */
    private ServerConnectionListener registrationServerConnectionListener = new ServerConnectionListener() {

        RegistrationParser registrationParser;

        @Override
        public void onPostExecute() {

            // A zero from compareTo marks a match between the expected code and the parser's code.
            boolean isSuccess = ServerConstant.ResponseCodes.REG_SUCCESS
                    .compareTo((registrationParser.getResponceCode())) == 0;

            boolean isRegistered = ServerConstant.ResponseCodes.EMAIL_ALREADY_REGISTERED_USER_SUSPENDED
                    .compareTo((registrationParser.getResponceCode())) == 0;

            // On success the stored devices and user are deleted and preferences cleared, then the
            // new account's values are written back.
            if (isSuccess) {

                SmartPlugDB plugDB = new SmartPlugDB(Registration.this);
                plugDB.deleteDevice(null);
                plugDB.deleteUser(null);

                SharedPrefDB pref = new SharedPrefDB(Registration.this);
                pref.clearAllData();
                // clearAllData also drops what the parser and this screen stored before it: the
                // user id (without it Splash counts the user as logged out), the GCM id and the
                // picture folder
                pref.setUserID(registrationParser.getUserId());
                // regId is the GCM id fetched in onCreate or onClick; the login task posts it
                // again.
                pref.setGCMDeviceRegId(regId);
                pref.setBasePath();
                pref.setPassword(password);
                pref.setEmailId(emailID);
                pref.setUserName(name);
                pref.setMobileNo(editTextMobile.getText().toString());

                // Logs in at once with the same credentials, shown behind a please-wait dialog.
                new CustomAsyncTask(deviceServerConnectionListener, Registration.this,
                        getString(R.string.pleaseWait)).execute("");

            }
            // This block runs for every reply that is not the success code, including the
            // already-registered case, so each failure empties the form.
            if (isRegistered || !isSuccess) {

                BaseActivity.showNewCustomAlertDialog(Registration.this,
                        getString(R.string.beconnected),
                        registrationParser.getResponceMsg() + "");

                // The terms box is unchecked too, so the user must re-enter the fields and accept
                // the terms again before another submit; focus goes back to the email field.
                editTextEmailID.setText("");
                edtTextPassword.setText("");
                edtTextConfirm.setText("");
                editTextMobile.setText("");
                chkBoxTC.setChecked(false);
                editTextEmailID.requestFocus();
                editTextName.setText("");
            }
        }

        @Override
        public String doInBackground() {

            // A new parser is made for each request; it posts the name, email, password, GCM id
            // and mobile text, and its response code and message drive onPostExecute.
            registrationParser = new RegistrationParser(Registration.this);
            registrationParser
                    .getDataPost(
                            name,
                            emailID,
                            password,
                            regId,
                            editTextMobile.getText().toString(),
                            ServerConstant.URL_REGISTER);

            return null;
        }
    };
    /**
     * Login step after registration; onPostExecute does nothing if doInBackground never created
     * the parser.
     */
    private ServerConnectionListener deviceServerConnectionListener = new ServerConnectionListener() {

        GetDevicesParser getDevicesParser;

        @Override
        public void onPostExecute() {
            if (getDevicesParser != null) {

                // Declared final because the delayed Runnable below reads it.
                final boolean isDeviceFound = ServerConstant.ResponseCodes.DEVICE_FOUND
                        .compareTo((getDevicesParser.getResponseCode())) == 0;
                boolean isDeviceNotFound = ServerConstant.ResponseCodes.DEVICE_NOT_FOUND
                        .compareTo((getDevicesParser.getResponseCode())) == 0;

                // Both codes count as a successful login and differ only in where the user lands:
                // a found device leads to CustomSplitActionBarFrag, none found leads to
                // OverviewFragmentMain.
                if (isDeviceFound || isDeviceNotFound) {

                    // Both requests start now and run while the three-second delay counts down.
                    getLatestAppVersion();
                    hitBrandsNameAPI();
                    // The next screen opens three seconds later, without holding the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDeviceFound) {

                                showDeviceAction(Registration.this);
                            } else {
                                showOverviewFragment(Registration.this);

                            }
                        }
                    }, 3000);

                } else {
                    BaseActivity.showNewCustomAlertDialog(Registration.this,
                            getString(R.string.beconnected),
                            getDevicesParser.getResponceMsg());
                    Logger.e("", "");
                }
            }
        }

        @Override
        public String doInBackground() {
            String prevEmailID;
            SharedPrefDB pref = new SharedPrefDB(Registration.this);
            prevEmailID = pref.getEmailId();

            // a different user than the saved one: drop the stored devices
            if (!emailID.equalsIgnoreCase(prevEmailID)) {
                SmartPlugDB db = new SmartPlugDB(Registration.this);
                db.deleteDevice(null);
            }

            // Posts the email, password and GCM id to the login URL; the response code chooses the
            // branch in onPostExecute.
            getDevicesParser = new GetDevicesParser(Registration.this);
            getDevicesParser
                    .getDataPost(
                            emailID,
                            password,
                            regId,
                            ServerConstant.URL_LOGIN);

            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.register);

        initView();

        // If an empty id comes back here, onClick tries again before it submits.
        regId = new CreateGCMRegID(this).getRegId();
        // sharedPref is created in initView, so initView must run before this line; the id is
        // saved only when none is stored yet.
        if (sharedPref != null && sharedPref.getGCMDeviceRegId().isEmpty())
            sharedPref.setGCMDeviceRegId(regId);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the form widgets, sends clicks on submit and the terms link to onClick, and creates
     * sharedPref, which onCreate uses right after.
     */
    private void initView() {

        editTextEmailID = (EditText) findViewById(R.id.editTextEmailID);
        edtTextPassword = (EditText) findViewById(R.id.editTextPassword);
        edtTextConfirm = (EditText) findViewById(R.id.editTextConfirm);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextMobile = (EditText) findViewById(R.id.editTextMobileNo);
        edtTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtTextConfirm.setTransformationMethod(new PasswordTransformationMethod());
        txtViewTnC = (TextView) findViewById(R.id.txtT_C);
        txtViewTnC.setOnClickListener(this);

        txtViewHeader = (TextView) findViewById(R.id.txtHeader);
        txtViewSubmit = (TextView) findViewById(R.id.textViewSubmit);
        txtViewSubmit.setOnClickListener(this);

        chkBoxTC = (CheckBox) findViewById(R.id.chkT_C);
        txtViewHeader.setText(R.string.register);
        // These calls replace the PasswordTransformationMethod set a few lines above; the last
        // call wins, so both password fields use the asterisk masking from InputValidation.
        edtTextPassword.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());
        edtTextConfirm.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());
        sharedPref = new SharedPrefDB(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textViewSubmit:

                // Validation runs first, and it also fills the fields that the registration task
                // posts.
                if (checkFieldsAvialability()) {

                    if (BaseActivity.checkNetworkStatus(this)) {

                        // Tries again for the GCM id if onCreate got an empty one; registration is
                        // sent only with a non-empty id, and otherwise a network alert is shown.
                        if (regId.length() == 0) {
                            regId = new CreateGCMRegID(this).getRegId();
                            if (sharedPref != null && sharedPref.getGCMDeviceRegId().isEmpty())
                                sharedPref.setGCMDeviceRegId(regId);
                        }

                        if (!regId.equals(null) && regId.length() != 0) {
                            new CustomAsyncTask(registrationServerConnectionListener, this,
                                    getString(R.string.pleaseWait))
                                    .execute("");
                        } else {
                            BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected),
                                    getString(R.string.checkNetworkStatus));
                        }
                    } else {
                        Toast.makeText(this,
                                getResources()
                                        .getString(R.string.checkNetworkStatus),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.txtT_C:

                Logger.e(TAG, "tncClicked: " + tncClicked);

                showTnC();

                break;

        }

    }

    /**
     * Makes the terms link unclickable; a second call while tncClicked is set changes nothing.
     */
    public void disableTnC() {
        if (!tncClicked) {
            tncClicked = true;
            txtViewTnC.setClickable(false);
        }
    }

    public void enableTnC() {
        tncClicked = false;
        txtViewTnC.setClickable(true);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * to call the get brands url using asynch task and to save the results
     * in brand database
     */
    private void hitBrandsNameAPI() {
        Logger.i(TAG, "entred getBrandName()");
        try {
            // The catch covers only errors thrown while the task is created or started, not errors
            // raised later inside doInBackground.
            new CustomAsyncTask(new ServerConnectionListener() {

                @Override
                public void onPostExecute() {
                    /**
                     * to Save brand Names in data base
                     */
                    BrandDB brandDB = new BrandDB(Registration.this);
                }

                @Override
                public String doInBackground() {
                    // Requests the brand list URL with the GCM id.
                    GetBrandParser getBrandParser = new GetBrandParser(
                            ServerConstant.URL_GET_BRANDS_NAMES_LIST,
                            Registration.this, regId);
                    getBrandParser.getDataPost();
                    return null;
                }
            }, this, getString(R.string.pleaseWait)).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a sample toast with the stored mobile number, opens OverviewFragmentMain with a
     * slide-in and finishes this screen.
     */
    private void showOverviewFragment(Activity context) {

        Logger.showSampleToast(this, "Mobile No "
                + sharedPref.getMobileNo());
        /**
         * To start the OverviewFragmentMain
         */
        Intent intent = new Intent(this, OverviewFragmentMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        // Finishing keeps the back key on the new screen from returning to the registration form.
        finish();
    }

    /**
     * Opens CustomSplitActionBarFrag; unlike showOverviewFragment, it does not finish this screen.
     */
    private void showDeviceAction(Activity context) {

		/*
		 * To start the CustomSplitActionBarFrag
		 */
        Intent intent = new Intent(this, CustomSplitActionBarFrag.class);

        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        startActivity(intent);

    }

    /**
     * Opens TnCFragment on top of this screen, so the text already entered in the form stays in
     * place.
     */
    public void showTnC() {

        Intent intent = new Intent(this, TnCFragment.class);

        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        startActivity(intent);

    }

    /**
     * Checks in this order and stops at the first failure with a toast: email present, name and
     * mobile present, name under 30 characters, email format, both passwords present and equal, no
     * spaces, length 6 to 10, mobile exactly 10 characters, terms ticked. Example: valid email,
     * name and box, password abc123 twice and mobile 9876543210 returns true, while abc12 fails
     * the length check, clears both passwords and unticks the box.
     */
    private boolean checkFieldsAvialability() {
        boolean isValid = false;
        // Name, email and mobile are trimmed, but the passwords are not, so any space in them
        // reaches the no-spaces check.
        name = editTextName.getText().toString().trim();

        emailID = editTextEmailID.getText().toString().trim();
        mobileNo = editTextMobile.getText().toString().trim();
        if ((emailID != null) && (emailID.length() > 0)) {
            if (name != null && name.length() > 0 && mobileNo != null && mobileNo.length() > 0) {
                // A name of 30 characters or more is rejected with the mandatory-fields toast
                // further down.
                if (name.length() < 30) {
                    if (InputValidation.isEmailValid(emailID, this)) {

                        String pasString = edtTextPassword.getText().toString();
                        if ((pasString != null) && (pasString.length() > 0)) {

                            String confirmPass = edtTextConfirm.getText()
                                    .toString();
                            if ((confirmPass != null)
                                    && (confirmPass.length() > 0)) {
                                if (confirmPass.equals(pasString)) {

                                    if (pasString.contains(" ")) {
                                        toast(getString(R.string.errorSpacesNotAllowed));
                                        edtTextPassword.setText("");
                                        edtTextConfirm.setText("");
                                        chkBoxTC.setChecked(false);
                                    } else {
                                        // The two fields are equal at this point, so checking the
                                        // length of confirmPass covers both: abcdef (6) passes and
                                        // abcdefghijk (11) fails.
                                        if (confirmPass.length() >= 6
                                                && confirmPass.length() <= 10) {
                                            // Only the length is tested here, not whether the
                                            // characters are digits.
                                            if (mobileNo.length() == 10) {
                                                if (chkBoxTC.isChecked()) {
                                                    // password is set only when every check passes, so a
                                                    // failed submit leaves its earlier value.
                                                    password = confirmPass;
                                                    isValid = true;
                                                } else {
                                                    toast(getString(R.string.dialogAcceptT_C));

                                                }
                                            } else {
                                                toast(getString(R.string.mobileNoCheck));
                                                editTextMobile.setText("");
                                                edtTextPassword.setText("");
                                                edtTextConfirm.setText("");
                                                chkBoxTC.setChecked(false);
                                            }
                                        } else {
                                            toast(getString(R.string.dialogValidPass));

                                            edtTextPassword.setText("");
                                            edtTextConfirm.setText("");
                                            chkBoxTC.setChecked(false);
                                            edtTextPassword.requestFocus();
                                        }

                                    }
                                } else {
                                    toast(getString(R.string.dialogValidPassDiffer));
                                    edtTextPassword.setText("");
                                    edtTextConfirm.setText("");
                                    editTextMobile.setText("");
                                    edtTextPassword.requestFocus();
                                    chkBoxTC.setChecked(false);
                                }
                            } else {
                                toast(getString(R.string.registration_blank_field));
                                chkBoxTC.setChecked(false);
                            }
                        } else {
                            toast(getString(R.string.registration_blank_field));
                            chkBoxTC.setChecked(false);
                        }
                    } else {
                        toast(getString(R.string.dialogValidEmail));
                        editTextEmailID.setText("");
                        edtTextPassword.setText("");
                        edtTextConfirm.setText("");
                        editTextMobile.setText("");
                        chkBoxTC.setChecked(false);
                        editTextEmailID.requestFocus();
                    }
                } else {
                    toast(getString(R.string.dialogMandatoryFields));
                    editTextName.requestFocus();
                    editTextName.setText("");
                }
            } else {
                toast(getString(R.string.registration_blank_field));
                chkBoxTC.setChecked(false);
            }
        } else {
            toast(getString(R.string.registration_blank_field));
            chkBoxTC.setChecked(false);
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, Splash.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter_b,
                R.anim.anim_exit_b);
        Logger.i(TAG, "Registration back pressed");
    }

    /**
     * Fetches the newest client version without a progress dialog. When the server reports one, it
     * records in preferences and in ConstantsTags.IS_UPDATE_DIALOG_SHOWN whether the app is older.
     * Exceptions in doInBackground are ignored; if the constructor throws, the parser stays null
     * and onPostExecute skips everything.
     */
    private void getLatestAppVersion() {

        new CustomAsyncTaskNoProgressDialogue(new ServerConnectionListener() {
            GetLatestAppVersionParser getLatestAppVersionParser;

            @Override
            public void onPostExecute() {

                if (getLatestAppVersionParser != null) {

                    boolean isVersionFound = ServerConstant.ResponseCodes.CLIENT_VERSION_FOUND
                            .compareTo((getLatestAppVersionParser
                                    .getResponceCode())) == 0;

                    if (isVersionFound) {

                        appVersion = getLatestAppVersionParser.getVersionCode();
                        // Example: server 1.3 against local 1.2 marks the app as old, while an
                        // equal or lower server version clears the mark.
                        if (appVersion > getVersionName()) {
                            // a newer client app is available on the server

                            if (sharedPref != null) {
                                sharedPref.setAppOldVersion(true);
                                ConstantsTags.IS_UPDATE_DIALOG_SHOWN = true;
                            }
                        } else {
                            if (sharedPref != null) {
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
                    getLatestAppVersionParser = new GetLatestAppVersionParser(
                            Registration.this);
                    getLatestAppVersionParser.getDataPost();
                } catch (Exception e) {

                }

                return null;
            }

        }, this, "", false).execute("");

    }

    /**
     * Returns ConstantsTags.versionName parsed as a float; pinfo is only checked for null and
     * logged. The result is 0 when versionName is null, the package lookup fails or parsing
     * throws; 1.2 gives 1.2f, but 1.2.1 cannot be parsed and gives 0.
     */
    public float getVersionName() {
        PackageInfo pinfo = null;
        float currentVersion = 0;
        try {
            pinfo = Registration.this.getPackageManager().getPackageInfo(
                    Registration.this.getPackageName(), 0);
            if (pinfo != null) {
                if(ConstantsTags.versionName != null) {
					currentVersion = Float.valueOf(ConstantsTags.versionName);
				}
                Logger.i("pinfoName", pinfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersion;
    }


}
