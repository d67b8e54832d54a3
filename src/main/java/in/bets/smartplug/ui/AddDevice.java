/*
 * Registers a smart plug in several steps. It asks for a serial number, checks it with the server,
 * and then unlocks a form for name, brand, connection type, icon and optional savings figures.
 * Saving posts the device to the server, stores the returned device in SmartPlugDB, prepares an
 * icon file under ConstantsTags.BASEPATH, uploads it and opens the device screen. On creation the
 * activity also checks the latest version info from the server and re-downloads the default device
 * images when they are outdated or absent. Several fields carry state between steps. status
 * chooses between a normal add and adding the device as a child. filePath, tempFileName and
 * isImageDefault link icon selection to the later copy and upload. deviceNoParser must have run
 * before a child add, because saveDeviceToServer reads its device.
 */
package in.bets.smartplug.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.theartofdev.edmodo.cropper.CropImage;

import in.bets.smartplug.countrylist.Country;
import in.bets.smartplug.countrylist.CountryListFragment;
import in.bets.smartplug.countrylist.CountryListFragment.CountryListCallBack;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.common.ShowAlertDialog;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.DefaultImageListDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Brand;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.AddDeviceParser;
import in.bets.smartplug.ui.parser.DefaultImageListParser;
import in.bets.smartplug.ui.parser.DeviceNoParser;
import in.bets.smartplug.ui.parser.GetBrandParser;
import in.bets.smartplug.ui.parser.GetLatestAppVersionParser;
import in.bets.smartplug.utility.ImageAbsolutePathFromUri;
import in.bets.smartplug.utility.ImageUploader;
import in.bets.smartplug.utility.Logger;
import in.bets.smartplug.utility.ShowMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AddDevice extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener, CountryListCallBack {

    /**
     * Request code whose result writes the SCAN_RESULT extra into the field of the serial-number
     * dialog that is currently open.
     */
    private static final int REQUEST_CODE_SCAN = 1001;
    /**
     * Placeholder image path that imgPath starts with; it is stored as the device image path on a
     * normal (non-child) add.
     */
    public final static String DEFAULTIMAGE = "default";
    private static final String TAG = "ADD DEVICE";
    private static final int FROM_CROP = 2;
    /**
     * PICK_FROM_CAMERA and PERMISSION_REQUEST_CODE share the value 1 without clashing, because one
     * arrives in onActivityResult and the other in onRequestPermissionsResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 2;
    private static final int PICK_FROM_FILE = 3;
    /**
     * File that the background thread in saveToSorage last wrote the cropped icon to.
     */
    private File fileSaved;
    private TextView txtSave;
    /**
     * Stays at DEFAULTIMAGE unless changed elsewhere; on a normal add it is written onto the
     * device before the device is stored locally.
     */
    private String imgPath = DEFAULTIMAGE;
    private String deviceImg = "";
    private TextView txtHeaderTitle, txtHelp, textViewHelpMYS;
    private EditText edtDevicePower;
    private ImageView imgVDeviceIcon;
    private ScrollView scrollview;
    private boolean isPerformBackPress = false;

    /**
     * Snapshot of the form taken by verifyFieldsAndAddDevice; saveDeviceToServer reads these later
     * on the background thread, so they must be filled before addDevice runs.
     */
    private String deviceName, deviceBrand, deviceNumber, connectionType,
            countryCode;

    private LinearLayout llKnowYourSavings;

    // FOR KNOW YOUR SAVINGS
    private ToggleButton toggleKnowYourSavings;
    private TextView txtAvgDailyUsage, txtCostPerUnit, txtCurrency,
            txtCountryCode, txtHintKnowYourSavings, edtDeviceNumber, txtDeviceName,
            txtBrandName, txtConnectionType;
    /**
     * Mirrors the savings toggle; it is set both by onCheckedChanged and by the validation step,
     * and decides whether power, usage and cost are required.
     */
    private boolean savingEnable;
    /**
     * deviceMsisdn comes from the serial-number lookup; the other values come from the form or
     * stay null until assigned.
     */
    private String avgDailyUsage, costPerUnit, currencyType, devicePower,
            deviceMsisdn;

    private DefaultImageListParser defaultImageListParser;
    private DefaultImageListDB defaultImageListDB;

    /**
     * Default-image version reported by the server; it is compared with the version saved in
     * SharedPrefDB to decide whether to refresh the image list.
     */
    private float defaultImageVersion = 0;
    private SharedPrefDB sharedPrefDB;

    private SmartPlugDB spDB;
    /**
     * Local device list. A non-empty list means the user already owns devices, and several exits
     * then just finish; with an empty list they open OverviewFragmentMain or the help screen.
     */
    private ArrayList<Device> deviceList;
    private ProgressDialog progressDialog;
    private Brand brand;
    /**
     * Cached brands from BrandDB; brand clicks use it to decide between the local list and a fresh
     * server fetch.
     */
    private ArrayList<Brand> arrBrands;

    private BrandDB brandDB;
    private Uri mImageCaptureUri;
    /**
     * Source path of the icon file. Picking a default name points it at a downloaded default
     * image, a custom name points it at deviceicon.png, and saveToSorage points it at the saved
     * cropped photo.
     */
    private String filePath = "";
    private GetBrandParser getBrandParser;

    /**
     * True until the user takes or picks a photo. While true, picking a name re-targets filePath
     * and tempFileName, and a successful add copies filePath to BASEPATH/tempFileName before
     * uploading.
     */
    private boolean isImageDefault = true;
    /**
     * Timestamp-based ".png" name of the icon file in BASEPATH; it is also the image name sent
     * with the upload.
     */
    private String tempFileName = "";
    /**
     * Text field of the serial-number dialog most recently built; each addSerialNo call replaces
     * it.
     */
    private EditText edtSerialNo;
    private CountryListFragment countryListDialog;

    /**
     * status flips to STATUS_CONTINUE when the user agrees to add an already registered device as
     * a child. saveDeviceToServer then sends the parser's device with the child flag, and the
     * image copy and upload steps are skipped on success.
     */
    private final int STATUS_SAVE = 1;
    private final int STATUS_CONTINUE = 2;
    private int status = STATUS_SAVE;
    /**
     * Kept as a field because saveDeviceToServer reads its device again when a child add is sent
     * after the lookup.
     */
    DeviceNoParser deviceNoParser;
    private String deviceSerialNoValue;
    String deviceSerialNo;
    /**
     * Reused buffer for the server brand list; it is cleared before each fill so repeated opens do
     * not pile up entries.
     */
    private final ArrayList<String> brands = new ArrayList<String>();

    /**
     * Replaced on every save; the callback in addDevice reads the response codes and the device
     * from it.
     */
    private AddDeviceParser addDeviceParser;

    private DeviceAction deviceAction;

    private String scannedValue = new String();
    private float appVersion;

    @Override
    public void onCreate(Bundle saved) {
        // sharedPrefDB and defaultImageListDB are created before the version check starts, because
        // its callback and the image list reads use both. initComponents ends by opening the
        // serial-number dialog, and the brand cache is then loaded from the database.
        super.onCreate(saved);

        // Change The Color Of Notification Bar On Android Version 5.0 Or More
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }

        setContentView(R.layout.add_device);

        sharedPrefDB = new SharedPrefDB(AddDevice.this);
        defaultImageListDB = new DefaultImageListDB(AddDevice.this);

        getDefaultImageVersion();
        initComponents();
        initBrandFromDB();

    }

    /**
     * Fetches the default image list in the background behind a "please wait" progress dialog.
     * When the task finishes, showDefaultImageListFromDB reads the list from DefaultImageListDB
     * and starts the image downloads.
     */
    private void getDefaultImageList() {
        try {
            new CustomAsyncTask(new ServerConnectionListener() {

                @Override
                public void onPostExecute() {
                    showDefaultImageListFromDB();
                }

                @Override
                public String doInBackground() {
                    // Without a SharedPrefDB no request is sent, but onPostExecute still runs and
                    // downloads whatever the table already holds.
                    if (sharedPrefDB != null) {
                        String regId = sharedPrefDB.getGCMDeviceRegId();
                        defaultImageListParser = new DefaultImageListParser(ServerConstant.URL_DEFAULT_IMAGE_LIST, AddDevice.this, regId);
                        defaultImageListParser.getDataPost();
                    }
                    return null;
                }

            }, this, getString(R.string.pleaseWait)).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For every row of the default image table, builds a download URL from the stored email,
     * password, image path and screen resolution, and queues the download on the main thread. The
     * name list and the path list are indexed by the same i, so both must come back in the same
     * order and length. One exception ends the loop and skips the remaining images.
     */
    private void showDefaultImageListFromDB() {
        try {
            for (int i = 0; i < defaultImageListDB.getAllImageList().size(); i++) {
                Logger.i(TAG, "**DEFAULT IMAGE LIST --" + defaultImageListDB.getAllImageList().get(i).toString() + "\n");

                final String imageUrl = ServerConstant.URL_GET_IMAGE_FROM_SERVER +
                        "?user=" + sharedPrefDB.getEmailId() +
                        "&password=" + sharedPrefDB.getPassword() +
                        "&defaultImagePath=" + defaultImageListDB.getAllImagePath().get(i).toString() +
                        "&imageSize=" + BaseActivity.getDeviceResolution(AddDevice.this);


                final String imageToDownload = defaultImageListDB.getAllImagePath().get(i).toString();
                Logger.i(TAG, "** IMAGE TO DOWNLOAD--> " + imageToDownload);

                // Each iteration posts its own Runnable that captures that iteration's final URL
                // and path, so a queued download is not affected by later iterations.
                android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BaseActivity.downloadDefaultImage(AddDevice.this, imageUrl, imageToDownload, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * arrBrands is set to an empty list before the database read, so a failed read leaves an empty
     * list rather than null and later size() calls in onClick do not throw.
     */
    private void initBrandFromDB() {

        arrBrands = new ArrayList<Brand>();
        try {
            brandDB = new BrandDB(AddDevice.this);
            arrBrands = brandDB.getAllBrands();
            Logger.i(TAG, " ARRAY OF BRANDS : " + arrBrands);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the device list on each press instead of using the field. The default back
     * behaviour is not called. Owners of devices simply finish; with no devices
     * OverviewFragmentMain is started and this activity stays on the stack.
     */
    @Override
    public void onBackPressed() {
        SmartPlugDB spDB = new SmartPlugDB(AddDevice.this);
        deviceList = spDB.getDeviceList();

        if (deviceList.size() > 0) {
            finish();
        } else {
            Intent i = new Intent(AddDevice.this, OverviewFragmentMain.class);
            startActivity(i);
            overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
        }
    }

    /**
     * True as soon as any one of the six text fields has non-blank text after trimming; the
     * connection type and the savings toggle are not considered.
     */
    public boolean isFormFilled() {
        boolean isFormFilled = false;
        if (txtDeviceName.getText().toString().trim().length() > 0
                || txtBrandName.getText().toString().trim().length() > 0
                || edtDeviceNumber.getText().toString().trim().length() > 0
                || edtDevicePower.getText().toString().trim().length() > 0
                || txtAvgDailyUsage.getText().toString().trim().length() > 0
                || txtCostPerUnit.getText().toString().trim().length() > 0) {
            isFormFilled = true;
        }
        return isFormFilled;
    }

    private void gotoOverViewFragment() {
    }

    /**
     * Yes dismisses the shared dialog through BaseActivity.cancel and sets isPerformBackPress; No
     * does nothing.
     */
    public void showConfirmExitDialog() {
        BaseActivity.showCustomAlertDialogOptions(AddDevice.this,
                getResources().getString(R.string.beconnected),
                getResources().getString(R.string.deviceadded), "Yes", "No",
                new AlertDialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        BaseActivity.cancel();
                        isPerformBackPress = true;
                        if (deviceList.size() <= 0) {
                            gotoOverViewFragment();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Binds the views and listeners. The Save action stays hidden until a valid serial number
     * arrives in callSerialNo, and the help link is hidden here in both cases; callSerialNo
     * reveals it for a first device.
     */
    private void initComponents() {
        spDB = new SmartPlugDB(AddDevice.this);
        deviceList = new ArrayList<Device>();
        deviceList = spDB.getDeviceList();

        txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
        txtSave = (TextView) findViewById(R.id.txtSave);
        txtSave.setOnClickListener(this);
        txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtSave.setVisibility(View.GONE);

        textViewHelpMYS = (TextView) findViewById(R.id.textViewHelpMYS);
        if (deviceList.size() > 0) {
            txtHelp.setVisibility(View.GONE);
        } else {
            txtHelp.setVisibility(View.GONE);

        }
        // The add-device icon in the header is hidden on this screen.
        ImageView img = (ImageView) findViewById(R.id.imgVAddDevice);
        img.setVisibility(View.GONE);

        txtHeaderTitle.setText(getResources().getString(R.string.adddevice));

        txtHintKnowYourSavings = (TextView) findViewById(R.id.txtHintKnowYourSavings);

        llKnowYourSavings = (LinearLayout) findViewById(R.id.llKnowYourSavings);
        toggleKnowYourSavings = (ToggleButton) findViewById(R.id.toggleOnOff);
        toggleKnowYourSavings.setOnCheckedChangeListener(this);

        imgVDeviceIcon = (ImageView) findViewById(R.id.imgVDeviceIcon);
        imgVDeviceIcon.setOnClickListener(this);
        txtDeviceName = (TextView) findViewById(R.id.txtDeviceName);
        txtBrandName = (TextView) findViewById(R.id.txtBrandName);
        edtDeviceNumber = (TextView) findViewById(R.id.edtDeviceNumber);
        txtAvgDailyUsage = (TextView) findViewById(R.id.txtAvgDailyUsage);
        txtCostPerUnit = (TextView) findViewById(R.id.txtCostPerUnit);
        txtConnectionType = (TextView) findViewById(R.id.txtConnectionType);
        edtDevicePower = (EditText) findViewById(R.id.edtDevicePower);
        scrollview = (ScrollView) findViewById(R.id.scrollview);

        txtDeviceName.setOnClickListener(this);
        txtBrandName.setOnClickListener(this);
        txtAvgDailyUsage.setOnClickListener(this);
        txtCostPerUnit.setOnClickListener(this);
        txtConnectionType.setOnClickListener(this);
        edtDeviceNumber.setOnClickListener(this);

        // Empty arguments mean no error line and no prefilled serial number.
        addSerialNo("", "");

    }

    /**
     * Shows a modal, non-cancelable dialog asking for the serial number. A non-empty errorMessage
     * shows a validation line and a non-empty serailNo prefills the field. OK with empty text
     * shows an error and keeps the dialog open; otherwise it closes and callSerialNo checks the
     * value. Cancel finishes for users who own devices and opens the help screen for others.
     */
    private void addSerialNo(String errorMessage, String serailNo) {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogserialno);
        dialog.setCancelable(false);

        TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
        titledialog.setText(getResources().getString(R.string.add_betty));

        TextView titleMessage = (TextView) dialog
                .findViewById(R.id.dialogmessage);
        titleMessage
                .setText(getResources().getString(R.string.betty_dialog_msg));

        ImageView helpIcon = (ImageView) dialog.findViewById(R.id.quesImage);
        // The help icon opens SerialNoFrag on top while this dialog stays open underneath.
        helpIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddDevice.this, SerialNoFrag.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        final TextView validation = (TextView) dialog
                .findViewById(R.id.validation);
        edtSerialNo = (EditText) dialog.findViewById(R.id.editText);
        if (errorMessage.length() != 0) {
            validation.setVisibility(View.VISIBLE);
            validation.setText(errorMessage);
        }

        if (serailNo.length() != 0) {
            edtSerialNo.setText(serailNo);
            edtSerialNo.requestFocus();
        }

        edtSerialNo.setHint("Serial No.");
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        // Listeners are attached after show(); this still works because clicks can only arrive
        // once the dialog is on screen.
        dialog.show();

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The length is checked without trimming, so a value made only of spaces passes
                // and is sent to the server.
                if (edtSerialNo.getText().toString().length() == 0)

                {
                    validation.setVisibility(View.VISIBLE);
                    validation
                            .setText(getString(R.string.serialNoEmpty));
                } else {

                    String deviceNo = edtSerialNo.getText().toString();
                    dialog.dismiss();
                    callSerialNo(deviceNo);
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deviceList.size() > 0) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                    showHelpFragment();
                }

            }
        });
    }

    /**
     * Looks up the serial number on the server and prepares the form from the reply. The
     * background step posts email, password, registration id and the serial to
     * URL_GET_DEVICE_BY_SERIALNO. onPostExecute runs on the UI thread and branches on the response
     * code: forced logout, invalid serial, new device, device already owned by this user, or
     * device owned by someone else.
     */
    private void callSerialNo(final String deviceNo) {

        deviceNoParser = new DeviceNoParser(AddDevice.this);
        try {
            if (BaseActivity.checkNetworkStatus(AddDevice.this)) {
                new CustomAsyncTask(new ServerConnectionListener() {

                    @Override
                    public void onPostExecute() {
                        // With a null JSON reply nothing happens, and the serial dialog, already
                        // dismissed, does not reappear.
                        if (deviceNoParser.getJson() != null) {
                            // Code meaning the account is signed in on another device: the session
                            // is cleared and Splash is started with flags that clear the task, so
                            // this screen cannot be returned to.
                            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
                                    .compareTo(deviceNoParser.getResponceCode()) == 0) {

                                BaseActivity.doLogout(AddDevice.this);
                                Intent intent = new Intent(AddDevice.this,
                                        Splash.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                Toast.makeText(
                                        AddDevice.this,
                                        getResources().getString(
                                                R.string.force_logout),
                                        Toast.LENGTH_LONG).show();
                            } else {

                                if (ServerConstant.ResponseCodes.VALID_DEVICENO
                                        .compareTo(deviceNoParser
                                                .getResponceCode()) == 0) {

                                    // An empty device number in a valid reply changes nothing on
                                    // screen.
                                    if (deviceNoParser.getDeviceNo().length() > 0) {


                                        deviceSerialNoValue = deviceNoParser
                                                .getDeviceNo();
                                        deviceMsisdn = deviceNoParser.getDeviceMsisdn();

                                        Logger.e(TAG, "deviceNo " + deviceNo);

                                        // The serial number is not yet tagged to a device. The
                                        // returned number is shown, the form and Save are enabled,
                                        // and a user with no devices also gets the help link. The
                                        // isSelf check below only logs.
                                        if (!deviceNoParser.isDeviceTag()) {
                                            if (!deviceNoParser.isSelf())
                                                Logger.e(TAG,
                                                        "user will be added as a master as there are no devices");

                                            edtDeviceNumber
                                                    .setText(deviceSerialNoValue);
                                            edtDeviceNumber.setEnabled(true);
                                            txtDeviceName.setEnabled(true);
                                            txtBrandName.setEnabled(true);
                                            imgVDeviceIcon.setEnabled(true);
                                            toggleKnowYourSavings
                                                    .setEnabled(true);
                                            txtSave.setVisibility(View.VISIBLE);
                                            if (deviceList.size() <= 0) {
                                                txtHelp.setVisibility(View.VISIBLE);
                                                txtHelp.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        showHelpFragment();

                                                    }
                                                });
                                            }
                                        } else if (deviceNoParser.isDeviceTag()) {

                                            // The device is tagged and belongs to this user:
                                            // showDialog reports it, and its OK leaves the screen.
                                            if (deviceNoParser.isSelf()) {
                                                showDialog(
                                                        getString(R.string.beconnected),
                                                        getResources()
                                                                .getString(
                                                                        R.string.betty_already_added));
                                                Logger.e(TAG,
                                                        "You have already added this device in your account");
                                            } else {

                                                // The device belongs to another user. The form is
                                                // prefilled from the reply and the user is asked to
                                                // join as a child.
                                                Logger.e(TAG,
                                                        "user will be added as a child");
                                                edtDeviceNumber
                                                        .setText(deviceNoParser
                                                                .getDeviceSerialNoValue());
                                                txtBrandName
                                                        .setText(deviceNoParser
                                                                .getBrandName());
                                                txtDeviceName
                                                        .setText(deviceNoParser
                                                                .getDeviceName());

                                                // The positive button is labelled "CANCEL" and the
                                                // negative one "OK", so the negative callback is the
                                                // one that proceeds with the child add.
                                                BaseActivity
                                                        .showCustomAlertDialogOptions(
                                                                AddDevice.this,
                                                                getString(R.string.beconnected),
                                                                deviceNoParser
                                                                        .getDevice()
                                                                        .getDeviceName()
                                                                        + " with "
                                                                        + deviceNoParser
                                                                        .getDeviceSerialNoValue()
                                                                        + " "
                                                                        + getString(R.string.add_as_child),
                                                                "CANCEL", "OK",
                                                                new AlertDialogClickListener() {

                                                                    @Override
                                                                    public void onPositiveClick() {
                                                                        BaseActivity
                                                                                .cancel();
                                                                        // Declining starts a fresh AddDevice and finishes
                                                                        // this one, which restarts the flow from the
                                                                        // serial-number dialog.
                                                                        Intent i = new Intent(
                                                                                AddDevice.this,
                                                                                AddDevice.class);
                                                                        startActivity(i);
                                                                        finish();

                                                                    }

                                                                    @Override
                                                                    public void onNegativeClick() {
                                                                        Logger.e(TAG,
                                                                                "added as a child");
                                                                        BaseActivity
                                                                                .cancel();
                                                                        // status must be set before addDevice, because
                                                                        // saveDeviceToServer reads it on the background
                                                                        // thread to send the looked-up device with the child
                                                                        // flag.
                                                                        status = STATUS_CONTINUE;
                                                                        addDevice();
                                                                    }
                                                                });
                                            }
                                        }
                                    }
                                } else {
                                    // Any other response code reopens the serial dialog with the
                                    // server's message and an empty field.
                                    addSerialNo(deviceNoParser.getResponceMsg(), "");

                                }
                            }
                        }
                    }

                    @Override
                    public String doInBackground() {

                        SharedPrefDB sharedPrefDB = new SharedPrefDB(
                                AddDevice.this);
                        String regId = sharedPrefDB.getGCMDeviceRegId();
                        String email = sharedPrefDB.getEmailId();
                        String Password = sharedPrefDB.getPassword();
                        deviceNoParser.getDataPost(email, Password, regId,
                                deviceNo,
                                ServerConstant.URL_GET_DEVICE_BY_SERIALNO);

                        return null;
                    }
                }, this, getString(R.string.pleaseWait)).execute("");
            } else {
                // Without a network the message goes through showDialog, whose OK button leaves
                // this screen.
                showDialog(getString(R.string.beconnected),
                        getString(R.string.checkNetworkStatus));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the identity of the clicked view. Picker views hide the soft keyboard first so
     * the list dialogs are not covered.
     */
    @Override
    public void onClick(View v) {
        if (v == txtDeviceName) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            showDeviceNameList();
            Logger.i(TAG, " DEVICE NAME : " + txtDeviceName.getText().toString());
        } else if (v == txtBrandName) {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // With zero or one cached brand the list is fetched from the server, but only when a
            // network is available; offline, the tap does nothing. With two or more brands the
            // cached list is shown.
            if (arrBrands.size() <= 1) {
                if (BaseActivity.checkNetworkStatus(AddDevice.this)) {
                    getBrandNames();
                }
            } else {
                showBrandNameList();
            }

            Logger.i(TAG, " DEVICE NAME : " + txtBrandName.getText().toString());
        } else if (v == txtConnectionType) {
            showConnectionTypeList();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (v == imgVDeviceIcon) {
            // The icon starts a chain: camera permission, then storage permission, then the
            // capture options.
            checkPermission();
        } else if (v == txtCountryCode) {
            showCountryList();
        } else if (v == txtSave) {
            verifyFieldsAndAddDevice();
        } else if (v == txtAvgDailyUsage) {
            new Picker(AddDevice.this).showAverageDailyUsage(txtAvgDailyUsage);
        } else if (v == txtCostPerUnit) {
            new Picker(AddDevice.this).showCostPerUnit(txtCostPerUnit);
        } else if (v == txtHelp) {
            showHelpFragment();
        } else if (v == edtDeviceNumber) {
            // Tapping the device number reopens the serial dialog prefilled with the current
            // number so it can be changed.
            addSerialNo("", edtDeviceNumber.getText().toString());
        }

    }

    /**
     * When camera access is granted, moves straight on to the storage check; otherwise the system
     * prompt is shown. A grant made in the prompt does not open anything by itself, so the icon
     * must be tapped again.
     */
    public void checkPermission() {
        //check Camera permission is enabled or not
        int result = ContextCompat.checkSelfPermission(AddDevice.this, Manifest.permission.CAMERA);

        if (result == PackageManager.PERMISSION_GRANTED) {

            //permission is enabled
            checkStoragePermission();

        } else {
            //permission is disabled then ask for permission
            requestPermission();
        }
    }

    /**
     * Storage write access is the last gate before the image source dialog.
     */
    public void checkStoragePermission() {
        //check storage permission is enabled or not
        int result = ContextCompat.checkSelfPermission(AddDevice.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {

            //permission is enabled
            imageCaptureOption();

        } else {

            //permission is disabled then ask for permission
            ActivityCompat.requestPermissions(AddDevice.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);

        }
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(AddDevice.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * permission callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Permission is granted by user
                } else {

                    ShowMessages.showCustomAlertDialogOptions(
                            this, "Alert", "Permission denied to access Camera. This may limit the App functionality.",
                            "Continue ", null, new ShowMessages.AlertDialogClickListener() {

                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                    ShowMessages.showToast(AddDevice.this, "Please remove negative button");
                                }
                            });

                }
                break;
            case PERMISSION_REQUEST_CODE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Permission is granted by user
                } else {

                    ShowMessages.showCustomAlertDialogOptions(
                            this, "Alert", "Permission denied to access the phone storage. This may limit the App functionality.",
                            "Continue ", null, new ShowMessages.AlertDialogClickListener() {

                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                    ShowMessages.showToast(AddDevice.this, "Please remove negative button");
                                }
                            });

                }
                break;
        }
    }

    /**
     * Downloads the brand list in the background with a progress dialog, then shows it through
     * showBrandNameListFromServer.
     */
    private void getBrandNames() {

        try {

            new CustomAsyncTask(new ServerConnectionListener() {

                @Override
                public void onPostExecute() {
                    showBrandNameListFromServer();
                }

                @Override
                public String doInBackground() {

                    SharedPrefDB sharedPrefDB = new SharedPrefDB(AddDevice.this);

                    String regId = sharedPrefDB.getGCMDeviceRegId();
                    getBrandParser = new GetBrandParser(
                            ServerConstant.URL_GET_BRANDS_NAMES_LIST, AddDevice.this, regId);
                    getBrandParser.getDataPost();

                    return null;
                }

            }, this, getString(R.string.pleaseWait)).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() only schedules destruction, so starting the help screen right after it still works
     * and leaves no AddDevice behind on the stack.
     */
    private void showHelpFragment() {
        Intent i = new Intent(AddDevice.this, HelpSettingsFragment.class);
        finish();
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showCountryList() {
    }

    /**
     * Only the first two entries of R.array.connection_type are handled; picking item 0 shows
     * connectionTypes[0], and any index above 1 leaves the text unchanged.
     */
    private void showConnectionTypeList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDevice.this);
        builder.setTitle(getResources().getString(
                R.string.select_connection_type));

        final String[] connectionTypes = getResources().getStringArray(
                R.array.connection_type);

        builder.setItems(connectionTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                Logger.w(TAG, "item " + item);
                if (item == 0) {
                    txtConnectionType.setText(connectionTypes[0]);
                } else if (item == 1) {
                    txtConnectionType.setText(connectionTypes[1]);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the default image names from the database with the "custom" string appended last. A
     * picked position is used directly as an index into getDefaultImagePathFromSDCard and
     * getAllImagePath, so those lists must share the name list's order. If the database read
     * throws, the list is shown empty.
     */
    private void showDeviceNameList() {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);
        dialog.setCancelable(false);

        TextView titleMessage = (TextView) dialog
                .findViewById(R.id.titledialog);
        titleMessage.setText(getString(R.string.select_device));

        final ListView list = (ListView) dialog.findViewById(R.id.listView);
        String[] deviceNames = {};

        ArrayList<String> arrDefaultImage = new ArrayList<String>();

        try {
            arrDefaultImage = defaultImageListDB.getAllImageName();
            arrDefaultImage.add(getResources().getString(R.string.custom));
            deviceNames = arrDefaultImage.toArray(new String[arrDefaultImage.size()]);


        } catch (Exception e) {
            e.printStackTrace();
        }

        final String[] finalDeviceNames = deviceNames;

        try {
            for (int i = 0; i < arrDefaultImage.size(); i++) {
                finalDeviceNames[i] = arrDefaultImage.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                AddDevice.this, android.R.layout.simple_list_item_1, finalDeviceNames);
        list.setAdapter(adapter);
        dialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Logger.w(TAG, "item " + position);
                // The appended custom entry opens a free-text name dialog instead of selecting an
                // image, so its position is never used to look up a path.
                if (finalDeviceNames[position].equalsIgnoreCase(getResources().getString(R.string.custom))) {
                    customDeviceName();
                } else {
                    txtDeviceName.setText(finalDeviceNames[position]);

                    Bitmap bitmap = null;
                    try {
                        // Only while no photo was chosen does a name pick replace the icon source
                        // and the upload file name. After a camera or gallery pick, filePath keeps
                        // pointing at the saved photo, which is then decoded again.
                        if (isImageDefault) {
                            tempFileName = BaseActivity.getTimeStamp() + ".png";
                            filePath = defaultImageListDB.getDefaultImagePathFromSDCard().get(position);
                        }
                        Logger.i(TAG, "*** FILE PATH--> " + filePath);

                        bitmap = convertImageToBitmap(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null bitmap means the image file is not on disk yet or cannot be decoded.
                    // The image is then downloaded from the server, and the callback shows it
                    // without the circle crop.
                    if (bitmap != null) {
                        imgVDeviceIcon.setImageBitmap(getCircleBitmap(bitmap));
                    } else {

                        try {
                            final String imageUrl = ServerConstant.URL_GET_IMAGE_FROM_SERVER +
                                    "?user=" + sharedPrefDB.getEmailId() +
                                    "&password=" + sharedPrefDB.getPassword() +
                                    "&defaultImagePath=" + defaultImageListDB.getAllImagePath().get(position).toString() +
                                    "&imageSize=" + BaseActivity.getDeviceResolution(AddDevice.this);

                            final String imageToDownload = defaultImageListDB.getAllImagePath().get(position).toString();
                            Logger.i(TAG, "** IMAGE TO DOWNLOAD--> " + imageToDownload);


                            BaseActivity.downloadDefaultImage(AddDevice.this, imageUrl, imageToDownload, true, new OnImageDownloadListener() {
                                @Override
                                public void onImageDownload(final Bitmap bitmap) {
                                    try {
                                        // The view is updated through runOnUiThread so it is
                                        // always touched on the main thread, whichever thread
                                        // delivers the download callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imgVDeviceIcon.setImageBitmap(bitmap);
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The list dialog closes after every pick, including the custom entry, whose own
                // dialog is already open.
                dialog.dismiss();

            }
        });

    }

    /**
     * Crops a bitmap to an oval the size of the bitmap. An opaque oval is drawn first, then SRC_IN
     * keeps source pixels only where the oval is, so the corners stay transparent. A 200x100 input
     * gives a 200x100 ellipse, not a circle. The input is recycled and must not be used
     * afterwards; a null input is caught and null is returned.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent, so anything outside the oval ends up
            // with zero alpha.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the alpha of this paint matters to SRC_IN; the red color never appears in the
            // output.
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            bitmap.recycle();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
     * showDeviceNameList relies on this to fall back to a download.
     */
    private Bitmap convertImageToBitmap(String filePath) {
        File image = new File(filePath);
        return BitmapFactory.decodeFile(image.getAbsolutePath());
    }

    /**
     * Shows the cached brands in a non-cancelable list. A name equal to "Other", ignoring case,
     * opens the custom brand dialog; any other pick is written to the brand field.
     */
    private void showBrandNameList() {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);
        dialog.setCancelable(false);

        TextView titleMessage = (TextView) dialog
                .findViewById(R.id.titledialog);
        titleMessage.setText(getString(R.string.select_brand_name));

        final ListView list = (ListView) dialog.findViewById(R.id.listView);
        String[] brandNames;

        brandNames = new String[arrBrands.size()];
        Logger.i(TAG, "**ARRAYBRANDS SIZE : " + arrBrands.size() + "** STEMP : " + brandNames);
        for (int i = 0; i < arrBrands.size(); i++) {
            // The brand field is overwritten on every pass and ends up holding the last brand in
            // the list.
            brand = arrBrands.get(i);
            brandNames[i] = brand.getBrandName();
        }

        final String[] finalBrandNames = brandNames;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                AddDevice.this, android.R.layout.simple_list_item_1, brandNames);
        list.setAdapter(adapter);
        dialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Logger.w(TAG, "item " + position);
                if (finalBrandNames[position].equalsIgnoreCase("Other")) {
                    customBrandName();
                } else {
                    txtBrandName.setText(finalBrandNames[position]);
                }
                dialog.dismiss();

            }
        });

    }

    /**
     * Shows the brands just fetched from the server as an AlertDialog list. "Other", ignoring
     * case, opens the custom brand entry, and an empty result shows only the title.
     */
    private void showBrandNameListFromServer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDevice.this);
        builder.setTitle(getResources().getString(R.string.select_device_name));

        // GetBrandParser stores the fetched brands in BrandDB; the list is read back from there.
        initBrandFromDB();
        brands.clear();
        for (Brand b : arrBrands) {
            brands.add(b.getBrandName());
        }
        final String[] brandNames = brands.toArray(new String[brands.size()]);
        builder.setItems(brandNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                Logger.w(TAG, "item " + item);
                if (brandNames[item].equalsIgnoreCase("Other")) {
                    customBrandName();
                } else {
                    txtBrandName.setText(brandNames[item]);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the cropped icon to BASEPATH/fileName on a new thread and points filePath at it, so a
     * later save uploads that file. filePath and fileSaved are written from this thread. Write
     * failures are only logged, and the icon on screen still shows the crop.
     */
    private void saveToSorage(final Bitmap bitmapImage, final String fileName) {
        Runnable runable = new Runnable() {

            @Override
            public void run() {
                try {
                    Looper.prepare();

                    filePath = ConstantsTags.BASEPATH + "/" + fileName;

                    Logger.i(TAG, "FILENAME--> " + fileName);

                    fileSaved = new File(ConstantsTags.BASEPATH, fileName);

                    try {
                        FileOutputStream fos = new FileOutputStream(fileSaved);
                        Logger.e(TAG, "CroppedBitmap: w-" + bitmapImage.getWidth() + ", h-" + bitmapImage.getHeight());

                        // PNG is lossless, so the quality argument of 50 is ignored and the whole
                        // image is written.
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, fos);
                        fos.close();
                        Logger.i(TAG, "----------file write successfully");

                    } catch (Exception e) {
                        Logger.i(TAG, "------------file write not done");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Logger.i(TAG, "------------catch saveToStorage");
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runable);
        thread.start();
    }

    /**
     * Offers the image sources from R.array.capture_image. Position 0 opens the camera, position 1
     * the gallery, and any other position restores the default plug icon. Both photo options clear
     * isImageDefault, so later name picks keep the user's photo. The default choice leaves
     * isImageDefault and filePath unchanged.
     */
    private void imageCaptureOption() {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);

        TextView titleMessage = (TextView) dialog
                .findViewById(R.id.titledialog);
        titleMessage.setText(getString(R.string.select_image));

        final ListView list = (ListView) dialog.findViewById(R.id.listView);
        final String[] captureOptions = getResources().getStringArray(R.array.capture_image);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                AddDevice.this, android.R.layout.simple_list_item_1, captureOptions);
        list.setAdapter(adapter);
        dialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == 0) {
                    isImageDefault = false;
                    onCapturePhoto();
                } else if (position == 1) {
                    isImageDefault = false;
                    onChooseFromGallery();
                } else {
                    imgVDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
                    deviceImg = "avatar_plug";

                }
                dialog.dismiss();
            }
        });


    }

    /**
     * Same oval crop as the Bitmap overload, but decodes a drawable resource first and does not
     * recycle it. On any failure the result may be null, and setImageBitmap(null) then clears the
     * icon.
     */
    public Bitmap getCircleBitmap(int resId) {
        Bitmap output = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;

    }

    /**
     * Generates a new timestamped name and has the camera write the full photo to
     * BASEPATH/tempFileName. mImageCaptureUri keeps that location for onActivityResult. The
     * cropped circle is later saved under the same tempFileName and replaces the raw photo.
     */
    private void onCapturePhoto() {

        tempFileName = BaseActivity.getTimeStamp() + ".png";

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri = Uri.fromFile(new File(ConstantsTags.BASEPATH,
                tempFileName));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            // If no app handles the capture intent, the exception is caught and nothing else
            // happens.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the image through a GET_CONTENT chooser limited to image MIME types. tempFileName is
     * set now so that the cropped result is saved under a fresh name.
     */
    private void onChooseFromGallery() {
        tempFileName = BaseActivity.getTimeStamp() + ".png";

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(
                Intent.createChooser(intent, "Complete action using"),
                PICK_FROM_FILE);
    }

    /**
     * Sends mImageCaptureUri to ActivityCrop; the cropped image comes back as the CROPPED_URI
     * extra under FROM_CROP.
     */
    private void doCrop() {

        final Intent intentCrop = new Intent(AddDevice.this,
                ActivityCrop.class);
        intentCrop.putExtra("CROP_URI", mImageCaptureUri);
        intentCrop.putExtra("return-data", true);
        startActivityForResult(intentCrop, FROM_CROP);

    }

    /**
     * Starts the cropper library's activity; its result arrives with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void doCropDefaultLibraryActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored, so a cancelled camera or crop leaves the
        // icon and the file fields as they were.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    // A camera photo goes straight to cropping from the file the camera wrote.
                    doCropDefaultLibraryActivity(mImageCaptureUri);
                    break;

                case FROM_CROP:
                    Logger.i(TAG, "FROM_CROP");
                    Uri uri = data.getParcelableExtra("CROPPED_URI");

                    try {
                        // The image is decoded twice because getCircleBitmap recycles its input,
                        // so the displayed bitmap and the saved bitmap each need their own decode.
                        imgVDeviceIcon.setImageBitmap(getCircleBitmap(Media.getBitmap(getContentResolver(), uri)));
                        saveToSorage(getCircleBitmap(Media.getBitmap(getContentResolver(), uri)), tempFileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case PICK_FROM_FILE:
                    if (data != null) {

                        mImageCaptureUri = data.getData();

                        String selectedImagePath = ImageAbsolutePathFromUri.getPath(AddDevice.this, mImageCaptureUri);
                        mImageCaptureUri = Uri.parse("file://" + selectedImagePath);

                        doCropDefaultLibraryActivity(mImageCaptureUri);
                    }
                    break;

                // For Barcode Scanner
                case REQUEST_CODE_SCAN:
                    scannedValue = data.getStringExtra("SCAN_RESULT");
                    // The scanned value goes into the serial dialog's field; the user still
                    // confirms it with OK.
                    edtSerialNo.setText(scannedValue);
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri cropUri = result.getUri();
                    Logger.i(TAG, "FROM_CROP");

                    try {

                        // The crop is made round first and then scaled to 220x220 with filtering
                        // off, which picks the nearest pixel; an 800x800 crop ends up as a 220x220
                        // circle. That scaled bitmap is shown and saved as tempFileName.
                        Bitmap bmp = Bitmap.createScaledBitmap(getCircleBitmap(Media.getBitmap(getContentResolver(), cropUri)), 220, 220, false);
                        imgVDeviceIcon.setImageBitmap(bmp);
                        saveToSorage(bmp, tempFileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * Asks for a free-text device name. More than 15 characters or an empty value shows a toast
     * and keeps the dialog open. An accepted name resets the icon to the default plug drawable.
     * While no photo was chosen, filePath also moves to deviceicon.png in the default image folder
     * with a fresh tempFileName, so a later add copies and uploads that file.
     */
    private void customDeviceName() {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogedittextbutton);
        dialog.setCancelable(false);

        TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
        titledialog.setText(getString(R.string.beconnected));

        TextView titleMessage = (TextView) dialog.findViewById(R.id.dialogmessage);
        titleMessage.setText(getString(R.string.edit_name_text));
        final EditText edtName = (EditText) dialog.findViewById(R.id.editText);

        edtName.setHint("Appliance Name");

        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The raw text is measured before any trimming, so spaces count toward the
                // 15-character limit.
                if (edtName.getText().toString().length() > 15) {
                    Toast.makeText(AddDevice.this, getResources().getString(R.string.deviceNameMessage), Toast.LENGTH_SHORT).show();

                } else {
                    String enteredName = edtName.getText().toString();


                    if (!(edtName.getText().toString().length() == 0)) {

                        // Capitalize the first letter of every word
                        String[] strArray = enteredName.split(" ");
                        StringBuilder builder = new StringBuilder();
                        for (String s : strArray) {
                            if (s.length() == 0) {
                                continue;
                            }
                            String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
                            builder.append(cap + " ");
                        }
                        txtDeviceName.setText(builder.toString());

                        // The icon is shown without the circle crop used for photos.
                        imgVDeviceIcon.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.deviceicon));

                        try {
                            if (isImageDefault) {
                                tempFileName = BaseActivity.getTimeStamp() + ".png";
                                filePath = sharedPrefDB.getDefaultImageBasePath() + "/" + "deviceicon.png";

                            }
                            Logger.i(TAG, "*** FILE PATH--> " + filePath);

                            convertImageToBitmap(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    } else {
                        Toast.makeText(
                                AddDevice.this,
                                getResources()
                                        .getString(
                                                R.string.customdevicenameempty),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for a custom brand name. Empty text or more than 15 raw characters shows a toast. A
     * value made only of spaces passes the length checks but is empty after trimming and gets the
     * same empty-name toast. An accepted value keeps its first letter upper case and lowers the
     * rest: "sOLAR" becomes "Solar".
     */
    private void customBrandName() {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogedittextbutton);
        dialog.setCancelable(false);

        TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
        titledialog.setText(getString(R.string.beconnected));

        TextView titleMessage = (TextView) dialog
                .findViewById(R.id.dialogmessage);
        titleMessage.setText(getString(R.string.add_plug_brand));


        final EditText edtName = (EditText) dialog.findViewById(R.id.editText);
        edtName.setHint("Brand Name");
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (edtName.getText().toString().length() == 0)

                {
                    Toast.makeText(
                            AddDevice.this,
                            getResources().getString(
                                    R.string.custombrandnameempty),
                            Toast.LENGTH_SHORT).show();

                } else if (edtName.getText().toString().length() > 15) {
                    Toast.makeText(AddDevice.this, getString(R.string.deviceBrandMessage), Toast.LENGTH_LONG).show();
                } else {
                    String brandName = edtName.getText().toString().trim();
                    if (!brandName.equalsIgnoreCase("")) {

                        String cap = brandName.substring(0, 1).toUpperCase() +
                                brandName.substring(1).toLowerCase();

                        txtBrandName.setText(cap);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(AddDevice.this, getResources().getString(R.string.custombrandnameempty),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Copies the form into fields and checks them in a fixed order: name, number, brand, and then
     * power, daily usage and cost when savings are on. The first failed check shows its own toast
     * and stops. The name must be non-empty after trimming. The number only has to be shorter than
     * 15 characters, so 0 to 14 pass. The connection type is not checked.
     */
    public void verifyFieldsAndAddDevice() {
        deviceName = txtDeviceName.getText().toString().trim();
        deviceBrand = txtBrandName.getText().toString().trim();
        deviceNumber = edtDeviceNumber.getText().toString().trim();
        connectionType = txtConnectionType.getText().toString();

        savingEnable = toggleKnowYourSavings.isChecked();

        avgDailyUsage = txtAvgDailyUsage.getText().toString();
        costPerUnit = txtCostPerUnit.getText().toString();
        devicePower = edtDevicePower.getText().toString();

        if (deviceName != null && deviceName.length() > 0) {
            if (deviceNumber != null && deviceNumber.length() < 15) {
                if (txtBrandName != null
                        && !(txtBrandName.getText().toString().length() <= 0)) {

                    // With savings off the three savings values are not required; onCheckedChanged
                    // has already blanked them, so empty text is sent.
                    if (savingEnable) {
                        if (devicePower != null && devicePower.length() > 0) {
                            if (avgDailyUsage != null
                                    && avgDailyUsage.length() > 0) {
                                if (costPerUnit != null
                                        && costPerUnit.length() > 0) {

                                    addDevice();

                                } else {
                                    toast(getString(R.string.p_cost_per_unit));
                                }

                            } else {
                                toast(getString(R.string.p_avg_daily_usage));
                            }

                        } else {
                            toast(getString(R.string.p_device_power));
                        }
                    } else {
                        addDevice();
                    }

                } else {
                    toast(getString(R.string.p_brand_name));
                }
            } else {
                toast(getString(R.string.p_valid_device_no));
            }
        } else {
            toast(getString(R.string.p_valid_device_name));
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the device to the server in the background and handles the reply on the UI thread.
     * Forced logout leads to Splash. The general error codes show the server message.
     * MSISDN_ADDED_AND_DEVICE_NOT_ADDED branches on the child code. MSIDN_AND_DEVICE_ADDED
     * together with DEVICE_ADDED stores the device locally and then uploads the icon, or goes
     * straight home for a child add. A top-level code of MSIDN_AND_DEVICE_ADDED with any other
     * child code shows nothing.
     */
    public void addDevice() {


        if (BaseActivity.checkNetworkStatus(AddDevice.this)) {
            new CustomAsyncTask(new ServerConnectionListener() {

                @Override
                public void onPostExecute() {
                    // Nothing is shown when no parser was created.
                    if (addDeviceParser != null) {

                        if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
                                .compareTo(addDeviceParser.getResponceCode()) == 0) {

                            BaseActivity.doLogout(AddDevice.this);
                            Intent intent = new Intent(AddDevice.this,
                                    Splash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(AddDevice.this,
                                    getString(R.string.force_logout),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // These four codes share one outcome: a dialog with the server's
                            // top-level message, after which the user stays on the form.
                            if (ServerConstant.ResponseCodes.INVALID_USER
                                    .compareTo(addDeviceParser.getResponceCode()) == 0
                                    || ServerConstant.ResponseCodes.DEVICE_NOT_CONFIGURED
                                    .compareTo(addDeviceParser
                                            .getResponceCode()) == 0
                                    || ServerConstant.ResponseCodes.DEVICE_ALREADY_REGISTERED_AUTH_TRUE
                                    .compareTo(addDeviceParser
                                            .getResponceCode()) == 0
                                    || ServerConstant.ResponseCodes.UNHANDLED_ERROR
                                    .compareTo(addDeviceParser
                                            .getResponceCode()) == 0) {
                                BaseActivity.showNewCustomAlertDialog(AddDevice.this,
                                        getString(R.string.beconnected), addDeviceParser.getResponceMsg());
                            } else {
                                // The number was accepted but the device was not; the child
                                // response code tells why.
                                if (ServerConstant.ResponseCodes.MSISDN_ADDED_AND_DEVICE_NOT_ADDED
                                        .compareTo(addDeviceParser
                                                .getResponceCode()) == 0) {
                                    if (ServerConstant.ResponseCodes.DEVICE_MSISDN_ALREADY_REGISTERED
                                            .compareTo(addDeviceParser
                                                    .getChildResponceCode()) == 0) {
                                        Logger.i(TAG,
                                                "MSISDN_ADDED_AND_DEVICE_NOT_ADDED");
                                        showDialog(
                                                getString(R.string.beconnected),
                                                getString(R.string.betty_already_added));

                                    } else if (ServerConstant.ResponseCodes.DEVICE_ALREADY_REGISTERED_AUTH_TRUE
                                            .compareTo(addDeviceParser
                                                    .getChildResponceCode()) == 0) {
                                        showDialog(
                                                getString(R.string.beconnected),
                                                addDeviceParser
                                                        .getResponceMsg());
                                    } else if (ServerConstant.ResponseCodes.DEVICE_ALREADY_REGISTERED_AUTH_FALSE
                                            .compareTo(addDeviceParser
                                                    .getChildResponceCode()) == 0) {
                                        // The plug is registered to someone else without
                                        // authentication, so the user is offered a child add.
                                        Logger.i(TAG,
                                                "DEVICE_ALREADY_REGISTERED_AUTH_TRUE");
                                        showDialogDeviceRegisteredAddAsChild();
                                    } else if (ServerConstant.ResponseCodes.DEVICE_NOT_CONFIGURED
                                            .compareTo(addDeviceParser
                                                    .getChildResponceCode()) == 0) {
                                        showDialog(
                                                getString(R.string.beconnected),
                                                addDeviceParser
                                                        .getChildResponceMsg());
                                    } else if (ServerConstant.ResponseCodes.RESTRICTED_PLUG
                                            .compareTo(addDeviceParser
                                                    .getChildResponceCode()) == 0) {
                                        showDialog(
                                                getString(R.string.beconnected),
                                                addDeviceParser
                                                        .getChildResponceMsg());
                                    } else {
                                        showDialog(
                                                getString(R.string.beconnected),
                                                addDeviceParser
                                                        .getResponceMsg());
                                    }
                                } else {
                                    if (ServerConstant.ResponseCodes.MSIDN_AND_DEVICE_ADDED
                                            .compareTo(addDeviceParser
                                                    .getResponceCode()) == 0) {
                                        if (ServerConstant.ResponseCodes.DEVICE_ADDED
                                                .compareTo(addDeviceParser
                                                        .getChildResponceCode()) == 0) {
                                            try {
                                                spDB = new SmartPlugDB(AddDevice.this);

                                                Logger.i(TAG, "Image Path : " + imgPath);

                                                Logger.i("URI", imgPath);
                                                // A normal add replaces the image path in the
                                                // server's reply with imgPath; a child add keeps the
                                                // path that came back.
                                                if (status != STATUS_CONTINUE) {
                                                    addDeviceParser.getDevice().setDeviceImagePath(imgPath);

                                                }
                                                // A row id above 0 means the insert succeeded, and
                                                // the device's user list is then stored under the
                                                // same device id. Exceptions are only logged, and
                                                // the flow still moves on to the image step.
                                                long rowId = spDB.addDevice(addDeviceParser.getDevice());
                                                if (rowId > 0) {
                                                    Logger.e(
                                                            TAG,
                                                            "x = "
                                                                    + rowId);
                                                    long usersAdded = spDB.addDeviceUsers(
                                                            addDeviceParser
                                                                    .getDevice()
                                                                    .getDeviceID(),
                                                            addDeviceParser
                                                                    .getDevice()
                                                                    .getDeviceUsersList());
                                                    Logger.e(
                                                            TAG,
                                                            "y = "
                                                                    + usersAdded);

                                                } else {
                                                    Logger.e(
                                                            TAG,
                                                            "device not added");
                                                }
                                                Logger.e(
                                                        TAG,
                                                        "no of devices in DB = "
                                                                + spDB.getDeviceList()
                                                                .size());
                                                Logger.e(
                                                        TAG,
                                                        "Device successfully added into database hence now we will show device list");
                                            } catch (Exception e) {
                                                System.out
                                                        .println("Exception "
                                                                + e);
                                                e.printStackTrace();
                                            }

                                            if (status != STATUS_CONTINUE) {

                                                try {

                                                    // The upload always reads BASEPATH/tempFileName. A
                                                    // cropped photo was already saved there by
                                                    // saveToSorage. A default or custom-name icon is
                                                    // copied there from filePath first, so both cases
                                                    // upload from the same location.
                                                    File sourcePath = new File(filePath);
                                                    File destPath = new File(ConstantsTags.BASEPATH, tempFileName);

                                                    if (isImageDefault) {
                                                        try {
                                                            // A failed copy is only logged. The upload is still
                                                            // attempted on destPath, whose existence is just
                                                            // logged.
                                                            copyFile(sourcePath, destPath);
                                                            Logger.i(TAG, "** NEW DESTINATION PATH-->" + destPath.toString());

                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    if (destPath.exists()) {
                                                        Logger.e(TAG, "destination file exist");
                                                    } else {
                                                        Logger.e(TAG, "destination file does not exist");
                                                    }

                                                    Logger.i(TAG, "** DEVICE IMAGE NAME ---> " + tempFileName + " PATH --> " + ConstantsTags.BASEPATH + "/" + tempFileName);

                                                    startUploading(destPath.getPath(),
                                                            addDeviceParser.getDevice().getDeviceID(),
                                                            tempFileName,
                                                            addDeviceParser.getDevice());


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // A child add skips the image copy and upload and
                                                // opens the device screen directly.
                                                showHomeScreenOnSucess(addDeviceParser
                                                        .getDevice());

                                            }
                                        }
                                    } else {
                                        BaseActivity.showNewCustomAlertDialog(AddDevice.this,
                                                getString(R.string.beconnected), addDeviceParser.getResponceMsg());
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public String doInBackground() {

                    saveDeviceToServer();
                    return null;
                }
            }, this, getString(R.string.loading)).execute("");
        } else {

            BaseActivity.showNewCustomAlertDialog(AddDevice.this,
                    getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
        }
    }

    /**
     * Shows a single-button, non-cancelable message. OK closes it and leaves the screen: owners of
     * devices finish, and users with no devices go to OverviewFragmentMain. Every message shown
     * through it therefore ends the add flow.
     */
    public void showDialog(String title, String message) {
        final Dialog dialog = new Dialog(AddDevice.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(false);
        dialog.setTitle(title);

        TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
        newAlertMessage.setText(message);

        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
        dialog.show();

        alertOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (deviceList.size() > 0) {
                    finish();
                } else {
                    Intent i = new Intent(AddDevice.this, OverviewFragmentMain.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * Sends a local broadcast with action "SMSLocalReciever", whose "action" extra asks receivers
     * to refresh the device action page.
     */
    private void updatedDeviceListInDeviceActionScreen() {
        Intent intentUpdate = new Intent(
                "SMSLocalReciever");
        intentUpdate.putExtra("action",
                "RefreshDeviceActionPage");
        intentUpdate.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(AddDevice.this).sendBroadcast(
                intentUpdate);
    }

    /**
     * Copies the whole source file into the destination in one transferTo call starting at
     * position 0. Both channels are closed in the finally block. An existing destination is
     * replaced, because FileOutputStream truncates it on opening.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();

        }

        Logger.i(TAG, "** DESTINATION--> " + outChannel.toString());
    }

    /**
     * Offers to add the already registered device as a child. "CANCEL" is the positive callback:
     * it clears the form and finishes. "OK" is the negative one: it sets STATUS_CONTINUE and sends
     * the add again. In that case saveDeviceToServer falls back to the device in this failed reply
     * when the serial lookup returned none.
     */
    private void showDialogDeviceRegisteredAddAsChild() {
        BaseActivity.showCustomAlertDialogOptions(AddDevice.this,
                getString(R.string.beconnected), addDeviceParser.getDevice().getDeviceName() + " " + getString(R.string.add_as_child),
                "CANCEL", "OK", new AlertDialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        clearAllFields();
                        BaseActivity.cancel();
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        status = STATUS_CONTINUE;
                        addDevice();
                        BaseActivity.cancel();
                    }
                });
    }

    private void clearAllFields() {
        txtDeviceName.setText("");
        txtBrandName.setText("");
        edtDeviceNumber.setText("");
        // Unchecking the toggle below also fires onCheckedChanged, which hides the savings section
        // and blanks its fields.
        imgVDeviceIcon.setImageDrawable(ContextCompat.getDrawable(AddDevice.this, R.drawable.deviceicon));
        toggleKnowYourSavings.setChecked(false);
        txtCostPerUnit.setText("");
        edtDevicePower.setText("");
    }

    public void setInstanceOfDeviceAction(DeviceAction deviceAction) {
        this.deviceAction = deviceAction;
    }

    @Override
    public void onResume() {
        // The device number field is re-enabled and focused every time the activity returns to the
        // foreground, before the base class resumes.
        edtDeviceNumber.setEnabled(true);
        edtDeviceNumber.requestFocus();
        super.onResume();
    }

    /**
     * Opens the device screen for the device just added and finishes this one. A device returned
     * as master records "AddDevice" as the origin screen, and the device name is handed over
     * through BaseFragment.
     */
    private void showHomeScreenOnSucess(Device deviceInvite) {
        if (BaseFragment.getFromScreen().equals(
                "DeviceAction")) {

        }

        if (deviceInvite.isDeviceIsMaster()) {
            BaseFragment.setFromScreen("AddDevice");
        }
        BaseFragment.setDeviceName(deviceInvite.getDeviceName());
        Intent i = new Intent(AddDevice.this, CustomSplitActionBarFrag.class);
        startActivity(i);
        finish();
    }

    /**
     * Runs on the background thread of addDevice and builds the request from the form snapshot.
     * Concatenating "" with a null field sends the text "null": an unset power value goes out as
     * "null". For a child add the form values are dropped and the looked-up device, or the one
     * from the previous reply, is sent instead.
     */
    private void saveDeviceToServer() {
        Device device = new Device();
        device.setDeviceName("" + deviceName);
        device.setDeviceBrand("" + deviceBrand);
        device.setDeviceMSISDN("" + deviceMsisdn);
        device.setDeviceIsAuthenticated(false);
        device.setDeviceWATT("" + devicePower);
        device.setDeviceAvgUsage("" + avgDailyUsage);
        device.setDeviceCostPerUnit("" + costPerUnit);
        device.setDeviceCurrency("" + currencyType);
        device.setDeviceConnectionType(connectionType);
        boolean isDeviceAddAsAChild = false;
        if (status == STATUS_CONTINUE) {

            isDeviceAddAsAChild = true;
            device = deviceNoParser.getDevice();
            if (device == null) {
                device = addDeviceParser.getDevice();

            }
        }

        addDeviceParser = new AddDeviceParser(
                ServerConstant.URL_ADD_DEVICE, device, AddDevice.this);
        // The post blocks this background thread; the flag tells the request whether this is a
        // child add.
        addDeviceParser.getDataPost(isDeviceAddAsAChild);
        device.setDeviceCurrency("" + currencyType);
    }

    /**
     * Turning savings on shows the hint and the input section and scrolls to the bottom. Turning
     * it off hides them and blanks power, usage and cost, so no hidden values are sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == toggleKnowYourSavings) {
            savingEnable = isChecked;

            if (isChecked) {
                txtHintKnowYourSavings.setVisibility(View.VISIBLE);
                llKnowYourSavings.setVisibility(View.VISIBLE);
                textViewHelpMYS.setVisibility(View.GONE);

                // The scroll is posted so it runs after the newly visible section has been laid
                // out; scrolling right away would stop at the old bottom.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            } else {
                textViewHelpMYS.setVisibility(View.VISIBLE);
                llKnowYourSavings.setVisibility(View.GONE);
                edtDevicePower.setText("");
                txtAvgDailyUsage.setText("");
                txtCostPerUnit.setText("");
                txtHintKnowYourSavings.setVisibility(View.GONE);


            }
        }
    }

    @Override
    public void handleCallBack(Country country, View sourceView) {

        // Pops the top entry of the fragment back stack and writes the country code into the view
        // that requested it; that view must be a TextView for the cast to hold.
        getFragmentManager().popBackStack();
        ((TextView) sourceView).setText(country.getCode());
    }

    /**
     * Fetches the latest version info without a progress dialog. With CLIENT_VERSION_FOUND it
     * compares the server's app version with the local one, shows the update dialog when the
     * server's is higher and stores the result in SharedPrefDB and ConstantsTags. It then
     * refreshes the default images when any of three holds: the server image version is newer than
     * the stored one, the table is empty, or default_image under BASEPATH has no files. A refresh
     * truncates the table, stores the new version and calls getDefaultImageList.
     */
    private void getDefaultImageVersion() {

        new CustomAsyncTaskNoProgressDialogue(new ServerConnectionListener() {
            GetLatestAppVersionParser getLatestAppVersionParser;

            @Override
            public void onPostExecute() {

                if (getLatestAppVersionParser != null) {
                    if (ServerConstant.ResponseCodes.CLIENT_VERSION_FOUND
                            .compareTo(getLatestAppVersionParser
                                    .getResponceCode()) == 0) {
                        defaultImageVersion = getLatestAppVersionParser.getDefaultImageVersion();
                        appVersion = getLatestAppVersionParser.getVersionCode();

                        // A plain float comparison: a server value of 2.1 against a local 2.0
                        // shows the update dialog, while equal values clear the flag.
                        if (appVersion > getVersionName()) {
                            Logger.i(TAG, "*** APP VERSION CHECK 11111111");
                            ShowAlertDialog.showUpdateAppDialog(AddDevice.this);
                            if (sharedPrefDB != null) {
                                sharedPrefDB.setAppOldVersion(true);
                                ConstantsTags.IS_UPDATE_DIALOG_SHOWN = true;
                            }
                        } else {
                            if (sharedPrefDB != null) {
                                Logger.i(TAG, "*** APP OLD VERSION CHECK 4444444444444");
                                sharedPrefDB.setAppOldVersion(false);
                                ConstantsTags.IS_UPDATE_DIALOG_SHOWN = false;
                            }
                        }

                        Logger.i(TAG, "*** APP VERSION--> " + sharedPrefDB.getDefaultImageVersion());

                        try {
                            Logger.i(TAG, "*** List Size--> " + defaultImageListDB.getAllImageList().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.i(TAG, "*** Is File in Directory--> " + BaseActivity.isFilesExistInDirectory(new File(ConstantsTags.BASEPATH, "default_image/")));

                        try {
                            // Example: a stored image version of 1.0 against a server value of 2.0
                            // starts a refresh, and so does an empty image table even when the
                            // versions match.
                            if (defaultImageVersion > sharedPrefDB.getDefaultImageVersion() ||
                                    defaultImageListDB.getAllImageList().size() < 1 ||
                                    !BaseActivity.isFilesExistInDirectory(new File(ConstantsTags.BASEPATH, "default_image/"))) {
                                if (defaultImageListDB != null) {
                                    defaultImageListDB.truncateDefaultImageListTable();
                                    sharedPrefDB.setDefaultImageVersion(defaultImageVersion);

                                    getDefaultImageList();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public String doInBackground() {
                try {
                    getLatestAppVersionParser = new GetLatestAppVersionParser(AddDevice.this);
                    getLatestAppVersionParser.getDataPost();
                } catch (Exception e) {

                }
                return null;
            }
        }, this, getString(R.string.pleaseWait), false).execute("");

    }

    /**
     * Reads the local version from ConstantsTags.versionName, not from the package; the package's
     * versionName is only logged. "2.5" gives 2.5f, and "2.10" gives 2.1f, which compares equal to
     * "2.1". A null value or one that Float cannot parse, such as "1.2.3", gives 0.
     */
    public float getVersionName() {
        float currentVersion = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pinfo != null) {
                String version = ConstantsTags.versionName;

                if (version != null)
                    currentVersion = Float.valueOf(version);

                Logger.i("pinfoName", pinfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    /**
     * Uploads the icon at imagePath for deviceId in the background. ConstantsTags.IS_IMAGEUPLOADED
     * stays true while the upload runs. When the task ends, the flag is cleared, the stored device
     * is reloaded by id, marked uploaded with this path and name, saved back, and the device
     * screen opens. The device must already exist in SmartPlugDB for this callback to work.
     */
    public void startUploading(final String imagePath,
                               final String deviceId, final String imageName,
                               final Device device) {
        try {
            SharedPrefDB spDB = new SharedPrefDB(AddDevice.this);
            final String user = spDB.getEmailId();
            final String password = spDB.getPassword();
            Logger.i(TAG, "Image path " + imagePath);
            Logger.i(TAG, "DeviceId " + deviceId);
            ConstantsTags.IS_IMAGEUPLOADED = true;

            new CustomAsyncTask(new ServerConnectionListener() {
                String result;

                @Override
                public String doInBackground() {

                    Logger.i(TAG, "inside run");
                    try {

                        Logger.i(TAG, "inside run try block");
                        result = ImageUploader.sendImage(ServerConstant.URL_DEVICE_IMAGE, imagePath, user, password, deviceId, "android", imageName);
                        for (int i = 0; result != null && i < 3; i++) {
                            result = ImageUploader.sendImage(ServerConstant.URL_DEVICE_IMAGE, imagePath, user, password, deviceId, "android", imageName);
                        }

                        Logger.i(TAG, "result " + result);

                        Logger.e("loadImageService",
                                result + " " + imagePath);
                    } catch (Exception e) {
                        Logger.e("Exception", e.getMessage());
                    }
                    return null;
                }

                @Override
                public void onPostExecute() {
                    ConstantsTags.IS_IMAGEUPLOADED = false;
                    SmartPlugDB db = new SmartPlugDB(AddDevice.this);
                    Device device = db.getDevice(deviceId);
                    device.setDeviceImageUploaded(true);
                    device.setDeviceImagePath(imagePath);
                    device.setDeviceImageName(imageName);
                    db.updateDevice(device);
                    showHomeScreenOnSucess(device);

                }
            }, this, getString(R.string.pleaseWait)).execute("");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
