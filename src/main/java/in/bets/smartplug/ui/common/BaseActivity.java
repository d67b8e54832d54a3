/*
 * Provides a shared base activity and static helpers for the app's screens: dialogs, network
 * checks, logout, circular bitmaps, file logging and image download. The logout flows check
 * connectivity, post the stored email and password through CustomAsyncTask with a LogOutParser,
 * and on matching response codes call doLogout, which wipes preferences, the brand and image
 * tables and the SmartPlug pictures folder before Splash is started as a fresh task. Image
 * downloads run on a new thread, write a PNG under the base path from SharedPrefDB and record it
 * in DefaultImageListDB. The static fields deviceList and optionsDialog are shared by every
 * subclass and caller, so only one options dialog reference is held at a time.
 */
package in.bets.smartplug.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.Splash;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.DefaultImageListDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.CustomImageList;
import in.bets.smartplug.ui.model.DefaultImageList;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.LogOutParser;
import in.bets.smartplug.utility.ImageDownloader;
import in.bets.smartplug.utility.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String TAG = "BaseActivity";

	/**
	 * Being false, it makes showSampleToast show nothing.
	 */
	private static final boolean isShowSampleAlerts = false;
	
	/**
	 * Static and public, so one list is shared by every activity and outlives any single one; the
	 * logout dialog refills it from SmartPlugDB just before the local data is wiped.
	 */
	public static ArrayList<Device> deviceList = new ArrayList<Device>();

	/**
	 * Each activity instance starts with its own empty Device; getDevice returns this same object,
	 * so changes made through it are seen by later calls.
	 */
	Device device=new Device();
	private String currentFragment;
	
	public static void showSampleToast(Context context, String msg) {
		if (isShowSampleAlerts) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	// alert dialog
	public static void showAlertDialogFinishActivity(String message, final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.alert));
		alert.setMessage(message);
		alert.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				activity.finish();
			}
		});
		alert.setCancelable(false);
		alert.show();

	}

	/**
	 * The alert layout must contain alertViewMessage and alertButton, or findViewById returns null
	 * and setText throws; the button only dismisses the dialog.
	 */
	public static void showAlertDialog(String message, final Context ctx) {

		final Dialog dialog;
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.alert);
		dialog.setTitle("Alert");

		TextView alertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
		Button alertButton = (Button) dialog.findViewById(R.id.alertButton);
		alertMessage.setText(message);
		alertButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	// check network status if Enable return true else false
	public static boolean checkNetworkStatus(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
			return true;
		} else {
			return false;
		}

	}


	/**
	 * A button is added only for non-null, non-empty text, so null or "" hides it; with neither
	 * button the dialog cannot be closed, because it is not cancelable. The listener is used only
	 * on click, so a null listener throws then, not here.
	 */
	public static void showSystemAlertDialog(Context context, String title, String message, String positiveText, String negativeText, final AlertDialogClickListener listener) throws NullPointerException {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);

		if (positiveText != null && positiveText.length() > 0) {
			alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onPositiveClick();
				}
			});
		}

		if (negativeText != null && negativeText.length() > 0) {
			alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onNegativeClick();
				}
			});
		}

		alert.setCancelable(false);
		alert.show();

	}
	
	/**
	 * Callbacks fired by the dialog helpers after a button press; in the custom options dialogs
	 * the dialog is already dismissed when they run.
	 */
	public interface AlertDialogClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	/**
	 * Receives the downloaded bitmap on the download thread, before the image is written to disk.
	 */
	public interface OnImageDownloadListener {
		public void onImageDownload(Bitmap bitmap);
	}

	/**
	 * Holds the most recent custom options dialog; each showCustom call replaces it without
	 * dismissing the previous one, and cancel() dismisses and clears it.
	 */
	public static Dialog optionsDialog;

	/**
	 * With no dialog held it only logs; afterwards the field is always null.
	 */
	public static void cancel() {
		if (optionsDialog != null)
			optionsDialog.dismiss();
		optionsDialog = null;
		Logger.e(TAG, "close dialog");
	}

	/**
	 * Builds a borderless dialog with a transparent background from dialogoptions, with one
	 * labelled button. It is stored in the shared optionsDialog first, so cancel() can close it.
	 */
	public static void showCustomAlertOneOption(Context context, String title, String message, String positiveText, final AlertDialogClickListener listener) {
		optionsDialog = new Dialog(context);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		optionsDialog.setContentView(R.layout.dialogoptions);
		TextView textViewTitle = (TextView) optionsDialog.findViewById(R.id.textViewTitle);
		textViewTitle.setText(title);
		TextView textViewMessage = (TextView) optionsDialog.findViewById(R.id.textViewMessage);
		textViewMessage.setText(message);

		optionsDialog.setCancelable(false);

		final Button btnPositive = (Button) optionsDialog.findViewById(R.id.buttonPositiveClick);
		btnPositive.setText(positiveText);

		optionsDialog.show();

		// The handler dismisses through the shared field at click time, so if another options
		// dialog has replaced it meanwhile, that one is dismissed instead; dismissal happens
		// before the listener runs.
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				listener.onPositiveClick();
			}
		});

	}

	/**
	 * Two-button version of showCustomAlertOneOption; each button dismisses the dialog held in the
	 * shared field, then calls its listener method.
	 */
	public static void showCustomAlertDialogOptions(Context context, String title, String message,
			String positiveText, String negativeText, final AlertDialogClickListener listener) {
		optionsDialog = new Dialog(context);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		optionsDialog.setContentView(R.layout.dialogoptions);
		TextView textViewTitle = (TextView) optionsDialog.findViewById(R.id.textViewTitle);
		textViewTitle.setText(title);
		TextView textViewMessage = (TextView) optionsDialog.findViewById(R.id.textViewMessage);
		textViewMessage.setText(message);

		optionsDialog.setCancelable(false);

		final Button btnPositive = (Button) optionsDialog.findViewById(R.id.buttonPositiveClick);
		btnPositive.setText(positiveText);
		final Button btnNegative = (Button) optionsDialog.findViewById(R.id.buttonNegativeClick);
		btnNegative.setText(negativeText);

		optionsDialog.show();

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				listener.onPositiveClick();
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				optionsDialog.dismiss();
				listener.onNegativeClick();

			}
		});

	}

	/**
	 * Clears the stored credentials, registration id and badge, then the brand and image tables.
	 * It deletes the app's own SmartPlug folder under the public Pictures directory (the plug
	 * pictures), not the rest of Pictures, and finishes the activity. Callers that start Splash
	 * do so after this returns.
	 */
	public static void doLogout(Activity activity) {
		Logger.i(TAG, "doLogout()");
		// The email and password are blanked here, so a logout request that needs them must read
		// them before this runs; the flows below read them in doInBackground.
		SharedPrefDB pref = new SharedPrefDB(activity);
		pref.setEmailId("");
		pref.setPassword("");
		pref.setGCMDeviceRegId("");
		pref.setNotificationBadge(0);
		pref.setAppOldVersion(false);
		pref.clearAllData();

		BrandDB brandDB = new BrandDB(activity);
		brandDB.truncateBrandTable();

		DefaultImageListDB defaultImageListDB = new DefaultImageListDB(activity);
		defaultImageListDB.truncateCustomImageListTable();
		defaultImageListDB.truncateDefaultImageListTable();

		// Only the app's own folder is removed; other apps' photos in Pictures stay.
		File path = new File("" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SmartPlug");
		deleteDirectory(path);

		activity.finish();
	}

	/**
	 * Deletes children depth-first, then the directory itself. The result reflects only the final
	 * delete of path: a failed child delete leaves the directory non-empty, so it returns false. A
	 * missing path gives false, and when listFiles returns null the method returns true without
	 * deleting path.
	 */
	private static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Same alert layout as showAlertDialog, but with no window title feature and a transparent
	 * background. The click handler is attached after show(), which works because the button
	 * already exists once setContentView has run.
	 */
	public static void showNewCustomAlertDialog(Context context, String title, String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert);
		dialog.setTitle(title);
		TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
		newAlertMessage.setText(message);
		Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
		dialog.show();
		alertOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	public static void showSystemNotification(Context context, String message) {

	}

	public static void showCustomNotification(Context context, String message) {

	}

	public Device getDevice() {
		return device;
	}



	public void showAlertDialog(String message, String title) {

		// AlertDialog buttons dismiss the dialog by themselves, so the empty OK handler still
		// closes it; because the dialog is not cancelable, OK is the only way out.
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		alert.setCancelable(false);
		alert.show();

	}

	public void showToast(String message) {
		Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Display.getSize reports the app's usable size in pixels, which can be smaller than the
	 * physical screen because of the system bars.
	 */
	public static int getWindowWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;

	}
	

	public static int getWindowHeight(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}


	public void setCurrentFragmentTag(String crntFragment) {
		this.currentFragment = crntFragment;
	}


	/**
	 * Decodes the resource, paints a filled oval the size of the image, then draws the image with
	 * SRC_IN so only pixels inside the oval remain. A 100x100 icon gives a 100x100 circle with
	 * transparent corners, and a non-square one gives an ellipse. Any failure, such as the
	 * resource not decoding to a bitmap, is printed and null is returned.
	 */
	public Bitmap getCircleBitmap(int deviceicon) {
		Bitmap output = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), deviceicon);

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// Starts from fully transparent pixels so the area outside the oval stays see-through.
			canvas.drawARGB(0, 0, 0, 0);
			// The colour only marks coverage for SRC_IN; red never shows in the output because the
			// image pixels replace it.
			paint.setColor(Color.RED);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);


		}catch (Exception e){
			e.printStackTrace();
		}
		return output;
	}


	/**
	 * Same clipping as the resource overload, but the input bitmap is recycled after drawing, so
	 * the caller must not use it again. Only NullPointerException is caught, for example on a null
	 * input, and gives null; other exceptions propagate.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.RED);
			canvas.drawOval(rectF, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			bitmap.recycle();


		} catch(NullPointerException e){
			e.printStackTrace();
		}
		return output;
	}



	/**
	 * The dialog is not cancelable. LOGOUT closes it and, if online, posts the stored credentials;
	 * when offline it shows the network alert instead. CANCEL only closes it.
	 */
	public static void showDialogDeviceToLogout(final Activity activity){
		showCustomAlertDialogOptions(activity, activity.getString(R.string.beconnected), activity.getString(R.string.logoutText), "LOGOUT", "CANCEL", new AlertDialogClickListener() {
			@Override
			public void onPositiveClick() {
				cancel();
				if(checkNetworkStatus(activity)) {
					cancel();
					new CustomAsyncTask(new ServerConnectionListener() {
						LogOutParser parser;
						@Override
						public void onPostExecute() {
							// parser is assigned in doInBackground, so that step must have run
							// first, and getResponceCode() must be non-null for every branch. A
							// code that matches none of the three branches leaves the app as it
							// is.
							if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(parser.getResponceCode()) == 0) {
								doLogout(activity);
								Intent intent = new Intent(activity, Splash.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// NEW_TASK with CLEAR_TASK replaces the whole task with Splash, so
								// Back cannot return to screens that assumed a logged-in user.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								Toast.makeText(activity,
										activity.getResources().getString(R.string.force_logout),
										Toast.LENGTH_LONG).show();
							}
							else if (parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.USER_LOGGED_OUT.longValue()) {
								SmartPlugDB db = new SmartPlugDB(activity);
								// Captures the device list into the shared static list before
								// doLogout; doLogout does not clear SmartPlugDB, and the list
								// stays in memory after the activity finishes.
								deviceList = db.getDeviceList();
								doLogout(activity);
								Intent i = new Intent(activity, Splash.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(i);
							} else if (parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.INVALID_USER.longValue()) {
								// Unlike logout(), an invalid user is not treated as a logout
								// here; the server message is only passed to
								// showCustomNotification.
								showCustomNotification(activity, parser.getResponceMsg());
							}
						}

						@Override
						public String doInBackground() {
							// Credentials are read here, while they are still stored, because
							// doLogout later blanks them.
							parser = new LogOutParser(activity);
							SharedPrefDB pref = new SharedPrefDB(activity);
							parser.getDataPost(pref.getEmailId(), pref.getPassword(), ServerConstant.URL_LOGOUT);
							return null;
						}
					}, activity, activity.getResources().getString(R.string.pleaseWait)).execute("");
				}
				else{
					showNewCustomAlertDialog(activity, activity.getString(R.string.beconnected), activity.getString(R.string.checkNetworkStatus));
				}

			}

			@Override
			public void onNegativeClick() {
				cancel();
			}
		});
	}

	/**
	 * Logs out without a confirmation dialog. Both USER_LOGGED_OUT and INVALID_USER clear local
	 * data and restart at Splash, and any other code leaves everything as it is. The toast and the
	 * intent use this activity, while doLogout finishes the activity passed in.
	 */
	public void logout(final Activity activity) {
		if (checkNetworkStatus(activity)) {
			new CustomAsyncTask(new ServerConnectionListener() {
				LogOutParser parser;
				@Override
				public void onPostExecute() {
					if (parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.USER_LOGGED_OUT.longValue()
							|| parser.getResponceCode().longValue() == ServerConstant.ResponseCodes.INVALID_USER.longValue()) {
						doLogout(activity);
						Intent i = new Intent(BaseActivity.this, Splash.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						Logger.e(TAG, "with help settings");
						Toast.makeText(BaseActivity.this, "Log Out Success! You won't receive any Notification", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public String doInBackground() {
					parser = new LogOutParser(activity);
					SharedPrefDB pref = new SharedPrefDB(activity);
					parser.getDataPost(pref.getEmailId(), pref.getPassword(), ServerConstant.URL_LOGOUT);
					return null;
				}
			}, activity, getResources().getString(R.string.pleaseWait)).execute("");
		} else {
			showNewCustomAlertDialog(activity, getString(R.string.beconnected), activity.getString(R.string.checkNetworkStatus));
		}
	}

	// Reverts a pending switch action when the network is not available
	public void updateDBWhenNoNetworkAvailable(String deviceId) {
		Logger.i(TAG, "**BASEACTIVITY NETWORK UNAVAILABLE " + deviceId);
		SmartPlugDB smartPlugDB = new SmartPlugDB(this);
		// Only a device marked pending is changed: its control status is flipped and the flag
		// cleared. For example, status true with pending becomes status false, not pending.
		Device device = smartPlugDB.getDevice(deviceId);
		if (device.isActionPending()) {
			device.setActionPending(false);
			device.setDeviceControlStatus(!device.isDeviceControlStatus());
			smartPlugDB.updateDevice(device);
			Logger.i(TAG, "**BASEACTIVITY NETWORK UNAVAILABLE " + device.isActionPending());
		}
	}

	/**
	 * Returns the current time in epoch milliseconds as a decimal string; two calls within the
	 * same millisecond return the same value.
	 */
	public static String getTimeStamp() {
		Long time = System.currentTimeMillis();
		return String.valueOf(time);
	}

	/**
	 * Appends to a path relative to the working directory. When addBlankLines is true, two blank lines are
	 * written first to separate entries. Every entry is prefixed with " | ", and no newline
	 * follows it.
	 */
	public static void appendLog(String text, boolean addBlankLines) {
		// If createNewFile fails, the error is only printed. Opening the FileWriter below then
		// either creates the file or throws an IOException that is caught, so logging never throws
		// to the caller.
		File logFile = new File("sdcard/log.file");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Append mode keeps earlier entries; the writer is opened and closed on each call, so
			// each entry is flushed when the call returns normally.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			if (addBlankLines) {
				buf.newLine();
				buf.newLine();
			}
			buf.append(" | " + text);
			buf.close();
			System.getProperty("line.separator");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as appendLog, but writes to a separate motion sensor log file at a relative path.
	 */
	public static void appendLogMotionSensor(String text, boolean addBlankLines) {
		File logFile = new File("sdcard/MotionSensorlog.file");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			if (addBlankLines) {
				buf.newLine();
				buf.newLine();
			}
			buf.append(" | " + text);
			buf.close();
			System.getProperty("line.separator");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strict comparison, so equal versions give false: current 1.2 and server 1.3 give true, 1.3
	 * and 1.3 give false. Doubles compare numerically, so 1.10 counts as lower than 1.9.
	 */
	public static boolean isNewVersionFound(double currentVersion, double serverVersion) {
		boolean isNewer = false;
		if(serverVersion>currentVersion) isNewer=true;
		return isNewer;
	}
	/**
	 * Does nothing when offline, and the listener is never called then. Otherwise a new thread
	 * downloads the image, passes it to the listener, writes it as a PNG and records it. Default
	 * images go to basePath/default_image/name and update the default list; others go to
	 * basePath/name and replace the custom list.
	 */
	public static void  downloadDefaultImage(final Context context, final String imageUrl, final String imageName, final boolean isDefaultImage, final OnImageDownloadListener onImageDownloadListener) {

		Logger.i(TAG, "** IMAGE URL To DOWNLOAD--> " + imageUrl + " & Image NAME ---> " + imageName);

		if (checkNetworkStatus(context)) {
			Logger.e(TAG, "Image downloading start imageName: " + imageName);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = ImageDownloader.getBitmapFromURL(imageUrl);
						// Called before the file is written, so the listener gets the bitmap even
						// if saving fails. If the bitmap is null, the log line below throws and
						// the outer catch ends the run before anything is saved.
						onImageDownloadListener.onImageDownload(bitmap);
						Logger.e(TAG, "Image downloaded successfully width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());

						String path = "";
						try {
							File newFolder = null;
							if (isDefaultImage) {
								// The folder and the stored path are built the same way, so path
								// names the file written below: for base /x and image lamp.png, a
								// default image becomes /x/default_image/lamp.png.
								newFolder = new File(new SharedPrefDB(context).getBasePath(), "default_image/");
								path = new SharedPrefDB(context).getBasePath()+"/default_image/" + imageName;
							} else {
								newFolder = new File(new SharedPrefDB(context).getBasePath());
								path = new SharedPrefDB(context).getBasePath()+"/" + imageName;
							}

							if (!newFolder.exists()) {
								newFolder.mkdirs();
							}
							File file = null;
							try {
								// If createNewFile throws, file is already set and the stream
								// below still tries to open it; a failure there is caught by the
								// surrounding catch, and path is still recorded in the database.
								file = new File(newFolder, imageName);
								file.createNewFile();
							} catch (Exception e) {
								System.out.println("ex: " + e);
							}
							FileOutputStream ostream = new FileOutputStream(file);
							// PNG is lossless, so compress ignores the quality value 95.
							bitmap.compress(Bitmap.CompressFormat.PNG, 95, ostream);
							ostream.flush();
							ostream.close();

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (isDefaultImage) {
							DefaultImageList defaultImageList = new DefaultImageList();
							Logger.i(TAG, "** Default Image PATH--> " + path);
							// Strips the extension at the last dot, so lamp.png becomes lamp. For
							// a name with no dot, lastIndexOf returns -1 and substring throws; the
							// outer catch swallows this, so the database is not updated.
							defaultImageList.setDefaultImageName(imageName.substring(0, imageName.lastIndexOf('.')));
							defaultImageList.setDefaultImageSDCardPath(path);
							defaultImageList.setDefaultImagePath(imageName);
							DefaultImageListDB defaultImageListDB = new DefaultImageListDB(context);
							try {
								defaultImageListDB.updateDefaultImageList(defaultImageList);
								Logger.i(TAG, "** DEFAULT SD CARD PATH FROM DB--> " + defaultImageListDB.getDefaultImagePathFromSDCard().toString());
								Logger.i(TAG, "** GET ALL DEFAULT IMAGE NAME FROM DB--> " + defaultImageListDB.getAllImageName().toString());
								Logger.i(TAG, "** GET ALL DEFUALT IMAGE PATH FROM DB--> " + defaultImageListDB.getAllImagePath().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							CustomImageList customImageList = new CustomImageList();
							Logger.i(TAG, "** CUSTOM IMAGE PATH --> " + path);
							customImageList.setCustomImageName(imageName);
							customImageList.setSdCardPath(path);

							DefaultImageListDB defaultImageListDB = new DefaultImageListDB(context);
							try {
								// Truncating first means this download replaces all earlier custom
								// image rows with this one.
								defaultImageListDB.truncateCustomImageListTable();
								defaultImageListDB.addCustomImage(customImageList);
								Logger.i(TAG, "** CUSTOM SD CARD PATH FROM DB--> " + defaultImageListDB.getCustomImagePathSDCard().toString());
								Logger.i(TAG, "** GET ALL CUSTOM IMAGE NAME FROM DB--> " + defaultImageListDB.getCustomImageNameFromSDCard().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Same download, save and record steps as the listener overload, without notifying anyone. A
	 * null bitmap makes compress throw inside the save block, so no image data is written and an
	 * empty file may be left by createNewFile, but the database is still updated with the path.
	 */
	public static void downloadDefaultImage(final Context context, final String imageUrl, final String imageName, final boolean isDefaultImage) {

		Logger.i(TAG, "** IMAGE URL To DOWNLOAD--> " + imageUrl + " & Image NAME ---> " + imageName);
		if (checkNetworkStatus(context)) {
			Logger.e(TAG, "Image downloading start imageName: " + imageName);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = ImageDownloader.getBitmapFromURL(imageUrl);

						String path = "";
						try {
							File newFolder = null;
							if (isDefaultImage) {
								newFolder = new File(new SharedPrefDB(context).getBasePath(), "default_image/");
								path = new SharedPrefDB(context).getBasePath()+"/default_image/" + imageName;
							} else {
								newFolder = new File(new SharedPrefDB(context).getBasePath());
								path = new SharedPrefDB(context).getBasePath()+"/" + imageName;
							}

							if (!newFolder.exists()) {
								newFolder.mkdirs();
							}
							File file = null;
							try {
								file = new File(newFolder, imageName);
								file.createNewFile();
							} catch (Exception e) {
								System.out.println("ex: " + e);
							}
							FileOutputStream ostream = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 95, ostream);
							ostream.flush();
							ostream.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isDefaultImage) {
							DefaultImageList defaultImageList = new DefaultImageList();
							Logger.i(TAG, "** Default Image PATH--> " + path);
							defaultImageList.setDefaultImageName(imageName.substring(0, imageName.lastIndexOf('.')));
							defaultImageList.setDefaultImageSDCardPath(path);
							defaultImageList.setDefaultImagePath(imageName);

							DefaultImageListDB defaultImageListDB = new DefaultImageListDB(context);
							try {
								defaultImageListDB.updateDefaultImageList(defaultImageList);
								Logger.i(TAG, "** DEFAULT SD CARD PATH FROM DB--> " + defaultImageListDB.getDefaultImagePathFromSDCard().toString());
								Logger.i(TAG, "** GET ALL DEFAULT IMAGE NAME FROM DB--> " + defaultImageListDB.getAllImageName().toString());
								Logger.i(TAG, "** GET ALL DEFUALT IMAGE PATH FROM DB--> " + defaultImageListDB.getAllImagePath().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							CustomImageList customImageList = new CustomImageList();
							Logger.i(TAG, "** CUSTOM IMAGE PATH --> " + path);
							customImageList.setCustomImageName(imageName);
							customImageList.setSdCardPath(path);

							DefaultImageListDB defaultImageListDB = new DefaultImageListDB(context);
							try {
								defaultImageListDB.truncateCustomImageListTable();
								defaultImageListDB.addCustomImage(customImageList);
								Logger.i(TAG, "** CUSTOM SD CARD PATH FROM DB--> " + defaultImageListDB.getCustomImagePathSDCard().toString());
								Logger.i(TAG, "** GET ALL CUSTOM IMAGE NAME FROM DB--> " + defaultImageListDB.getCustomImageNameFromSDCard().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Returns a third of the display height in pixels as a string, using integer division: 1920
	 * gives "640" and 1000 gives "333".
	 */
	public static String getDeviceResolution(Activity context){
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return	String.valueOf(metrics.heightPixels/3);
	}


	// Returns true if the directory contains at least one .png file
	public static boolean isFilesExistInDirectory(File file){
		Logger.i(TAG, "**DIRECTORY--" + file);
		boolean hasPng =false;
		try {
			File[] list = file.listFiles();
			int count =0;

			if(list!=null) {
				for (File f : list) {
					if (f.getName().endsWith(".png")) {
						count++;
					}
					Logger.i(TAG, "**COUNT--> " + count);
					if(count>0) hasPng=true;
					else hasPng = false;
				}
			}else{
				hasPng = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			hasPng = false;
		}
		return hasPng;
	}


	/**
	 * Reuses the shared two-button options dialog. Both handlers are empty, so either button only
	 * dismisses the dialog, because the button handlers dismiss it before calling the listener.
	 */
	public void showDeviceExpireDialog(Context context, String msg) {
		showCustomAlertDialogOptions(context, getString(R.string.subscription), msg, "Cancel","Pay Now" ,new AlertDialogClickListener() {

			@Override
			public void onPositiveClick() {
			}

			@Override
			public void onNegativeClick() {

			}
		});

	}
}
