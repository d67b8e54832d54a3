/*
 * Binds each Device from a shared list into a recycled device_row view through a ViewHolder, loads
 * the row icon, and wires every row control to its action. Icons come from the server through
 * Picasso when the network is up; otherwise they are decoded from a local file in an AsyncTask and
 * cropped to a circle. Server work runs in CustomAsyncTask or CustomAsyncTaskNoProgressDialogue
 * with one of the inner listener classes: doInBackground posts through a parser, and onPostExecute
 * updates the row, SmartPlugDB and the list. The shared hitToServer flag must be set before a
 * DeviceMonitorServerConnectionListner is built. That flag decides whether the listener fetches
 * monitor statistics (row expanded) or posts a client log (toggle pressed). The context is cast to
 * BaseActivity and Activity in several callbacks, so it must be a BaseActivity.
 */
package in.bets.smartplug.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.bets.smartplug.animation.DisplayNextView;
import in.bets.smartplug.animation.Flip3dAnimation;
import in.bets.smartplug.model.DeviceMonitor;
import in.bets.smartplug.ui.ActivityMotionSensor;
import in.bets.smartplug.ui.GetSchedulerList;
import in.bets.smartplug.ui.PaymentGateway;
import in.bets.smartplug.ui.Picker;
import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.Splash;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.ClientLogParser;
import in.bets.smartplug.ui.parser.DeviceMonitorParser;
import in.bets.smartplug.ui.parser.MonitorMailParser;
import in.bets.smartplug.ui.parser.UpdateDeviceParser;
import in.bets.smartplug.utility.ImageDownloader;
import in.bets.smartplug.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Adapter Class for showing the List of Devices. And All the process in the
 * individual rows comes inside this class.
 * 
 */
public class DeviceListAdapter extends BaseAdapter {
	private final static String TAG = "DeviceListAdapter";
	/**
	 * Set to true by showDeviceDetail and to false by the toggle listener, just before each
	 * creates a DeviceMonitorServerConnectionListner. The listener copies the value when it is
	 * constructed, so later writes from other rows do not change a request that is already
	 * running.
	 */
	private boolean hitToServer;
	/**
	 * Read only by applyRotation, where it picks which face of the row the flip starts on and
	 * tells DisplayNextView which face is showing.
	 */
	private boolean isFirstImage = true;
	private Context context;
	/**
	 * Overwritten on every bind with the icon path of the row being bound. The loaders take the
	 * File as a parameter, so rebinding another row does not change the file a running task uses.
	 */
	private File file;
	/**
	 * Created lazily in getView when an image-updated flag has to be cleared. The dialog and
	 * offline callbacks replace it with a fresh instance before reloading the device list.
	 */
	private SmartPlugDB smartPlugDB;
	/**
	 * Holds the list reference the caller passed in; updateAdapter swaps in a new reference rather
	 * than copying, so changes made to Device objects here are visible to whoever else holds the
	 * list.
	 */
	private ArrayList<Device> list = new ArrayList<>();

	/**
	 * Keeps the given list reference as is. The context must be a BaseActivity, because offline
	 * icon fallback, logout and offline DB updates cast it.
	 */
	public DeviceListAdapter(final Context ctx, ArrayList<Device> list) {
		this.context = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Logs on every call; ListView calls this often, and a null list would throw here.
		Logger.i(TAG, "list size " + list.size());
		return list.size();
	}

	/**
	 * Returns the position as a boxed Integer, not the Device, so code that needs the device reads
	 * list directly, as every handler in this adapter does.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Used by the subscription-dialog and offline callbacks after reloading devices from
	 * SmartPlugDB, so the rows redraw from stored state.
	 */
	public void updateAdapter(ArrayList<Device> deviceList) {
		this.list = deviceList;
		notifyDataSetChanged();
	}

	/**
	 * Fills the local icon cache for a master device. If the file exists, it is decoded; if not,
	 * and the network is up, the image is downloaded and written as PNG under the SharedPrefDB
	 * base path. onPostExecute only calls super, so the decoded bitmap is not put on any view;
	 * getView's Picasso calls fill the ImageView.
	 */
	private void setImageView(int position, ViewHolder holder, File file,
			String deviceName, Device device) {

		AsyncTask async = new AsyncTask() {
			Bitmap bm = null;

			@Override
			protected Object doInBackground(Object... params) {
				try {
					if (file.exists()) {

						Logger.i("DeviceListAdapter", "Image Exists --> "
								+ deviceName);
						// decodeFile returns null when the file cannot be decoded. The loop
						// retries up to 40 times with no delay between tries and stops at the
						// first bitmap that decodes.
						int i = 0;
						while (i < 40 && bm == null) {
							i++;
							String file_loc = file.getPath();
							Logger.i(TAG, "doInBg " + file_loc);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							// A sample size of 2 halves each side, so a 400x300 image decodes as
							// 200x150 and uses a quarter of the memory.
							options.inSampleSize = 2;
							bm = BitmapFactory.decodeFile(file_loc, options);
							if (bm != null) {
								Logger.i(TAG, "Imabitmapt, h:"
										+ bm.getHeight() + ", w:"
										+ bm.getWidth());
							} else {
								Logger.i(TAG, "bm=" + bm + ", i: " + i);
							}

						}
					} else {
						// When the file is missing and there is no network, bm stays null and
						// nothing is written.
						if (BaseActivity.checkNetworkStatus(context)) {
							try {
								Logger.i(TAG + " file does not exists", "bm"
										+ bm);
								SharedPrefDB sharedPrefDB = new SharedPrefDB(
										context);
								// The download URL carries the user's email, the password from
								// SharedPrefDB and the device id as query parameters; getView
								// builds the same URL for Picasso.
								String deviceurl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user="
										+ sharedPrefDB.getEmailId()
										+ "&password="
										+ sharedPrefDB.getPassword()
										+ "&deviceId=" + device.getDeviceID();
								bm = ImageDownloader
										.getBitmapFromURL(deviceurl);

								String fileName = device.getDeviceImageName();
								Logger.i(TAG, "FILENAME--> " + fileName);
								File fileSaved = new File(new SharedPrefDB(
										context).getBasePath(), fileName);
								try {
									FileOutputStream fos = new FileOutputStream(
											fileSaved);
									// If getBitmapFromURL returned null, compress throws, the
									// inner catch logs "file write not done", and no file is
									// created.
									bm.compress(Bitmap.CompressFormat.PNG, 100,
											fos);
									fos.close();
									Logger.i(TAG,
											"----------file write successfully");
								} catch (Exception e1) {
									Logger.i(TAG, "------------file write not done");
									e1.printStackTrace();
								}

							} catch (Exception e) {
								Logger.i(TAG, "------------catch saveToStorage");
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		async.execute();

	}

	/**
	 * Same load-or-download path as setImageView, but onPostExecute puts the result on the row:
	 * the circle-cropped bitmap if one was decoded, otherwise the default icon. getView uses this
	 * when there is no network.
	 */
	private void setImageViewSdCard(int position, ViewHolder holder,
			File file, String deviceName, Device device) {

		AsyncTask async = new AsyncTask() {
			Bitmap bm = null;

			@Override
			protected Object doInBackground(Object... params) {
				try {
					if (file.exists()) {

						Logger.i("DeviceListAdapter", "Image Exists --> "
								+ deviceName);
						int i = 0;
						while (i < 40 && bm == null) {
							i++;
							String file_loc = file.getPath();
							Logger.i(TAG, "doInBg " + file_loc);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							options.inSampleSize = 2;
							bm = BitmapFactory.decodeFile(file_loc, options);
							if (bm != null) {
								Logger.i(TAG, "Imabitmapt, h:"
										+ bm.getHeight() + ", w:"
										+ bm.getWidth());
							} else {
								Logger.i(TAG, "bm=" + bm + ", i: " + i);
							}

						}
					} else {
						if (BaseActivity.checkNetworkStatus(context)) {
							try {
								Logger.i(TAG + " file does not exists", "bm"
										+ bm);
								SharedPrefDB sharedPrefDB = new SharedPrefDB(
										context);
								String deviceurl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user="
										+ sharedPrefDB.getEmailId()
										+ "&password="
										+ sharedPrefDB.getPassword()
										+ "&deviceId=" + device.getDeviceID();
								bm = ImageDownloader
										.getBitmapFromURL(deviceurl);

								String fileName = device.getDeviceImageName();
								Logger.i(TAG, "FILENAME--> " + fileName);
								File fileSaved = new File(new SharedPrefDB(
										context).getBasePath(), fileName);
								try {
									FileOutputStream fos = new FileOutputStream(
											fileSaved);
									bm.compress(Bitmap.CompressFormat.PNG, 100,
											fos);
									fos.close();
									Logger.i(TAG,
											"----------file write successfully");
								} catch (Exception e1) {
									Logger.i(TAG, "------------file write not done");
									e1.printStackTrace();
								}

							} catch (Exception e) {
								Logger.i(TAG, "------------catch saveToStorage");
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				try {

					if (bm != null) {
						Logger.i(TAG,
								" on post"
										+ holder.imgDeviceIcon.getTag()
												.toString());
						// The image view's tag holds the position set in getView. If the row was
						// recycled for another position while the task ran, the tag no longer
						// matches and the bitmap is dropped rather than shown on the wrong device.
						int imagePos = Integer.parseInt(holder.imgDeviceIcon
								.getTag().toString());
						Logger.i(TAG, " imagepos " + imagePos + " : position "
								+ position);

						if (imagePos == position) {
							holder.imgDeviceIcon.setImageBitmap(getCircleBitmap(bm));
						}

					} else {
						// The fallback icon goes through BaseActivity's getCircleBitmap and is set
						// without the position check, so a recycled row can receive it.
						holder.imgDeviceIcon
						.setImageBitmap(((BaseActivity)context).getCircleBitmap(R.drawable.deviceicon));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		};
		async.execute();

	}

	/**
	 * Draws an oval filling the bitmap's bounds, then draws the bitmap with SRC_IN so only pixels
	 * inside the oval remain. A square input gives a circle; a 200x100 input gives an ellipse. The
	 * input is recycled, so callers must not use it afterwards. A null input throws a
	 * NullPointerException, which is caught, and null is returned.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		Bitmap output = null;

		try {
			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// Starts from fully transparent pixels so everything outside the oval stays
			// see-through after compositing.
			canvas.drawARGB(0, 0, 0, 0);
			// The oval colour never shows: SRC_IN keeps the source bitmap's colour and uses only
			// the oval's alpha as the mask.
			paint.setColor(Color.RED);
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
	 * Inflates and caches views only for a new row. It then rebinds the holder's position and
	 * device on every call, so handlers that read the holder at click time act on the device
	 * currently shown.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// With a null parent the row root's layout params from XML are not applied; the
			// ListView supplies default ones.
			convertView = LayoutInflater.from(context).inflate(R.layout.device_row, null);
			final ViewHolder holder = new ViewHolder();
			holder.llDeviceIcon = (LinearLayout) convertView
					.findViewById(R.id.llDeviceIcon);
			holder.imgDeviceIcon = (ImageView) convertView
					.findViewById(R.id.imgVDeviceIcon);

			System.out.println("Line 4");
			holder.imgVArrow = (ImageView) convertView
					.findViewById(R.id.imgVArrow);
			holder.imgVScheduler = (ImageView) convertView
					.findViewById(R.id.imgVScheduler);
			holder.imgVMotionSensor = (ImageView) convertView
					.findViewById(R.id.imgVMotionSensor);
			holder.txtDeviceName = (TextView) convertView
					.findViewById(R.id.txtDeviceName);
			holder.txtDeviceMaster = (TextView) convertView
					.findViewById(R.id.txtDeviceMaster);

			holder.toggleBtn = (ToggleButton) convertView
					.findViewById(R.id.toggleOnOff);
			holder.rltToolbar = (LinearLayout) convertView
					.findViewById(R.id.toolbar);

			holder.rltBack = (RelativeLayout) convertView
					.findViewById(R.id.rltBack);
			holder.rltFront = (RelativeLayout) convertView
					.findViewById(R.id.rltFront);
			holder.textViewCumulativeOn = (TextView) convertView
					.findViewById(R.id.textViewCumulativeOn);
			holder.textViewDateTime = (TextView) convertView
					.findViewById(R.id.textViewDateTime);
			holder.textViewEnergyConsumption = (TextView) convertView
					.findViewById(R.id.textViewEnergyConsumption);
			holder.textViewLastOn = (TextView) convertView
					.findViewById(R.id.textViewLastOn);
			holder.textViewOnFor = (TextView) convertView
					.findViewById(R.id.textViewOnFor);
			holder.textViewKeepYourSaving = (TextView) convertView
					.findViewById(R.id.textViewKeepYourSaving);
			holder.textViewAvgDailyUsage = (TextView) convertView
					.findViewById(R.id.textViewAvgDailyUsage);
			holder.textViewCostPerUnit = (TextView) convertView
					.findViewById(R.id.textViewCostPerUnit);
			holder.editTextDevicePower = (EditText) convertView
					.findViewById(R.id.editTextDevicePower);
			holder.textViewSave = (TextView) convertView
					.findViewById(R.id.textViewSave);
			holder.textViewMTDAvgOnDaily = (TextView) convertView
					.findViewById(R.id.textViewMTDAvgOnDaily);

			holder.lltLoading = (LinearLayout) convertView
					.findViewById(R.id.lltLoading);
			holder.llKYSOn = (LinearLayout) convertView
					.findViewById(R.id.llKYSOn);
			holder.textViewEmail = (TextView) convertView
					.findViewById(R.id.textViewEmail);
			holder.textViewCumulativeCost = (TextView) convertView
					.findViewById(R.id.textViewMTDCumulativeCost);
			holder.textViewCumulativeSavings = (TextView) convertView
					.findViewById(R.id.textViewMTDCumulativeSavings);
			holder.pbActionPending = (ProgressBar) convertView.findViewById(R.id.pbActionPending);

			holder.dormantbg = (TextView) convertView.findViewById(R.id.imageViewItemDisable);

			// Storing the holder as the row's tag lets a recycled convertView skip every
			// findViewById.
			convertView.setTag(holder);
		}

		// The holder is also set as the tag of several child views below; click handlers read it
		// back from there.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		holder.device = list.get(holder.position);
		// Picks the ring animation from the device's on/off state before anything else is bound.
		showCircleProgressAnimation(holder.llDeviceIcon, holder.device);
		Logger.i(TAG, "*** ACTION PENDING STATUS ==> " + holder.device.isActionPending() + " Device Id ==> " + holder.device.getDeviceID());

		if (holder.device != null) {

			Logger.e(TAG, holder.device.toString());
			try {

				if (holder.device.isDeviceIsMaster()) {
					holder.txtDeviceMaster.setText(context.getResources()
							.getString(R.string.master));
				} else
					holder.txtDeviceMaster.setText(context.getResources()
							.getString(R.string.child));

				// Hides the master/child label when the device has no users in its user list.
				if (holder.device.getDeviceUsersList().size() < 1) {
					holder.txtDeviceMaster.setVisibility(View.GONE);
				}
				String name = holder.device.getDeviceName();
				// Collapses runs of whitespace, then upper-cases the first letter of each word. "
				// living   room lamp" becomes "Living Room Lamp " with a trailing space. An empty
				// name makes substring(0, 1) throw; the catch below logs it, and the icon,
				// scheduler and dormant-overlay binding for that row are skipped.
				String singleSpacedName = name.trim().replaceAll("\\s++", " ");
				String[] words = singleSpacedName.split(" ");
				StringBuilder sb = new StringBuilder();
				for (String curString : words) {
					String capitalized = curString.substring(0, 1)
							.toUpperCase()
							+ curString.substring(1);
					sb.append(capitalized + " ");
				}
				holder.txtDeviceName.setText(sb.toString());

				Logger.e(TAG, holder.device.getDeviceImageName());

				SharedPrefDB sharedPrefDB = new SharedPrefDB(context);
				Logger.i(TAG, "isDeviceIsMaster() : "
						+ holder.device.isDeviceIsMaster());

				// Non-master devices load their icon straight from the server through Picasso when
				// online. Offline, the file under ConstantsTags.BASEPATH is decoded by
				// setImageViewSdCard.
				if (!holder.device.isDeviceIsMaster()) {
					String deviceName = holder.device.getDeviceName();

					Logger.i(TAG, "deviceName : " + deviceName);
					Logger.i(TAG, "device image name "
							+ holder.device.getDeviceImageName());

					if (BaseActivity.checkNetworkStatus(context)) {

						// No image name means there is nothing to fetch, so the default device
						// icon is cropped and shown.
						if (!holder.device.getDeviceImageName().isEmpty()) {
							file = new File(ConstantsTags.BASEPATH,
									holder.device.getDeviceImageName());
							String deviceurl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user="
									+ sharedPrefDB.getEmailId()
									+ "&password="
									+ sharedPrefDB.getPassword()
									+ "&deviceId="
									+ list.get(holder.position).getDeviceID();
							// Records the position on the image view; setImageViewSdCard compares
							// against it to detect a recycled row.
							holder.imgDeviceIcon.setTag(position);
							// Picasso ties the request to the ImageView, so a newer load into the
							// same recycled view replaces an older one. On failure, the default
							// circular icon is shown.
							Picasso.with(context)
									.load(deviceurl)
									.into(holder.imgDeviceIcon,
											new Callback() {
												@Override
												public void onSuccess() {
												}

												@Override
												public void onError() {
													holder.imgDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
												}
											});
						} else {
							holder.imgDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
						}

					} else {
						file = new File(ConstantsTags.BASEPATH, holder.device.getDeviceImageName());
						setImageViewSdCard(position, holder, file,
								list.get(position).getDeviceName(),
								holder.device);
					}

				} else {
					// Master devices keep their icon under Pictures/SmartPlug/.pics in public
					// external storage; the directory is created on first use.
					Logger.i(TAG, "Master case img name "
							+ holder.device.getDeviceImageName());
					File mediaStorageDir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
									+ "/SmartPlug/.pics");
					if (!mediaStorageDir.exists()) {
						mediaStorageDir.mkdirs();
						Logger.i(TAG, "directory");
					}
					file = new File(mediaStorageDir.getPath(),
							holder.device.getDeviceImageName());
					Logger.i(TAG, "MAster case " + file.getPath());
					Logger.i(TAG, "Master case file exists");
					holder.imgDeviceIcon.setTag(position);

					Logger.e(TAG, "Device Name Changed "+ holder.device.isDeviceImageChanged());

					// Runs on every bind whether or not the network is up, so a missing icon file
					// is downloaded and cached even when Picasso also loads the image.
					setImageView(position, holder, file,list.get(position).getDeviceName(),holder.device);

				    if (BaseActivity.checkNetworkStatus(context)) {

						// When the device image has changed on the server, Picasso's cached copy
						// is invalidated and the image is fetched again, bypassing both the memory
						// store and the HTTP cache. The flag is then cleared in memory and in
						// SmartPlugDB, so later binds use the normal cached load.
						if (list.get(holder.position).isDeviceImageUpdated()) {
							String deviceurl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user="
									+ sharedPrefDB.getEmailId()
									+ "&password="
									+ sharedPrefDB.getPassword()
									+ "&deviceId="
									+ list.get(holder.position).getDeviceID();

							Picasso.with(context).invalidate(deviceurl);

							Picasso.with(context).load(deviceurl)
									.memoryPolicy(MemoryPolicy.NO_STORE)
									.networkPolicy(NetworkPolicy.NO_CACHE)
									.into(holder.imgDeviceIcon);
							list.get(holder.position)
									.setDeviceImageUpdated(false);
							if (smartPlugDB == null) {
								smartPlugDB = new SmartPlugDB(context);
							}
							smartPlugDB.updateDeviceImageStatus(holder.device);
						} else {

							String deviceurl = ServerConstant.URL_DOWNLOAD_DEVICE_IMAGE + "?user="
									+ sharedPrefDB.getEmailId()
									+ "&password="
									+ sharedPrefDB.getPassword()
									+ "&deviceId="
									+ list.get(holder.position).getDeviceID();
							Picasso.with(context).load(deviceurl)
									.into(holder.imgDeviceIcon);
						}
					} else {
						// Offline master rows are filled from the .pics file. setImageView above
						// has already started a decode of the same file.
						setImageViewSdCard(position, holder, file,
								list.get(position).getDeviceName(),
								holder.device);
					}

				}

				// Uses the enabled scheduler icon when the device's schedule status is on.
				if (holder.device.isDeviceScheduleStatus()) {
					holder.imgVScheduler
							.setImageResource(R.drawable.schedulerenable);
				} else {
					holder.imgVScheduler
							.setImageResource(R.drawable.scheduler);
				}
				
				Logger.e(TAG, "isDeviceResetIP "+holder.device.isDeviceResetIP());				
				// A device marked as reset-IP gets the dormant overlay over its row. Tapping the
				// overlay only shows the delete-IP message, and the overlay covers the controls
				// beneath it.
				if (holder.device.isDeviceResetIP())
				{
					Logger.e(TAG+" in method", "isDeviceResetIP "+holder.device.isDeviceResetIP());
					holder.dormantbg.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.dormantbg.setVisibility(View.GONE);
				}
				holder.dormantbg.setTag(position);
				holder.dormantbg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BaseActivity.showNewCustomAlertDialog(context, 
								context.getResources().getString(R.string.beconnected),
								context.getResources().getString(R.string.deleteip));
						
					}
				});

			} catch (Exception e) {

				Logger.e("DLA Catched Exception", e.getMessage());
			}

		}

		holder.textViewEmail.setTag(holder);
		// The listener reads holder.device at click time, so the mail is requested for whatever
		// device the recycled row shows then.
		holder.textViewEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.checkNetworkStatus(context)) {
					new CustomAsyncTask(
							new MonitorMailServerConnectionListner(holder.device),
							context, "Sending Email..")
							.execute(new String[] { "" });
				} else {
					BaseActivity.showNewCustomAlertDialog(
							context,
							context.getString(R.string.alert),
							context.getResources().getString(
									R.string.checkNetworkStatus));
				}
			}
		});
		holder.textViewSave.setTag(holder);
		// Saves the savings form: wattage, cost per unit and average daily usage must all be
		// non-empty. They are written into the Device object before the request is sent, so those
		// values stay in memory even if the server update fails.
		holder.textViewSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same holder as the outer one, recovered from the tag set above.
				final ViewHolder holder = (ViewHolder) v.getTag();
				String net_watt = holder.editTextDevicePower.getText()
						.toString();
				String cost_per_unit = holder.textViewCostPerUnit.getText()
						.toString();
				String avg_daily_usage = holder.textViewAvgDailyUsage.getText()
						.toString();
				if (isEmptyFields(net_watt, cost_per_unit,
						avg_daily_usage) == false) {
					if (BaseActivity.checkNetworkStatus(context)) {
						Device device = holder.device;
						device.setDeviceAvgUsage(avg_daily_usage);
						device.setDeviceCostPerUnit(cost_per_unit);
						device.setDeviceWATT(net_watt);
						new CustomAsyncTask(
								new UpdateDeviceServerConnectionListner(holder,
										holder.device), context,
								"Updating Device Power Settings..")
								.execute(new String[] { "" });
					} else {
						BaseActivity
								.showNewCustomAlertDialog(
										context,
										context.getResources().getString(
												R.string.beconnected),
										context.getResources().getString(
												R.string.checkNetworkStatus));
					}
				} else {
					Toast.makeText(context,
							context.getString(R.string.dialogMandatoryFields),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.textViewKeepYourSaving
				.setTag(holder);
		holder.textViewKeepYourSaving
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ViewHolder holder = (ViewHolder) v.getTag();
						// Flips the row from the front panel to the savings form on the back
						// panel.
						showMonitorYourSavings(holder);

					}
				});

		holder.imgVArrow.setTag(holder);
		// Toggles the device's expand flag. Expanding shows the toolbar and starts a monitor-data
		// request; collapsing hides every panel and restores the loading view. holder.device and
		// list.get(holder.position) are the same object after rebinding, so reading one and
		// writing the other is consistent.
		holder.imgVArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ViewHolder holder = (ViewHolder) v.getTag();
				boolean expand = list.get(holder.position).isExpand();

				if (expand == false) {

					expand = true;
				} else {

					expand = false;
				}
				Logger.e("expand value", "" + expand);
				holder.device.setExpand(expand);

				if (expand) {
					showDeviceDetail(holder);
				}

				else {
					hideDeviceDetail(holder);
				}

			}
		});

		// While an on/off action awaits confirmation, a progress bar replaces the toggle so it
		// cannot be pressed again. Otherwise, the toggle shows the stored control status and a
		// render timestamp is appended to the log.
		if (holder.device.isActionPending()) {
			Logger.i(TAG, "** ACTION IN PROGRESS -- > "
					+ holder.device.isActionPending() + " DEVICE ID -- > "
					+ holder.device.getDeviceID());
			holder.pbActionPending.setVisibility(View.VISIBLE);
			holder.toggleBtn.setVisibility(View.GONE);

		} else {
			Logger.i(TAG, "** ACTION  NOT IN PROGRESS -- > "
					+ holder.device.isActionPending() + " DEVICE ID -- > "
					+ holder.device.getDeviceID());
			holder.pbActionPending.setVisibility(View.GONE);
			holder.toggleBtn.setVisibility(View.VISIBLE);
			holder.toggleBtn.setChecked(holder.device.isDeviceControlStatus());
			String toTimeStamp = BaseActivity.getTimeStamp();
			Logger.i(TAG, "**--TIMESTAMP : FINAL STEP AFTER RENDERING UI : "
					+ toTimeStamp);
			BaseActivity.appendLog(toTimeStamp, false);
		}

		holder.toggleBtn.setTag(holder);
		// A new listener is attached on each bind; it reads the holder from the toggle's tag when
		// clicked.
		holder.toggleBtn.setOnClickListener(new OnOffToggleClickListener());

		holder.imgVScheduler.setTag(position);
		Logger.showSampleToast(context, ""
				+ list.get(holder.position).getDeviceSchedulerData().size());
		Logger.showSampleToast(context, ""
				+ list.get(holder.position).isDeviceScheduleStatus());

		// Resolves the device from the position tag at click time and opens GetSchedulerList with
		// that device id as the "deviceID" extra.
		holder.imgVScheduler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				String deviceID = list.get(pos).getDeviceID();
				Intent intent = new Intent(context, GetSchedulerList.class);
				intent.putExtra("deviceID", deviceID);
				context.startActivity(intent);

			}
		});

		// Checked in order: a pending motion-sensor change shows the grey icon whatever the sensor
		// state; otherwise the icon follows the sensor's enabled state.
		if (holder.device.isMotionSensorStatePending()) {
			holder.imgVMotionSensor
					.setImageResource(R.drawable.motionsensor_grey);
		} else if (holder.device.isDeviceMotionSensorState()) {
			holder.imgVMotionSensor
					.setImageResource(R.drawable.motionsensorenable);
		} else {
			holder.imgVMotionSensor
					.setImageResource(R.drawable.motionsensor);
		}

		holder.imgVMotionSensor.setTag(position);

		holder.imgVMotionSensor
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// While a sensor change is pending, the screen is not opened and an alert
						// explains why; otherwise ActivityMotionSensor is started for this row's
						// device id.
						if (holder.device.isMotionSensorStatePending()) {
							BaseActivity
									.showNewCustomAlertDialog(
											context,
											context.getString(R.string.beconnected),
											context.getString(R.string.motion_sensor_disable));
						} else {
							int pos = Integer
									.parseInt(v.getTag().toString());
							String deviceID = list.get(pos).getDeviceID();
							Intent intent = new Intent(context,
									ActivityMotionSensor.class);
							intent.putExtra("deviceID", deviceID);
							context.startActivity(intent);
						}
					}
				});

		holder.textViewAvgDailyUsage.setTag(position);
		holder.textViewAvgDailyUsage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				// The picker receives the TextView itself; the save handler later reads the chosen
				// value back from that view's text.
				new Picker(context)
						.showAverageDailyUsage(holder.textViewAvgDailyUsage);
			}
		});

		holder.textViewCostPerUnit.setTag(position);
		holder.textViewCostPerUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				new Picker(context).showCostPerUnit(holder.textViewCostPerUnit);
			}
		});
		return convertView;

	}

	private void showMonitorYourSavings(ViewHolder holder) {
		holder.rltFront.setVisibility(View.GONE);
		holder.rltBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets hitToServer before building the listener, because the listener copies the flag in its
	 * constructor; swapping the two steps would send a client log instead of a monitor request.
	 * Offline, only a toast is shown, and the toolbar stays open on its loading view.
	 */
	private void showDeviceDetail(ViewHolder holder) {

		holder.rltToolbar.setVisibility(View.VISIBLE);
		hitToServer = true;
		if (BaseActivity.checkNetworkStatus(context)) {
			new CustomAsyncTaskNoProgressDialogue(
					new DeviceMonitorServerConnectionListner(holder, holder.device),
					context, "Device Monitor Loading..", false)
					.execute(new String[] { "" });
		} else {
			Toast.makeText(context, context.getString(R.string.checkNetworkStatus),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the row to its initial state, with both panels hidden and loading visible, so the
	 * next expand shows the spinner until monitor data arrives.
	 */
	private void hideDeviceDetail(ViewHolder holder) {
		holder.rltToolbar.setVisibility(View.GONE);
		holder.rltFront.setVisibility(View.GONE);
		holder.rltBack.setVisibility(View.GONE);
		holder.lltLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies the same dormant overlay as getView, but only when the overlay's tag still equals
	 * the given position; otherwise it hides the overlay.
	 */
	private void setBackgroundForDeleteIP(int position,ViewHolder holder,String device_id)
	{

		int deleteBgTag = Integer.parseInt(holder.dormantbg.getTag().toString());
		
		if(deleteBgTag == position)
		{
			holder.dormantbg.setVisibility(View.VISIBLE);
			holder.dormantbg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseActivity.showNewCustomAlertDialog(context, 
							context.getResources().getString(R.string.beconnected),
							context.getResources().getString(R.string.deleteip));
					
				}
			});
		}
		else
		{
			holder.dormantbg.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Expands only the device at the given position, collapses every other one, and redraws the
	 * list.
	 */
	private void accordian(int position) {

		for (int i = 0; i < list.size(); i++) {
			Device d = list.get(i);
			d.setExpand(false);
			if (position == i) {
				d.setExpand(true);
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Uses the clockwise ring animation when the device is on and the counter-clockwise one when
	 * it is off. Both drawables must be animation lists, or the cast fails. Starting is posted to
	 * the view's message queue so it runs after the current binding returns, and it is skipped if
	 * the animation is already running.
	 */
	private void showCircleProgressAnimation(
			final LinearLayout llCircularImageView, Device device) {
		if (device.isDeviceControlStatus()) {
			llCircularImageView
					.setBackgroundResource(R.drawable.circle_progress_animation);

			final AnimationDrawable circleProgressAnimation = (AnimationDrawable) llCircularImageView
					.getBackground();

			if (!circleProgressAnimation.isRunning()) {
				llCircularImageView.post(new Runnable() {
					@Override
					public void run() {
						circleProgressAnimation.start();
					}
				});
			}
		} else {
			llCircularImageView
					.setBackgroundResource(R.drawable.circle_progress_animation_counter_clock);

			final AnimationDrawable circleProgressAnimation = (AnimationDrawable) llCircularImageView
					.getBackground();

			if (!circleProgressAnimation.isRunning()) {
				llCircularImageView.post(new Runnable() {
					@Override
					public void run() {
						circleProgressAnimation.start();
					}
				});
			}
		}

	}

	/**
	 * Spins the arrow 180 degrees about its centre in 300 ms. When the spin ends, it swaps to the
	 * arrow drawable and clears the animation, so the final image rests unrotated.
	 */
	private void rotateClockWise(final ViewHolder holder) {

		final float centerX = 0.5f;
		final float centerY = 0.5f;
		final long duration = 300;
		// rotate image clockwise
		RotateAnimation rotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				centerX, Animation.RELATIVE_TO_SELF, centerY);

		rotation.setDuration(duration);
		holder.imgVArrow.startAnimation(rotation);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {

			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {

				holder.imgVArrow.setImageResource(R.drawable.arrow);
				holder.imgVArrow.clearAnimation();

			}
		});

	}


	/**
	 * Same oval mask as the Bitmap overload, applied to a decoded resource, which is not recycled
	 * afterwards. If the resource cannot be decoded to a bitmap, the exception is caught and null
	 * is returned.
	 */
	public Bitmap getCircleBitmap(int resId)
	{
		Bitmap output=null; 
				try
				{
		     Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),resId);
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
				}
				catch (Exception e) {
					
					e.printStackTrace();
				}
				return output;
	}
	
	
	/**
	 * Mirror of rotateClockWise: rotates from -180 to 0 degrees, then settles on the up-arrow
	 * drawable.
	 */
	private void rotateAntiClockWise(final ViewHolder holder) {
		// rotate image anti clockwise
		final float centerX = 0.5f;
		final float centerY = 0.5f;
		final long duration = 300;
		RotateAnimation rotation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				centerX, Animation.RELATIVE_TO_SELF, centerY);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(duration);
		holder.imgVArrow.startAnimation(rotation);
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {

				holder.imgVArrow.setImageResource(R.drawable.uparrow);
				holder.imgVArrow.clearAnimation();
			}

		});

	}

	private void expand() {

	}

	private void compress() {

	}

	/**
	 * Flips the row in 3D about the front panel's centre over 500 ms, keeping the end state.
	 * DisplayNextView receives both panels and isFirstImage; the flag picks which panel carries
	 * the animation.
	 */
	private void applyRotation(float start, float end, ViewHolder holder) {
		// Find the center of image
		final float centerX = holder.rltFront.getWidth() / 2.0f;
		final float centerY = holder.rltFront.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isFirstImage, holder.rltFront,
				holder.rltBack));
		if (isFirstImage) {
			holder.rltFront.startAnimation(rotation);
		} else {
			holder.rltBack.startAnimation(rotation);
		}

	}

	/**
	 * Caches the row's child views together with the device and position last bound. It is the tag
	 * of the row and of several controls, which is how click handlers find their device.
	 */
	static class ViewHolder {

		ImageView imgDeviceIcon;
		TextView txtDeviceName;
		LinearLayout llDeviceIcon;
		TextView txtDeviceMaster;
		ToggleButton toggleBtn;
		ImageView imgVArrow;
		ImageView imgVScheduler;
		TextView textViewOffOn;
		ImageView imgVMotionSensor;
		Device device;
		int position;
		RelativeLayout rltBack;
		RelativeLayout rltFront;
		LinearLayout rltToolbar;
		TextView textViewCumulativeOn;
		TextView textViewDateTime;
		TextView textViewEnergyConsumption;
		TextView textViewLastOn;
		TextView textViewOnFor;
		TextView textViewKeepYourSaving;
		TextView textViewAvgDailyUsage;
		TextView textViewCostPerUnit;
		EditText editTextDevicePower;
		TextView textViewSave;
		TextView textViewMTDAvgOnDaily;
		LinearLayout lltLoading;
		LinearLayout llKYSOn;
		TextView textViewEmail;
		TextView textViewCumulativeCost;
		TextView textViewCumulativeSavings;
		ProgressBar pbActionPending;
		TextView dormantbg;

	}

	/**
	 * ToggleButton flips its checked state before onClick runs. The listener sets hitToServer to
	 * false so the monitor listener posts a client log. It then resets the toggle to the stored
	 * status, so the switch moves only once the response updates the device. Offline, it shows an
	 * alert and redraws the list to undo the flip.
	 */
	private class OnOffToggleClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View buttonView) {

			final ViewHolder holder = (ViewHolder) buttonView.getTag();
			if (BaseActivity.checkNetworkStatus(context)) {
				holder.toggleBtn.isChecked();
				hitToServer = false;
				new CustomAsyncTaskNoProgressDialogue(
						new DeviceMonitorServerConnectionListner(holder, list
								.get(holder.position)), context, "Please wait...", true)
						.execute(new String[] { "" });

				if (holder.device.isDeviceControlStatus()) {
					holder.toggleBtn.setChecked(true);
				} else {
					holder.toggleBtn.setChecked(false);
				}

				String stringTimeStamp = BaseActivity.getTimeStamp();
				Logger.i(TAG,
						"**--TIMESTAMP : Step 1: TOGGLE CLICKLISTENER--> "
								+ Long.valueOf(stringTimeStamp));
				// getTimeStamp is parsed as epoch milliseconds and formatted with a 12-hour clock
				// (hh) for the action log.
				String sDate = DateFormat.format("dd-MM-yyyy hh:mm:ss",
						Long.valueOf(stringTimeStamp).longValue()).toString();
				BaseActivity
						.appendLog("Toggle click " + sDate + "-"
								+ Long.valueOf(stringTimeStamp), true);

			} else {
				BaseActivity.showNewCustomAlertDialog(context, context
						.getResources().getString(R.string.alert), context
						.getResources().getString(R.string.checkNetworkStatus));
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Posts the edited power settings for one device. On success, the device is stored in
	 * SmartPlugDB, and the monitor panel is reloaded in every case.
	 */
	class UpdateDeviceServerConnectionListner implements ServerConnectionListener {

		private UpdateDeviceParser updateDeviceParser;
		private boolean isUpdated = false;
		private Device device;
		private ViewHolder holder;

		UpdateDeviceServerConnectionListner(ViewHolder holder,
				Device device) {
			this.holder = holder;
			this.device = device;

		}

		@SuppressLint("LongLogTag")
		@Override
		public String doInBackground() {
			updateDeviceParser = new UpdateDeviceParser(context,
					ServerConstant.URL_DEVICE_UPDATE, device);
			// Set before getDataPost, so the parser sends the request with its savings flag on.
			updateDeviceParser.isKYS = true;
			isUpdated = updateDeviceParser.getDataPost();

			return null;
		}

		@Override
		public void onPostExecute() {

			// When the subscription has expired, a dialog shows the server message. Its positive
			// callback reloads devices from the DB and resets the savings form; its negative
			// callback opens PaymentGateway with the parser's payment URL.
			if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(updateDeviceParser
					.getResponseCode()) == 0) {
				BaseActivity.showCustomAlertDialogOptions(context, context
						.getResources().getString(R.string.subscription),
						updateDeviceParser.getResponseMsg(), "CANCEL",
						"PAY NOW", new BaseActivity.AlertDialogClickListener() {

							@Override
							public void onPositiveClick() {

								BaseActivity.cancel();

								smartPlugDB = new SmartPlugDB(context);
								updateAdapter(smartPlugDB.getDeviceList());
								holder.lltLoading.setVisibility(View.GONE);
								holder.rltFront.setVisibility(View.VISIBLE);
								holder.textViewAvgDailyUsage.setText("");
								holder.textViewCostPerUnit.setText("");
								holder.editTextDevicePower.setText("");
								holder.rltBack.setVisibility(View.GONE);
								holder.textViewEmail.setVisibility(View.GONE);
								holder.textViewKeepYourSaving.setVisibility(View.VISIBLE);

							}

							@Override
							public void onNegativeClick() {

								BaseActivity.cancel();

								String paymntUrl = updateDeviceParser
										.getPaymentUrl();
								Intent payment = new Intent(context,
										PaymentGateway.class);
								payment.putExtra(context
										.getString(R.string.paymentUrl), paymntUrl);
								context.startActivity(payment);
							}
						});

			}
			if (isUpdated) {
				updateInfoDB(device);
			}

			// Runs even after the expiry dialog is shown: the back panel is hidden and monitor
			// data is requested again, which also sets hitToServer to true.
			holder.rltBack.setVisibility(View.GONE);
			showDeviceDetail(holder);
		}
	}

	/**
	 * Asks the server to email the monitor report for one device and reports the outcome as a
	 * toast or a subscription dialog.
	 */
	class MonitorMailServerConnectionListner implements ServerConnectionListener {

		private MonitorMailParser monitorMailParser;
		private boolean ifSent = false;
		private Device device;

		MonitorMailServerConnectionListner(Device device) {
			this.device = device;
		}

		@Override
		public String doInBackground() {
			Logger.i(TAG, "Sending Email..");
			Logger.i("TAG", "****TEST999***");
			monitorMailParser = new MonitorMailParser(context,
					ServerConstant.URL_MONITOR_MAIL, device);
			ifSent = monitorMailParser.getDataPost();
			return null;
		}

		@Override
		public void onPostExecute() {
			// Connectivity is checked again on completion; if it dropped, only the network alert
			// is shown, whatever the response.
			if (BaseActivity.checkNetworkStatus(context)) {

				// Response codes are matched with compareTo equal to zero. Expired comes first,
				// then mail sent; any other code counts as not sent.
				if (ServerConstant.ResponseCodes
						.DEVICE_EXPIRED.compareTo(monitorMailParser
								.getResponseCode()) == 0) {
					BaseActivity.showCustomAlertDialogOptions(context, context
							.getResources().getString(R.string.subscription),
							monitorMailParser.getResponseMsg(), "CANCEL",
							"PAY NOW", new BaseActivity.AlertDialogClickListener() {

								@Override
								public void onPositiveClick() {

									BaseActivity.cancel();

									smartPlugDB = new SmartPlugDB(context);
									updateAdapter(smartPlugDB
											.getDeviceList());
								}

								@Override
								public void onNegativeClick() {

									BaseActivity.cancel();

									String paymntUrl = monitorMailParser
											.getPaymentUrl();
									Intent payment = new Intent(context,
											PaymentGateway.class);
									payment.putExtra(
											context.getString(R.string.paymentUrl),
											paymntUrl);
									context.startActivity(payment);
								}
							});

				} else if (ServerConstant.ResponseCodes.MAIL_SENT.compareTo(monitorMailParser
						.getResponseCode()) == 0) {
					Logger.i(TAG, "Mail Sent");
					Toast.makeText(context,
							context.getString(R.string.msg_mail_sent),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							context.getString(R.string.msg_mail_not_sent),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				BaseActivity.showNewCustomAlertDialog(
						context,
						context.getString(R.string.beconnected),
						context.getString(R.string.checkNetworkStatus));
			}
		}
	}

	/**
	 * Serves both row requests: a monitor-statistics fetch when its captured flag is true, and a
	 * client-log post for an on/off toggle when it is false.
	 */
	class DeviceMonitorServerConnectionListner implements ServerConnectionListener {

		private DeviceMonitorParser deviceMonitorParser;
		private ClientLogParser clientLogParser;
		private ViewHolder holder;
		private Device device;
		// The adapter's flag as it was when this request started; another row may change it.
		private final boolean hitToServer = DeviceListAdapter.this.hitToServer;

		public DeviceMonitorServerConnectionListner(ViewHolder holder,
				Device device) {
			this.holder = holder;
			this.device = device;
			Logger.e("", "");
		}

		@SuppressLint("LongLogTag")
		@Override
		public String doInBackground() {
			// Any exception is printed and swallowed, leaving the parser without a response for
			// onPostExecute to read.
			try {
				if (hitToServer) {
					Logger.i("ServerConnectionListener", ":in2 SCL bakgrnd");
					Logger.i("TAG", "****TEST666***");

					deviceMonitorParser = new DeviceMonitorParser(context,
							ServerConstant.URL_DEVICE_MONITOR, device);

					deviceMonitorParser.getDataPost();

				} else if (!hitToServer) {
					Logger.i("TAG", "**DB DATA 222---> "+ device.isDeviceControlStatus());

					clientLogParser = new ClientLogParser(context,
							ServerConstant.URL_CLIENT_LOG,
							device);
					clientLogParser.getDataPost();

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute() {

			// clientLogParser is non-null only on the toggle path. If the server reports a login
			// from another device, the user is logged out and Splash is started on a cleared task.
			if (clientLogParser != null
					&& ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
							.compareTo(clientLogParser.getResponceCode()) == 0) {
				BaseActivity.doLogout((Activity) context);

				Intent intent = new Intent(context, Splash.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			} else if (hitToServer) {
				holder.lltLoading.setVisibility(View.GONE);
				holder.rltFront.setVisibility(View.VISIBLE);
				DeviceMonitor deviceMonitorInstance = device.getDeviceMonitor();
				String lastActionTime = deviceMonitorInstance.getLastAction();
				if (lastActionTime != null && lastActionTime.length() > 0) {

				}

				lastActionTime = deviceMonitorInstance.getLastActionTime();

				if (lastActionTime != null && lastActionTime.length() > 0) {
					holder.textViewDateTime.setText(lastActionTime);
				}

				// "ON" (any case) labels the duration as currently on; any other action uses the
				// last-on wording.
				if (deviceMonitorInstance.getLastAction().equalsIgnoreCase(
						"ON")) {
					holder.textViewOnFor.setText(context
							.getString(R.string.currentlyOnFor));
				} else {
					holder.textViewOnFor.setText(context
							.getString(R.string.lastOnFor));
				}

				if (deviceMonitorInstance.getLastOnFor() != null && deviceMonitorInstance.getLastOnFor().length() > 0) {
					holder.textViewLastOn.setText(deviceMonitorInstance.getLastOnFor());
				}

				if (deviceMonitorInstance.getEnergyConsumption() != null
						&& deviceMonitorInstance.getEnergyConsumption().length() > 0) {
					holder.textViewEnergyConsumption
							.setText(deviceMonitorInstance
									.getEnergyConsumption());
				}

				if (deviceMonitorInstance.getMTDCumulativeOn() != null
						&& deviceMonitorInstance.getMTDCumulativeOn().length() > 0) {
					holder.textViewCumulativeOn
							.setText(deviceMonitorParser
									.getDeviceMonitorInstance()
									.getMTDCumulativeOn());
				}

				if (deviceMonitorInstance.getMTDAvgOnDaily() != null && deviceMonitorInstance.getMTDAvgOnDaily().length() > 0) {
					holder.textViewMTDAvgOnDaily.setText(deviceMonitorInstance.getMTDAvgOnDaily());
				}

				if (deviceMonitorInstance.getMTDCumulativeCost() != null
						&& deviceMonitorInstance.getMTDCumulativeCost().length() > 0) {
					holder.textViewCumulativeCost
							.setText(deviceMonitorInstance
									.getMTDCumulativeCost());
				}

				if (deviceMonitorInstance.getMTDCumulativeSavings() != null
						&& deviceMonitorInstance.getMTDCumulativeSavings()
								.length() > 0) {
					holder.textViewCumulativeSavings
							.setText(deviceMonitorInstance
									.getMTDCumulativeSavings());
				}

				// update Keep yours savings
				if (device.isDeviceIsMaster()) {
					// A master device with an average usage set has already saved its savings
					// settings, so it gets the email button instead of the setup link; child
					// devices get neither.
					if (device.getDeviceAvgUsage() != null && device.getDeviceAvgUsage().length() > 0) {
						holder.textViewKeepYourSaving.setVisibility(View.GONE);
						holder.textViewEmail.setVisibility(View.VISIBLE);
					} else {
						holder.textViewKeepYourSaving.setVisibility(View.VISIBLE);
						holder.textViewEmail.setVisibility(View.GONE);
					}
				} else {
					holder.textViewKeepYourSaving.setVisibility(View.GONE);
					holder.textViewEmail.setVisibility(View.GONE);
				}

			} else if (!hitToServer) {
				Logger.i(TAG, "ON POST FOR CLIENT LOG");
				// If the network dropped before the response arrived, the device is marked locally
				// through updateDBWhenNoNetworkAvailable and the list is reloaded from the
				// database.
				if (!BaseActivity.checkNetworkStatus(context)) {
					Logger.i(TAG,	"** DEVICE ACTION BEFORE UPDATING DB OFFLINE ---> "+ holder.device.isActionPending()+ " DEvice ID ===> "+ holder.device.getDeviceID());

					((BaseActivity) context).updateDBWhenNoNetworkAvailable(holder.device.getDeviceID());

					Logger.i(TAG,"** DEVICE ACTION AFTER UPDATING DB OFFLINE ---> "+ holder.device.isActionPending()+ " DEvice ID ===> "+ holder.device.getDeviceID());

					smartPlugDB = new SmartPlugDB(context);
					updateAdapter(smartPlugDB.getDeviceList());
				}
				else {
					if (ServerConstant.ResponseCodes.CLIENT_LOG
							.compareTo(clientLogParser.getResponceCode()) == 0) {

						// On an accepted client log, the row shows the pending spinner and the
						// device is marked action-pending. Its control status is set to the
						// opposite of the parser's device value: a reported on (true) is stored as
						// off (false). The result is then written to SmartPlugDB.
						device = clientLogParser.getDeviceClient();
						Logger.i(TAG,"--DEVICE VALUE AFTER CLIENT LOG-->"+ device.isActionPending()+ " -- " + device.getDeviceID());
						Logger.i(TAG, "**DB Updated---> " + device);

						String toTimeStamp = BaseActivity.getTimeStamp();
						Logger.i("TAG",	"**--TIMESTAMP : Step 3:  REsponse of Client Log API received--> "+ toTimeStamp);
						BaseActivity.appendLog("CLIENTLog response "+ toTimeStamp, false);

						holder.toggleBtn.setVisibility(View.GONE);
						holder.pbActionPending.setVisibility(View.VISIBLE);

						holder.device.setActionPending(true);
						boolean isDeviceOnOffStatus = device.isDeviceControlStatus();
						Logger.i(TAG,"**DB' DATA BEFORE MANUAL CHANGE----> "+ isDeviceOnOffStatus);
						isDeviceOnOffStatus = isDeviceOnOffStatus == true ? false : true;
						holder.device.setDeviceControlStatus(isDeviceOnOffStatus);
						updateInfoDB(holder.device);


						Logger.i(TAG, "**DB' DATA 111----> "+ list.get(holder.position).isDeviceControlStatus());
						// updateInfoDB has already called notifyDataSetChanged, so the list is
						// redrawn twice here.
						notifyDataSetChanged();

						Toast.makeText(
								context,
								context.getString(R.string.textToastActionInitiated),
								Toast.LENGTH_LONG).show();
					} else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(clientLogParser.getResponceCode()) == 0) {
						BaseActivity.showCustomAlertDialogOptions(
								context,
								context.getResources().getString(R.string.subscription),
								clientLogParser.getResponceMsg(),
								"CANCEL", "PAY NOW",
								new BaseActivity.AlertDialogClickListener() {

									@Override
									public void onPositiveClick() {
										BaseActivity.cancel();

										smartPlugDB = new SmartPlugDB(
												context);
										updateAdapter(smartPlugDB
												.getDeviceList());

									}

									@Override
									public void onNegativeClick() {
										BaseActivity.cancel();

										String paymntUrl = clientLogParser
												.getPaymntGatwyUrl();
										Intent payment = new Intent(context,
												PaymentGateway.class);
										payment.putExtra(context
												.getString(R.string.paymentUrl),
												paymntUrl);
										context.startActivity(payment);
									}
								});

					} else if (ServerConstant.ResponseCodes.CLIENT_LOG_ANOTHER_PROCESS_RUNNING
							.compareTo(clientLogParser.getResponceCode()) == 0) {
						// if other action is in progress
						BaseActivity.showNewCustomAlertDialog(
								context,
								context.getString(R.string.beconnected),
								clientLogParser.getResponceMsg());
					} else {
						// Any other response shows the server message, applies the same local
						// offline update as a lost connection, and reloads the list from the
						// database.
						BaseActivity.showNewCustomAlertDialog(
								context,
								context.getString(R.string.beconnected),
								clientLogParser.getResponceMsg());

						Logger.i(TAG,"** DEVICE ACTION BEFORE UPDATING DB OFFLINE ---> "	+ holder.device.isActionPending()+ " DEvice ID ===> "+ holder.device.getDeviceID());

						((BaseActivity) context).updateDBWhenNoNetworkAvailable(holder.device.getDeviceID());

						Logger.i(TAG,"** DEVICE ACTION AFTER UPDATING DB OFFLINE ---> "+ holder.device.isActionPending()+ " DEvice ID ===> "+ holder.device.getDeviceID());
						smartPlugDB = new SmartPlugDB(context);
						updateAdapter(smartPlugDB.getDeviceList());
					}

				}

			}
		}
	}


	/**
	 * Returns true at the first zero-length value. A value of spaces counts as filled, no
	 * arguments give false, and a null value throws.
	 */
	private boolean isEmptyFields(String... fields) {
		boolean ifEmpty = false;

		for (String val : fields) {
			if (val.length() == 0) {
				ifEmpty = true;
				break;
			}
		}

		return ifEmpty;
	}

	/**
	 * Opens a new SmartPlugDB for each call and logs whether updateDevice changed any row. It then
	 * redraws the list from the in-memory devices whether or not the write succeeded.
	 */
	private void updateInfoDB(Device deviceClient) {

		SmartPlugDB smartplug = new SmartPlugDB(context);
		  long rowsUpdated= smartplug.updateDevice(deviceClient);
			  if (rowsUpdated > 0) { Logger.i(TAG, " rows updated = " + rowsUpdated); }
			  else { Logger.e(TAG, "no row updated"); }
		notifyDataSetChanged();

	}

}
