/*
 * Shows and edits the settings of one smart plug passed in the intent under DEVICE, and runs the
 * delete, balance-check and picture flows for it. The stored Device is cloned into newDevice, and
 * the name, brand and picture pickers change only that clone and the screen until the save button
 * posts the clone through UpdateDeviceParser. The activity is its own ServerConnectionListener,
 * and the hitToServer value set before each of its CustomAsyncTask runs tells doInBackground and
 * onPostExecute which flow they serve. Deletion, brand fetch and image upload use their own
 * listeners instead. A chosen picture is cropped, masked to a circle and written under
 * ConstantsTags.BASEPATH on a worker thread; a confirmed update then renames that file to the
 * device's image name and uploads it.
 */
package in.bets.smartplug.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.theartofdev.edmodo.cropper.CropImage;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.DefaultImageListDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Brand;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.CheckBalanceParser;
import in.bets.smartplug.ui.parser.DefaultImageListParser;
import in.bets.smartplug.ui.parser.DeleteDeviceParser;
import in.bets.smartplug.ui.parser.GetBrandParser;
import in.bets.smartplug.ui.parser.UpdateDeviceParser;
import in.bets.smartplug.utility.ImageAbsolutePathFromUri;
import in.bets.smartplug.utility.ImageUploader;
import in.bets.smartplug.utility.Logger;
import in.bets.smartplug.utility.SendSMS;
import in.bets.smartplug.utility.ShowMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as the listener for the save and balance tasks it starts with itself as listener; the
 * delete, brand and upload tasks get separate anonymous listeners.
 */
public class DeviceSettingsTest extends BaseActivity implements
		View.OnClickListener, ServerConnectionListener {

	private static final String TAG = "DeviceSettingDetails";
	/**
	 * DEVICE is the extra key for the Device read here and also passed to PowerSettingsActivity
	 * and ManageUsersActivity; DEFAULTIMAGE is only the starting value of imgPath.
	 */
	public static final String DEVICE = "device", DEFAULTIMAGE = "default";
	private RelativeLayout rlDeleteDevice, rlPowerSettings, rlNumber, rlUsers,
			rlCheckBalance, rlName, rlBrand, rlPlan, rlPicture;
	private TextView txtName, txtNumber, txtBrandName, txtUsersCount, txtSave,
			textViewImageNotUploaded, textViewFail, txtExpiryDate;
	/**
	 * The record as stored in SmartPlugDB, replaced from the database in onResume and changed from
	 * newDevice only after the server confirms an update.
	 */
	private Device device;
	/**
	 * Working copy that every picker writes to and that the save request sends; it is cloned once
	 * in initComponents and is not refreshed in onResume.
	 */
	private Device newDevice;
	private BrandDB brandDB;
	private SmartPlugDB smartPlug;
	private ImageView imgVPicture, imgVUsers;
	private TextView txtHeaderTitle;
	private UpdateDeviceParser updateDeviceParser;
	private CheckBalanceParser checkBalanceParser;
	private DefaultImageListParser defaultImageListParser;
	private float appVersion = 0;
	private DefaultImageListDB defaultImageListDB;
	private float defaultImageVersion;
	private GetBrandParser getBrandParser;
	private final ArrayList<String> brands = new ArrayList<>();
	private Brand brand;
	private ArrayList<Brand> arrBrands;
	private String tempFileName = "";
	private boolean isImageCaptured = false;
	/**
	 * Activity-result codes and permission-request codes arrive through separate callbacks, so
	 * PICK_FROM_CAMERA and PERMISSION_REQUEST_CODE can both be 1 without clashing.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int FROM_CROP = 4;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private static final int PERMISSION_REQUEST_CODE_STORAGE = 2;
	private static final int PERMISSION_REQUEST_CODE_SMS = 5;
	private String imgPath = DEFAULTIMAGE;
	private boolean toggleHandler = false;
	private String deviceImageFileName = "";
	private Uri mImageCaptureUri;
	/**
	 * Set by the saveToSorage worker thread only after the PNG is fully written, and read in
	 * onPostExecute to decide whether the old image file is deleted and the new one uploaded;
	 * cleared once an upload starts.
	 */
	private boolean imageChanged;
	String imageName = "";
	private SharedPrefDB sharedPrefDb;
	/**
	 * Set before each task run that uses this activity as listener: true for the device update,
	 * false for the balance-check follow-up.
	 */
	private Boolean hitToServer;
	/**
	 * Target file of the latest saveToSorage call, assigned before the write is tried;
	 * onPostExecute renames it to the device's image file name.
	 */
	File fileSaved;
	private int deviceUsers;
	/**
	 * Users from the device list plus one for the owner, which is the number the screen shows.
	 */
	private int deviceUsersWithOwner;
	private final static int PICK_FROM_FILE = 3;
	private String filePath;
	private TextView textViewDisableFields;
	private boolean toggleHandlerPowerResume = true;
	public static boolean isDeviceSettingsOption = false;
	private boolean isImageDefault = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 21 and later the status bar is tinted; setStatusBarColor only takes effect with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent-status flag cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}
		setContentView(R.layout.activity_device_settings_test);
		// initComponents dereferences this value straight away, so the starting intent must carry
		// a Device under DEVICE.
		device = (Device) getIntent().getSerializableExtra(DEVICE);
		initComponents();

	}

	@Override
	protected void onResume() {
		super.onResume();
		SmartPlugDB smartPlugDB = new SmartPlugDB(this);
		// Reloads the row by ID so that changes made in PowerSettingsActivity or
		// ManageUsersActivity reach the delete, save and balance flows; the views and newDevice
		// keep what initComponents gave them.
		device = smartPlugDB.getDevice(device.getDeviceID());
		Logger.i(TAG, "Device details " + device);
		Logger.i(TAG, "Device details " + newDevice);
	}

	private void initComponents() {
		sharedPrefDb = new SharedPrefDB(DeviceSettingsTest.this);
		try {
			// If cloning fails, the exception is only printed and newDevice stays null.
			newDevice = (Device) device.clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
		smartPlug = new SmartPlugDB(DeviceSettingsTest.this);
		defaultImageListDB = new DefaultImageListDB(this);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
		txtSave = (TextView) findViewById(R.id.txtSave);
		// Only the master account gets a save listener; onClick makes the button visible after the
		// name, brand or picture is touched, and those views get click listeners only for the
		// master.
		if (!device.isDeviceIsMaster()) {
			txtSave.setVisibility(View.GONE);
		}else{
			txtSave.setVisibility(View.GONE);
			txtSave.setOnClickListener(this);
		}
		txtHeaderTitle.setText(device.getDeviceName());
		txtName = (TextView) findViewById(R.id.txtName);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		textViewImageNotUploaded = (TextView) findViewById(R.id.textViewImageNotUploaded);
		textViewFail = (TextView) findViewById(R.id.textViewFail);
		txtUsersCount = (TextView) findViewById(R.id.txtUsersCount);
		txtExpiryDate = (TextView) findViewById(R.id.txtExpiryDate);
		rlDeleteDevice = (RelativeLayout) findViewById(R.id.rlDeleteDevice);
		rlPowerSettings = (RelativeLayout) findViewById(R.id.rlPowerSettings);
		rlNumber = (RelativeLayout) findViewById(R.id.rlNumber);
		rlUsers = (RelativeLayout) findViewById(R.id.rlUsers);
		rlCheckBalance = (RelativeLayout) findViewById(R.id.rlCheckBalance);
		rlName = (RelativeLayout) findViewById(R.id.rlDeviceName);
		rlPicture = (RelativeLayout) findViewById(R.id.rlPicture);
		rlCheckBalance.setOnClickListener(this);

		txtBrandName = (TextView) findViewById(R.id.txtBrandName);
		rlBrand = (RelativeLayout) findViewById(R.id.rlBrand);

		Logger.showSampleToast(this, "Brand " + device.getDeviceBrand());
		txtBrandName.setText(device.getDeviceBrand());
		imgVPicture = (ImageView) findViewById(R.id.imgVPicture);
		imgVUsers = (ImageView) findViewById(R.id.imgVUsers);

		// The not-uploaded warnings hide when either the uploaded flag is set or any image name is
		// stored, even if that file is missing locally.
		if (device.isDeviceImageUploaded() || device.getDeviceImageName() != null) {
			textViewFail.setVisibility(View.GONE);
			textViewImageNotUploaded.setVisibility(View.GONE);
		} else {
			textViewFail.setVisibility(View.VISIBLE);
			textViewImageNotUploaded.setVisibility(View.VISIBLE);
		}

		// a device without an image name falls back to the default icon
		File file = device.getDeviceImageName() != null
				? new File(ConstantsTags.BASEPATH, device.getDeviceImageName()) : null;
		if (file != null && file.exists()) {
			Bitmap bm = null;
			Logger.i(TAG, "Image Exists --> " + device.getDeviceImageName());
			String file_loc = file.toString();
			Logger.i(TAG, file_loc);
			// A file that exists but decodes to null falls back to the bundled device icon; an
			// exception here is only logged, leaving whatever the view held.
			try {
				bm = BitmapFactory.decodeFile(file_loc);
				if (bm != null) {
					imgVPicture.setImageBitmap(getCircleBitmap(bm));
				} else {
					Logger.i(TAG, "no bitmap");
					imgVPicture.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
				}
			} catch (Exception e) {
				Logger.i(TAG, "Imabitmapt" + bm);
			}
		} else {
			imgVPicture.setImageBitmap(getDeviceCircleBitmap(R.drawable.deviceicon));
		}
		// The master may edit name, brand and picture and always sees the serial-number row
		// greyed; other users see all four rows greyed and get no listeners on them.
		if (device.isDeviceIsMaster()) {
			rlName.setOnClickListener(this);
			txtBrandName.setOnClickListener(this);
			disableFields(rlNumber);
			imgVPicture.setOnClickListener(this);
		} else {
			disableFields(rlName, rlNumber, rlBrand, rlPicture);
			txtSave.setVisibility(View.GONE);
		}
		rlDeleteDevice.setOnClickListener(this);
		rlUsers.setOnClickListener(this);
		rlPowerSettings.setOnClickListener(this);
		txtName.setText(device.getDeviceName());
		txtNumber.setText(device.getDeviceSerialNo());

		// Example: three entries in the user list display as 4, counting the owner.
		deviceUsers = device.getDeviceUsersList().size();
		Logger.i(TAG + "test", "deviceUsers : " + deviceUsers);
		Logger.i(TAG, "deviceUsers 1: ");
		deviceUsersWithOwner = deviceUsers + 1;
		txtUsersCount.setText(String.valueOf(deviceUsersWithOwner));
		imgVUsers.setVisibility(View.VISIBLE);
		txtUsersCount.setVisibility(View.VISIBLE);
		// A missing expiry date shows as empty text instead of the word null.
		txtExpiryDate.setText(device.getExpiryDate() != null ? device.getExpiryDate() : "");
	}

	/**
	 * Masks a bitmap to the ellipse inscribed in its bounds. A filled oval is drawn on a
	 * transparent ARGB_8888 canvas, then the source is drawn with SRC_IN so it survives only where
	 * the oval has alpha, and the red fill never shows. A 300x200 input therefore yields a 300x200
	 * ellipse, not a circle. The input is recycled, so callers must not use it afterwards; a null
	 * input is caught and yields null.
	 */
	public Bitmap getDeviceCircleBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);

			final int color = Color.RED;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			bitmap.recycle();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return output;

	}

	/**
	 * Same masking for a drawable resource; the decoded resource bitmap is not recycled, and any
	 * failure, such as a resource that does not decode, returns null.
	 */
	public Bitmap getDeviceCircleBitmap(int deviceicon) {
		Bitmap output = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), deviceicon);
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);

			final int color = Color.RED;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * arrBrands is reset before the read, so a failing BrandDB leaves an empty list rather than
	 * null or stale rows, which the size check in onClick depends on.
	 */
	private void initBrandFromDB() {
		arrBrands = new ArrayList<>();
		try {
			brandDB = new BrandDB(this);
			arrBrands = brandDB.getAllBrands();
			Logger.i(TAG, " ARRAY OF BRANDS : " + arrBrands);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Greys the text inside each row, recursing into nested layouts. ToggleButton is itself a
	 * TextView subclass, so it must be tested first to be disabled rather than merely recoloured;
	 * the other views stay enabled, and whether a row reacts is decided by which listeners
	 * initComponents sets.
	 */
	private void disableFields(ViewGroup... viewGroup) {
		for (ViewGroup vg : viewGroup) {
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ToggleButton) {
					v.setEnabled(false);
					textViewDisableFields.setVisibility(View.VISIBLE);
				} else if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
					((TextView) v).setTextColor(getResources().getColor(R.color.hint_color_light_grey));
				} else if (v instanceof ViewGroup) {
					disableFields((ViewGroup) v);
				}
			}
		}
	}

	/**
	 * Writes the bitmap as PNG under BASEPATH on a new thread and returns at once; the quality
	 * value 100 has no effect on lossless PNG. onPostExecute depends on the fileSaved and
	 * imageChanged values this thread leaves, so the write has to finish before the update
	 * response is handled.
	 */
	private void saveToSorage(final Bitmap bitmapImage, final String fileName) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					// Gives the worker thread a Looper so code running on it can create Handlers;
					// each call starts a fresh thread, so prepare runs once per thread.
					Looper.prepare();
					FileOutputStream fos;
					Logger.i(TAG, "FILENAME--> " + fileName);
					fileSaved = new File(ConstantsTags.BASEPATH, fileName);
					try {
						fos = new FileOutputStream(fileSaved);
						bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						Logger.i(TAG, "----------file write successfully");
						// Only a complete write marks the picture as changed; a failed write
						// leaves imageChanged as it was.
						imageChanged = true;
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

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields set in initComponents; a clicked view
		// matching none of them is ignored.
		if (v == rlDeleteDevice) {
			exitDialog(getResources().getString(R.string.delete_device_info));
		} else if (v == rlPowerSettings) {
			showPowerSettings();
		} else if (v == rlName) {
			showDeviceNameList();
			txtSave.setVisibility(View.VISIBLE);
		} else if (v == txtBrandName) {
			txtSave.setVisibility(View.VISIBLE);
			initBrandFromDB();
			// One brand or none stored locally counts as not yet synced: the list is fetched from
			// the server when online, and offline nothing is shown. Two or more rows open the
			// local list.
			if (arrBrands.size() <= 1) {
				if (checkNetworkStatus(this))
					getBrandNames();
			} else {
				showBrandNameList();
			}
		} else if (v == imgVPicture) {
			checkPermission();
			txtSave.setVisibility(View.VISIBLE);
		} else if (v == rlCheckBalance) {
			// The balance check runs only for connection types other than postpaid, compared
			// ignoring case, and needs both a network and SEND_SMS; a missing permission is
			// requested and the flow continues in onRequestPermissionsResult under
			// PERMISSION_REQUEST_CODE_SMS.
			if (!device.getDeviceConnectionType().equalsIgnoreCase(getResources().getString(R.string.postpaid))) {
				if (checkNetworkStatus(this)) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
						proceedCheckBalanceProcedure();
						// The SMS goes out first; hitServerInfo then runs a task with hitToServer
						// false.
						hitServerInfo();
					} else {
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.SEND_SMS}, PERMISSION_REQUEST_CODE_SMS);
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.checkNetworkStatus), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == rlUsers) {
			showManageUsersList(false);
		} else if (v == txtSave) {
			if (checkNetworkStatus(this)) {
				try {
					// Global flag raised before the network call; the try guards only this
					// assignment.
					ConstantsTags.ISCHENGED_SETTINGS = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// One task with hitToServer set to true posts the update.
				if (device.isDeviceIsMaster()) {
					if (checkNetworkStatus(this)) {
						hitToServer = true;
						new CustomAsyncTask(this, this, getResources().getString(R.string.pleaseWait)).execute("");
					} else {
						Toast.makeText(this, getResources().getString(R.string.checkNetworkStatus), Toast.LENGTH_SHORT).show();
						txtName.setText(device.getDeviceName());
					}
				}
			} else {
				showNewCustomAlertDialog(DeviceSettingsTest.this, getString(R.string.beconnected),
						getString(R.string.checkNetworkStatus));
				// Offline, only the displayed name reverts; brand and picture edits stay on screen
				// and in newDevice for a later save.
				txtName.setText(device.getDeviceName());
			}
		}
	}

	/**
	 * Permissions are checked in the order camera, then storage, and the picture chooser opens
	 * only when both are already granted; granting one through the system prompt does not reopen
	 * the flow, so the user taps the picture again.
	 */
	public void checkPermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (result == PackageManager.PERMISSION_GRANTED) {
			checkStoragePermission();
		} else {
			requestPermission();
		}
	}

	public void checkStoragePermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			imageCaptureOption(imgVPicture);
		} else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSION_REQUEST_CODE_STORAGE);
		}
	}

	public void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// An empty grantResults, as when the prompt is dismissed, counts as a denial in every
		// case.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Camera permission is granted.
				} else {
					ShowMessages.showCustomAlertDialogOptions(DeviceSettingsTest.this, "Alert",
							"Permission denied to access Camera. This may limit the App functionality.", "Continue ", null,
							new ShowMessages.AlertDialogClickListener() {
						@Override
						public void onPositiveClick() {
						}

						@Override
						public void onNegativeClick() {
							ShowMessages.showToast(DeviceSettingsTest.this, "Please remove negative button");
						}
					});
				}
			}
			break;
			case PERMISSION_REQUEST_CODE_SMS:
				// Granting SMS permission sends the balance request the user asked for.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					proceedCheckBalanceProcedure();
					hitServerInfo();
				} else {
					ShowMessages.showCustomAlertDialogOptions(DeviceSettingsTest.this, "Alert",
							"Permission denied to send SMS. The balance cannot be checked.", "Continue ", null,
							new ShowMessages.AlertDialogClickListener() {
						@Override
						public void onPositiveClick() {
						}

						@Override
						public void onNegativeClick() {
						}
					});
				}
			break;
			case PERMISSION_REQUEST_CODE_STORAGE:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Storage permission is granted.
				} else {
					ShowMessages.showCustomAlertDialogOptions(DeviceSettingsTest.this, "Alert",
							"Permission denied to access the phone storage. This may limit the App functionality.", "Continue ",
							null, new ShowMessages.AlertDialogClickListener() {
						@Override
						public void onPositiveClick() {
						}

						@Override
						public void onNegativeClick() {
							ShowMessages.showToast(DeviceSettingsTest.this, "Please remove negative button");
						}
					});
				}
			}
		}
	}

	/**
	 * Not cancelable, so only OK with valid text or Cancel closes it.
	 */
	private void customBrandName() {
		final Dialog dialog = new Dialog(DeviceSettingsTest.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialogedittextbutton);
		dialog.setCancelable(false);
		TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
		titledialog.setText(getString(R.string.beconnected));
		TextView titleMessage = (TextView) dialog.findViewById(R.id.dialogmessage);
		titleMessage.setText(getString(R.string.add_plug_brand));
		final EditText edtName = (EditText) dialog.findViewById(R.id.editText);
		edtName.setHint("Brand Name");
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length limits apply to the untrimmed text: empty is refused, more than 15
				// characters is refused, and whitespace-only input passes both checks but trims to
				// empty and is refused below.
				if (edtName.getText().toString().length() == 0) {
					Toast.makeText(DeviceSettingsTest.this,
							DeviceSettingsTest.this.getResources().getString(R.string.custombrandnameempty), Toast.LENGTH_SHORT)
							.show();
				} else if (edtName.getText().toString().length() > 15) {
					Toast.makeText(DeviceSettingsTest.this, getString(R.string.deviceBrandMessage), Toast.LENGTH_LONG).show();
				} else {
					String brandName = edtName.getText().toString().trim();
					if (!brandName.equalsIgnoreCase("")) {
						// Capitalises the first letter and lower-cases the rest, so "  acme PLUG"
						// becomes "Acme plug".
						String cap = brandName.substring(0, 1).toUpperCase() + brandName.substring(1).toLowerCase();
						txtBrandName.setText(cap);
						newDevice.setDeviceBrand(cap);
						dialog.dismiss();
					} else {
						Toast.makeText(DeviceSettingsTest.this,
								DeviceSettingsTest.this.getResources().getString(R.string.custombrandnameempty),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showBrandNameList() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.listdialog);
		TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);
		titleMessage.setText(getString(R.string.select_brand_name));
		ListView list = (ListView) dialog.findViewById(R.id.listView);

		// The array order matches arrBrands, so a tapped position indexes brandNames directly.
		final String[] brandNames = new String[arrBrands.size()];
		Logger.i(TAG, "**ARRAYBRANDS SIZE : " + arrBrands.size() + "** STEMP : " + brandNames);
		for (int i = 0; i < arrBrands.size(); i++) {
			brand = arrBrands.get(i);
			brandNames[i] = brand.getBrandName();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, brandNames);
		list.setAdapter(adapter);
		dialog.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.w(TAG, "item " + position);
				// An entry named Other in any letter case opens free-text entry instead of being
				// used as the brand.
				if (brandNames[position].equalsIgnoreCase("Other")) {
					customBrandName();
				} else {
					txtBrandName.setText(brandNames[position]);
					newDevice.setDeviceBrand(txtBrandName.getText().toString());
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Fetches brands with the stored registration id on a worker thread, then shows the dialog
	 * from onPostExecute; the parser's outcome is not checked here.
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
					SharedPrefDB sharedPrefDB = new SharedPrefDB(DeviceSettingsTest.this);
					String regId = sharedPrefDB.getGCMDeviceRegId();
					getBrandParser = new GetBrandParser(ServerConstant.URL_GET_BRANDS_NAMES_LIST,
							DeviceSettingsTest.this, regId);
					getBrandParser.getDataPost();
					return null;
				}
			}, this, getString(R.string.pleaseWait)).execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBrandNameListFromServer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title reuses the select_device_name string.
		builder.setTitle(getResources().getString(R.string.select_device_name));
		// The items come from the brands field, filled from the BrandDB rows the fetch just stored.
		initBrandFromDB();
		brands.clear();
		for (Brand b : arrBrands) brands.add(b.getBrandName());
		String[] brandNames = brands.toArray(new String[brands.size()]);
		builder.setItems(brandNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Logger.w(TAG, "item " + item);
				if (brandNames[item].equalsIgnoreCase("Other")) {
					customBrandName();
				} else {
					txtBrandName.setText(brandNames[item]);
				}
				// This also runs for Other, copying the label shown before customBrandName
				// completes; the custom dialog's OK later overwrites the brand in newDevice.
				newDevice.setDeviceBrand(txtBrandName.getText().toString());
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * With hitToServer false, doInBackground sends nothing and onPostExecute only inspects
	 * checkBalanceParser for a forced-logout code.
	 */
	private void hitServerInfo() {
		hitToServer = false;
		new CustomAsyncTask(this, this, getString(R.string.pleaseWait)).execute("");
	}

	private void proceedCheckBalanceProcedure() {
		SendSMS sendSms = new SendSMS();
		Logger.e("***MSISDN", device.getDeviceMSISDN());
		Logger.e("***Device Id", device.getDeviceID());
		String msg = "";

		// Example: a USSD string *123# becomes AT+CUSD=1,"*123#", the standard modem command for a
		// USSD request, which SendSMS sends for this device.
		msg = "AT+CUSD=1,\"" + device.getDeviceUSSD() + "\"";
		Logger.e(TAG, msg);

		Logger.e("***MESSAGE to send", msg);
		sendSms.sendSMS(DeviceSettingsTest.this, device, msg);
	}

	/**
	 * A result of zero rows is only logged; callers carry on either way.
	 */
	private void updateInfoDB(Device device) {
		SmartPlugDB smartplug = new SmartPlugDB(this);
		long rowsUpdated = smartplug.updateDevice(device);
		if (rowsUpdated > 0) {
			Logger.i(TAG, " rows updated = " + rowsUpdated);
		} else {
			Logger.e(TAG, "no row updated");
		}
	}

	/**
	 * Both the stored device and the working copy go along so the next screen sees pending edits;
	 * the flag is true only when reached from the assign dialog.
	 */
	private void showManageUsersList(boolean isDeviceSettingsOptions) {
		Intent i = new Intent(this, ManageUsersActivity.class);
		i.putExtra(DEVICE, device);
		i.putExtra("newdevice", newDevice);
		i.putExtra("isDeviceSettingsOptions", isDeviceSettingsOptions);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void showPowerSettings() {
		Intent i = new Intent(this, PowerSettingsActivity.class);
		i.putExtra(DEVICE, device);
		i.putExtra("newdevice", newDevice);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void exitDialog(String msg) {
		showCustomAlertDialogOptions(this, getResources().getString(R.string.beconnected),
				getResources().getString(R.string.delete_device_info), "DELETE", "CANCEL", new AlertDialogClickListener() {

					@Override
					public void onPositiveClick() {
						cancel();

						// The delete goes straight to the server when the device has no other
						// users or this account is not the master; a master with users is first
						// offered reassignment.
						if (device.getDeviceUsersList().size() == 0 || device.isDeviceIsMaster() == false) {
							if (checkNetworkStatus(DeviceSettingsTest.this)) {
								new CustomAsyncTask(serverConnectionListener, DeviceSettingsTest.this,
										getString(R.string.pleaseWait)).execute("");
							} else {
								Toast.makeText(DeviceSettingsTest.this,
										getResources().getString(R.string.checkNetworkStatus), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (device.isDeviceIsMaster()) {
								assignDeviceDialog(getResources().getString(R.string.assign_user));
							}
						}
					}

					@Override
					public void onNegativeClick() {
						cancel();
					}
				});
	}

	/**
	 * onPositiveClick deletes without reassigning; onNegativeClick opens ManageUsersActivity with
	 * the settings flag set, so the user can hand the device over first.
	 */
	private void assignDeviceDialog(String msg) {
		showCustomAlertDialogOptions(DeviceSettingsTest.this, getResources().getString(R.string.beconnected), msg,
				getString(R.string.nothanks), getString(R.string.assign), new AlertDialogClickListener() {

					@Override
					public void onPositiveClick() {
						cancel();
						if (checkNetworkStatus(DeviceSettingsTest.this)) {
							new CustomAsyncTask(serverConnectionListener, DeviceSettingsTest.this,
									getString(R.string.pleaseWait)).execute("");
						} else {
							Toast.makeText(DeviceSettingsTest.this,
									getResources().getString(R.string.checkNetworkStatus), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNegativeClick() {
						cancel();
						showManageUsersList(true);
					}
				});
	}

	/**
	 * Delete flow: doInBackground posts the stored email and password with the device to
	 * URL_DELETE_DEVICE, and onPostExecute branches on the returned response code.
	 */
	private ServerConnectionListener serverConnectionListener = new ServerConnectionListener() {

		@Override
		public void onPostExecute() {
			// Null only if doInBackground never ran; every branch below reads its code from this
			// parser.
			if (deleteDeviceParser != null) {
				// The session-conflict case logs the user out and restarts at the splash screen.
				if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(deleteDeviceParser.getResponseCode()) == 0) {
					doLogout(DeviceSettingsTest.this);
					Intent intent = new Intent(DeviceSettingsTest.this, Splash.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);

					Toast.makeText(
							DeviceSettingsTest.this,
							"Your current session has expired as you are logged in on other device. Kindly login again to continue.",
							Toast.LENGTH_LONG).show();

				} else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(deleteDeviceParser.getResponseCode()) == 0) {
					showCustomAlertDialogOptions(DeviceSettingsTest.this, getString(R.string.subscription),
							deleteDeviceParser.getResponceMsg(), "CANCEL", "PAY NOW", new AlertDialogClickListener() {

						@Override
						public void onPositiveClick() {
							cancel();
						}

						@Override
						public void onNegativeClick() {
							cancel();
							String paymntUrl = deleteDeviceParser.getPaymntGatwyUrl();
							if (paymntUrl != null) {
								Intent browserIntent = new Intent(DeviceSettingsTest.this, PaymentGateway.class);
								browserIntent.putExtra(getString(R.string.paymentUrl), paymntUrl);
								startActivity(browserIntent);
							}
						}
					});
				} else if (ServerConstant.ResponseCodes.DEVICE_DELETED.compareTo(deleteDeviceParser.getResponseCode()) == 0
						|| ServerConstant.ResponseCodes.DEVICE_PARTIAL_DELETED.compareTo(deleteDeviceParser.getResponseCode()) == 0
						|| ServerConstant.ResponseCodes.DEVICE_DELETE_PROGRESS.compareTo(deleteDeviceParser.getResponseCode()) == 0) {
					// A shared user's copy is removed locally at once and the app restarts at
					// Splash with a cleared task.
					if (!device.isDeviceIsMaster()) {
						smartPlug.deleteDevice(device.getDeviceID());
						Intent intent = new Intent(DeviceSettingsTest.this, Splash.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					} else {
						// store the reset IP flag returned by the server
						Boolean isdeviceResetIP = deleteDeviceParser.getDeviceResetIP();
						updateDBIfDeleteIP(isdeviceResetIP);

						// The master's local row is kept with its reset-IP flag, and the
						// non-cancelable dialog's OK returns to CustomSplitActionBarFrag in a
						// fresh task.
						final Dialog dialog = new Dialog(DeviceSettingsTest.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.alert);
						dialog.setCancelable(false);
						dialog.setTitle(getResources().getString(R.string.beconnected));
						TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
						newAlertMessage.setText(getResources().getString(R.string.dialogDeleteDevice));
						Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

						dialog.show();

						alertOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(DeviceSettingsTest.this, CustomSplitActionBarFrag.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});

						if (device.isDeviceIsDormant()) {
						}
					}
				} else {
					// Any other code shows the server's message and leaves the screen open.
					showNewCustomAlertDialog(DeviceSettingsTest.this, getString(R.string.beconnected),
							deleteDeviceParser.getResponceMsg());
				}
			}
		}

		DeleteDeviceParser deleteDeviceParser;

		@Override
		public String doInBackground() {
			deleteDeviceParser = new DeleteDeviceParser(DeviceSettingsTest.this);
			deleteDeviceParser.getDataPost(sharedPrefDb.getEmailId(), sharedPrefDb.getPassword(), device,
					ServerConstant.URL_DELETE_DEVICE);
			return null;
		}

	};

	/**
	 * Writes the flag into device and persists the whole record through smartPlug.
	 */
	private void updateDBIfDeleteIP(boolean isDeviceResetIP) {
		device.setDeviceResetIP(isDeviceResetIP);
		smartPlug.updateDevice(device);
	}

	private void showDeviceNameList() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.listdialog);
		TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);
		titleMessage.setText(getString(R.string.select_device));
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		// Starts empty so a resource failure below still leaves an array for the adapter.
		String[] deviceNames = {};
		ArrayList<String> arrDeviceNames = new ArrayList<>();
		try {
			Collections.addAll(arrDeviceNames, getResources().getStringArray(R.array.devicename));
			// The custom entry is appended after the predefined names, so it is always last.
			arrDeviceNames.add(getResources().getString(R.string.custom));
			deviceNames = arrDeviceNames.toArray(new String[arrDeviceNames.size()]);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// A final reference lets the click listener capture the array.
		final String[] finalDeviceNames = deviceNames;
		try {
			for (int i = 0; i < arrDeviceNames.size(); i++)
				finalDeviceNames[i] = arrDeviceNames.get(i);
		} catch (Exception e) {
			e.printStackTrace();

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, finalDeviceNames);
		list.setAdapter(adapter);
		dialog.show();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.w(TAG, "item " + position);
				// Picking the custom label opens free-text entry; any other name goes to the
				// screen and into newDevice.
				if (finalDeviceNames[position].equalsIgnoreCase(DeviceSettingsTest.this.getResources().getString(R.string.custom))) {
					customDeviceName();
				} else {
					txtName.setText(finalDeviceNames[position]);
					newDevice.setDeviceName(txtName.getText().toString());
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns null when the path does not decode to an image.
	 */
	private Bitmap convertImageToBitmap(String filePath) {
		File image = new File(filePath);
		return BitmapFactory.decodeFile(image.getAbsolutePath());
	}

	private void customDeviceName() {
		final Dialog dialog = new Dialog(DeviceSettingsTest.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialogedittextbutton);
		dialog.setCancelable(false);

		TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
		titledialog.setText(getString(R.string.appliance_name));
		TextView titleMessage = (TextView) dialog.findViewById(R.id.dialogmessage);
		titleMessage.setText(getString(R.string.edit_name_text));
		final EditText edtName = (EditText) dialog.findViewById(R.id.editText);

		Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rules as the brand dialog but checked in the other order: over 15
				// characters first, then empty; the untrimmed length is counted, so "  abc" counts
				// as 5.
				if (edtName.getText().toString().length() > 15) {
					Toast.makeText(DeviceSettingsTest.this, getString(R.string.deviceNameMessage), Toast.LENGTH_LONG).show();
				} else if (edtName.getText().toString().length() == 0) {
					Toast.makeText(DeviceSettingsTest.this,
							DeviceSettingsTest.this.getResources().getString(R.string.customdevicenameempty), Toast.LENGTH_SHORT)
							.show();
				} else {
					String deviceName = edtName.getText().toString().trim();
					if (!deviceName.equalsIgnoreCase("")) {
						// Example: "living ROOM" becomes "Living room".
						String cap = deviceName.substring(0, 1).toUpperCase() + deviceName.substring(1).toLowerCase();
						txtName.setText(cap);
						newDevice.setDeviceName(cap);
						dialog.dismiss();
					} else {
						Toast.makeText(DeviceSettingsTest.this,
								DeviceSettingsTest.this.getResources().getString(R.string.custombrandnameempty),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void imageCaptureOption(final ImageView imgVPicture) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.listdialog);
		TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);
		titleMessage.setText(getString(R.string.select_image));
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		// Positions follow the capture_image entries: 0 opens the camera, 1 the gallery, and any
		// other resets to the default icon.
		String[] captureOptions = getResources().getStringArray(R.array.capture_image);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, captureOptions);
		list.setAdapter(adapter);
		dialog.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					onCapturePhoto();
					dialog.dismiss();
				} else if (position == 1) {
					onChooseFromGallery();
					dialog.dismiss();
				} else {
					// The reset icon is saved under a new timestamped name, which sets
					// imageChanged once written, so a later save uploads the default icon as the
					// device's picture.
					imgVPicture.setImageBitmap(getDeviceCircleBitmap(R.drawable.deviceicon));
					imageName = getTimeStamp() + ".png";
					saveToSorage(getDeviceCircleBitmap(R.drawable.deviceicon), imageName);
				}
				dialog.dismiss();
			}
		});
	}

	private void onCapturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is fixed now so the cropped result handled in onActivityResult is saved under
		// it.
		imageName = getTimeStamp() + ".png";
		// The camera writes the full-size photo to this file, which the PICK_FROM_CAMERA result
		// then hands to the cropper.
		mImageCaptureUri = Uri.fromFile(new File(ConstantsTags.BASEPATH, imageName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onChooseFromGallery() {
		// Gallery picks also get their timestamped name before the chooser opens.
		imageName = getTimeStamp() + ".png";
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the picture unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PICK_FROM_CAMERA:
					try {
						doCropDefaultLibraryActivity(mImageCaptureUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PICK_FROM_FILE:
					if (data != null) {
						mImageCaptureUri = data.getData();
						String selectedImagePath;

						selectedImagePath = ImageAbsolutePathFromUri.getPath(this, mImageCaptureUri);
						mImageCaptureUri = Uri.parse("file://" + selectedImagePath);
						try {
							doCropDefaultLibraryActivity(mImageCaptureUri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
					CropImage.ActivityResult result = CropImage.getActivityResult(data);
					Uri resultUri = result.getUri();
					Logger.i(TAG, "FROM_CROP");
					try {
						// Example: a 600x400 crop is masked to a 600x400 ellipse, then scaled
						// without filtering to 220x220, which turns the ellipse into a circle and
						// shrinks the picture by about 0.37 across but 0.55 down.
						Bitmap bitmap = getDeviceCircleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri));
						Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 220, 220, false);
						imgVPicture.setImageBitmap(bmp);
						// The scaled bitmap is what gets written, so the stored file is 220x220.
						saveToSorage(bmp, imageName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case FROM_CROP:
					Logger.i(TAG, "FROM_CROP");
					// Results from ActivityCrop carry the cropped URI in the CROPPED_URI extra;
					// this path decodes it twice and saves it unscaled.
					Uri uri = data.getParcelableExtra(ConstantsTags.CROPPED_URI);
					try {
						imgVPicture.setImageBitmap(
								getDeviceCircleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri)));
						saveToSorage(getDeviceCircleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri)),
								imageName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts ActivityCrop for the current capture URI; its result comes back under FROM_CROP.
	 */
	private void doCrop() {
		Intent intentCrop = new Intent(this, ActivityCrop.class);
		intentCrop.putExtra(ConstantsTags.CROP_URI, mImageCaptureUri);
		intentCrop.putExtra("return-data", true);
		startActivityForResult(intentCrop, FROM_CROP);
	}

	private void doCropDefaultLibraryActivity(Uri imageUri) {

		// The CropImage library returns its result to onActivityResult under
		// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		CropImage.activity(imageUri).start(this);

	}

	@Override
	public String doInBackground() {
		// Runs on the task's worker thread; only the update flow sends anything, posting
		// newDevice.
		if (hitToServer) {
			updateDeviceParser = new UpdateDeviceParser(DeviceSettingsTest.this,
					ServerConstant.URL_DEVICE_UPDATE, newDevice);
			updateDeviceParser.getDataPost();
		}
		return null;
	}

	@Override
	public void onPostExecute() {
		// Balance follow-up: only a logged-in-elsewhere code is acted on, by logging out and
		// restarting at Splash.
		if (!hitToServer) {
			if (checkBalanceParser != null) {
				if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(checkBalanceParser.getResponceCode()) == 0) {
					doLogout(this);
					Intent intent = new Intent(DeviceSettingsTest.this, Splash.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					Toast.makeText(DeviceSettingsTest.this, getResources().getString(R.string.force_logout), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			if (updateDeviceParser != null) {
				if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(updateDeviceParser.getResponseCode()) == 0) {
					doLogout(this);
					Intent intent = new Intent(DeviceSettingsTest.this, Splash.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					Toast.makeText(DeviceSettingsTest.this, getResources().getString(R.string.force_logout), Toast.LENGTH_SHORT)
							.show();

				} else {
					// Expired: the second button opens PaymentGateway with the parser's payment
					// URL.
					if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(updateDeviceParser.getResponseCode()) == 0) {
						showCustomAlertDialogOptions(DeviceSettingsTest.this, getResources().getString(R.string.subscription),
								updateDeviceParser.getResponseMsg(), "CANCEL", "PAY NOW", new AlertDialogClickListener() {
							@Override
							public void onPositiveClick() {
								cancel();
							}

							@Override
							public void onNegativeClick() {
								cancel();
								String paymntUrl = updateDeviceParser.getPaymentUrl();
								Intent payment = new Intent(DeviceSettingsTest.this, PaymentGateway.class);
								payment.putExtra(DeviceSettingsTest.this.getString(R.string.paymentUrl), paymntUrl);
								startActivity(payment);
							}
						});
					}
					// Only DEVICE_UPDATED commits: seven fields are copied from newDevice into
					// device and persisted, while the picture is handled below.
					if (updateDeviceParser.getResponseCode() == ServerConstant.ResponseCodes.DEVICE_UPDATED) {
						try {

							device.setDeviceName(newDevice.getDeviceName());
							device.setDeviceBrand(newDevice.getDeviceBrand());
							device.setDeviceConnectionType(newDevice.getDeviceConnectionType());
							device.setDeviceAvgUsage(newDevice.getDeviceAvgUsage());
							device.setDeviceWATT(newDevice.getDeviceWATT());
							device.setDeviceCostPerUnit(newDevice.getDeviceCostPerUnit());
							device.setDeviceCurrency(newDevice.getDeviceCurrency());

							updateInfoDB(device);
							Logger.i(TAG, "FROM_CROP Bitmap Section");
							// setImageBitmap leaves a BitmapDrawable in the view, so this cast
							// holds for pictures set in this activity.
							BitmapDrawable drawable = (BitmapDrawable) imgVPicture.getDrawable();
							drawable.getBitmap();
							// An existing image name is reused so the new picture replaces the old
							// file under the same name; otherwise a timestamped name is made.
							// Example: with plug.png stored and a new crop saved as 1234.png,
							// plug.png is deleted, 1234.png is renamed to plug.png and uploaded
							// under that name.
							if (device != null && device.getDeviceImageName().length() > 0) {
								deviceImageFileName = device.getDeviceImageName();
							} else {
								deviceImageFileName = getTimeStamp() + ".png";
							}
							Logger.i(TAG, "File Name" + deviceImageFileName);
							File file = new File(ConstantsTags.BASEPATH, deviceImageFileName);
							// Only a new picture saved in this session replaces the stored file.
							if (imageChanged && file.exists()) {
								file.delete();
								Logger.i(TAG, "file deletedd");
							}

							Logger.i(TAG + "PATH --> ", ConstantsTags.BASEPATH + "/" + deviceImageFileName);

							try {
								File newFile = new File(ConstantsTags.BASEPATH, deviceImageFileName);
								Logger.i(TAG, "newFile Name: " + newFile);
								// When no picture was saved in this session fileSaved is null; the
								// resulting exception is caught here so the flow goes on.
								boolean renamed = fileSaved.renameTo(newFile);
								Logger.i(TAG, "rename file text " + renamed);
							} catch (Exception e) {
								Logger.i(TAG, "rename exception");
								e.printStackTrace();
							}

							// A changed picture goes to startUploading, whose dialog ends the
							// flow; otherwise the image-updated flag is cleared and the success
							// dialog leads back to CustomSplitActionBarFrag.
							if (imageChanged) {
								startUploading(ConstantsTags.BASEPATH + "/" + deviceImageFileName, device.getDeviceID(), deviceImageFileName,
										device);
								// Cleared right after the upload starts, so a second save without
								// a new picture takes the no-upload branch.
								imageChanged = false;
							} else {
								SmartPlugDB db = new SmartPlugDB(this);
								device.setDeviceImageUpdated(false);
								db.updateDeviceImageStatus(device);
								final Dialog dialog = new Dialog(this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialog.setContentView(R.layout.alert);
								dialog.setCancelable(false);
								dialog.setTitle(getResources().getString(R.string.beconnected));
								TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
								newAlertMessage.setText(getResources().getString(R.string.dialogDeviceDetailsUpdated));

								Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

								dialog.show();
								alertOk.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(DeviceSettingsTest.this, CustomSplitActionBarFrag.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}
								});
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Uploads the file with the stored credentials on a worker thread. The global IS_IMAGEUPLOADED
	 * flag is raised first and lowered only on success.
	 */
	public void startUploading(String imagePath, String deviceID, String imageName, final Device device) {

		try {
			SharedPrefDB spDB = new SharedPrefDB(DeviceSettingsTest.this);
			String user = spDB.getEmailId();
			String password = spDB.getPassword();

			final String os = "android";
			Logger.i(TAG, "Image path " + imagePath);
			Logger.i(TAG, "DeviceId " + deviceID);
			ConstantsTags.IS_IMAGEUPLOADED = true;

			new CustomAsyncTask(new ServerConnectionListener() {
				String result;

				@Override
				public String doInBackground() {
					Logger.i(TAG, "inside run");
					try {
						Logger.i(TAG, "inside run try block");
						// result holds whatever sendImage returns, or the exception's text when it
						// throws.
						result = ImageUploader.sendImage(ServerConstant.URL_DEVICE_IMAGE,
								imagePath, user, password, deviceID, os, imageName);
						Logger.i(TAG, "result " + result);
						Logger.e("loadImageService", result + " " + imagePath);
					} catch (Exception e1) {
						result = String.valueOf(e1);
						Logger.e("Exception", e1.getMessage());
					}
					return null;
				}

				@Override
				public void onPostExecute() {
					// A non-null result counts as failure: the passed device is written as is and
					// an error shown. Null counts as success: the row is reloaded, marked uploaded
					// with path and name, flagged updated, and a dialog leads back to the main
					// screen.
					if (result != null) {
						SmartPlugDB db = new SmartPlugDB(DeviceSettingsTest.this);
						db.updateDevice(device);
						showNewCustomAlertDialog(DeviceSettingsTest.this, getString(R.string.beconnected),
								getResources().getString(R.string.something_went_wrong));
					} else {
						ConstantsTags.IS_IMAGEUPLOADED = false;
						SmartPlugDB db = new SmartPlugDB(DeviceSettingsTest.this);
						// This local shadows the parameter, so the success path edits the freshly
						// loaded row rather than the passed object.
						Device device = db.getDevice(deviceID);
						device.setDeviceImageUploaded(true);
						device.setDeviceImagePath(imagePath);
						device.setDeviceImageName(imageName);
						db.updateDevice(device);
						if (DeviceSettingsTest.this != null) {

							device.setDeviceImageUpdated(true);
							db.updateDeviceImageStatus(device);
							final Dialog dialog = new Dialog(DeviceSettingsTest.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.alert);
							dialog.setCancelable(false);
							dialog.setTitle(getResources().getString(R.string.beconnected));
							TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
							newAlertMessage.setText(getResources().getString(R.string.dialogDeviceDetailsUpdated));
							Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

							dialog.show();

							alertOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(DeviceSettingsTest.this, CustomSplitActionBarFrag.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});
						}
					}
				}
			}, this, getString(R.string.pleaseWait)).execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The base handler closes the activity; the custom exit animation then replaces the
		// default one.
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
		finish();
	}

}
