/*
 * Shows and edits a device's power rating, daily average usage and cost per unit, and sends the
 * edited values to the server. Two Device objects arrive as intent extras: device supplies the
 * values shown on screen, and newDevice is filled from the labels and uploaded. Only a master
 * device gets click handlers; other devices have their rows greyed out. Opening any editor reveals
 * Save, which copies the labels into newDevice, checks that none is left at the placeholder, and
 * posts it on a background task. On success the same values are copied into device, stored in the
 * local database, and a confirmation dialog closes the screen.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.UpdateDeviceParser;
import in.bets.smartplug.utility.Logger;

public class PowerSettingsActivity extends Activity implements OnClickListener {
	private static final String TAG = "PowerSettingsActivity";

	/**
	 * Intent extra key for the device whose values are shown and, after a successful save, updated
	 * and stored locally.
	 */
	public static final String POWERDEVICE = "device" ;
	/**
	 * Intent extra key for the device that receives the edited values and is posted to the server.
	 */
	public static final String POWERNEWDEVICE = "newdevice" ;
	/**
	 * Set in the background step and read in onPostExecute, so the two callbacks share the server
	 * response through this field.
	 */
	private UpdateDeviceParser updateDeviceParser;

	private TextView  txtSave, textViewDisableFields;
	private TextView txtHeaderTitle;

	private RelativeLayout rlPower, rlDailyAvgUsage,rlCostPerUnit, rlCurrency;

	private TextView txtPower, txtDailyAvgUsage, txtCostPerUnit, txtCurrency;

	private Device device;
	private Device newDevice;

	private String power, dailyAvgUsage, costPerUnit, currency;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}
		setContentView(R.layout.activity_power_settings);

		// Both extras must be present: initComponents dereferences device immediately and
		// setDeviceData writes into newDevice.
		device =(Device) getIntent().getSerializableExtra(POWERDEVICE);
		newDevice =(Device) getIntent().getSerializableExtra(POWERNEWDEVICE);

		initComponents();
	}

	private void initComponents() {
		txtPower																													= (TextView) findViewById(R.id.txtPower);
		txtDailyAvgUsage																											= (TextView) findViewById(R.id.txtDailyAvgUsage);
		txtCurrency 																												= (TextView) findViewById(R.id.txtCurrency);
		txtCostPerUnit																											= (TextView) findViewById(R.id.txtCostPerUnit);

		txtSave																											= (TextView) findViewById(R.id.txtSave);
		txtSave.setVisibility(View.GONE);
		txtSave.setOnClickListener(this);

		txtHeaderTitle =(TextView)findViewById(R.id.txtHeader);
		txtHeaderTitle.setText(getString(R.string.knowyoursavings));


		rlPower 																									= (RelativeLayout) findViewById(R.id.rlPower);
		rlCostPerUnit 																						    = (RelativeLayout) findViewById(R.id.rlCostPerUnit);
		rlDailyAvgUsage 																					= (RelativeLayout) findViewById(R.id.rlDailyAvgUsage);


		// Only a master device gets editable rows; without these listeners onClick never opens an
		// editor, so Save stays hidden.
		if(device.isDeviceIsMaster()==true){
			rlPower.setOnClickListener(this);
			rlDailyAvgUsage.setOnClickListener(this);
			rlCostPerUnit.setOnClickListener(this);
		}
		else{
			disableFields(rlPower, rlDailyAvgUsage,rlCostPerUnit);
			txtSave.setVisibility(View.GONE);
		}

		power= device.getDeviceWATT();
		dailyAvgUsage= device.getDeviceAvgUsage();
		costPerUnit= device.getDeviceCostPerUnit();

		// The getters must return non-null strings; an empty value leaves the layout's default
		// text in place.
		if(power.length()>0) {
			txtPower.setText(power);
		}
		if(dailyAvgUsage.length()>0){
			txtDailyAvgUsage.setText(dailyAvgUsage);
		}
		if(costPerUnit.length()>0){
			txtCostPerUnit.setText(costPerUnit);
		}
	}
	/**
	 * Walks each group recursively and greys every text-bearing child. ToggleButton is checked
	 * first because it is itself a Button and TextView, so it is disabled and the disabled-fields
	 * label is shown instead of only being greyed.
	 */
	private void disableFields(ViewGroup... viewGroups) {
		for(ViewGroup vg: viewGroups) {
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ToggleButton) {
					v.setEnabled(false);
					textViewDisableFields.setVisibility(View.VISIBLE);
				} else if (v instanceof TextView||v instanceof EditText || v instanceof Button) {
					((TextView)v).setTextColor(getResources().getColor(R.color.hint_color_light_grey));
				} else if (v instanceof ViewGroup)
					disableFields((ViewGroup)v);
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Each editor also makes Save visible when it is opened, even if the user then cancels
			// without changing anything.
			if(v==rlDailyAvgUsage){
				new Picker(this).showAverageDailyUsage(txtDailyAvgUsage);
				txtSave.setVisibility(View.VISIBLE);
			}
			else if(v==rlCostPerUnit){
				new Picker(this).showCostPerUnit(txtCostPerUnit);
				txtSave.setVisibility(View.VISIBLE);
			}
			else if(v==rlPower){
				customEditPowerDialog(txtPower);
				txtSave.setVisibility(View.VISIBLE);
			}
			else if(v==txtSave){
				Logger.i(TAG, "** SAVE **");
				if (BaseActivity.checkNetworkStatus(this)) {
					// newDevice is filled before validation, so it already holds the label text
					// even when the mandatory-fields toast is shown.
					setDeviceData();

					// A field counts as missing when removing the placeholder string leaves
					// nothing. For example, a label still showing only the placeholder becomes ""
					// and blocks the upload.
					if(txtCostPerUnit.getText().toString().replace(getResources().getString(R.string.power_settings_default),"").isEmpty()||txtDailyAvgUsage.getText().toString().replace(getResources().getString(R.string.power_settings_default),"").isEmpty()||
							txtPower.getText().toString().replace(getResources().getString(R.string.power_settings_default),"").isEmpty()){
						Toast.makeText(this,getString(R.string.dialogMandatoryFields),Toast.LENGTH_SHORT).show();
					}
					else {

					// The listener's doInBackground runs off the UI thread and onPostExecute back
					// on it; the please-wait string is the progress text.
					new CustomAsyncTask(new ServerConnectionListener() {

						@Override
						public String doInBackground() {
							updateDeviceParser = new UpdateDeviceParser(PowerSettingsActivity.this, ServerConstant.URL_DEVICE_UPDATE, newDevice);
							updateDeviceParser.getDataPost();
							return null;
						}

						@Override
						public void onPostExecute() {
							// Guards the case where no parser was created in the background step;
							// then nothing is shown.
							if (updateDeviceParser != null) {
								// Response codes are boxed with Long.valueOf so compareTo can test
								// them against the Long constants. Zero means equal.
								if(ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(Long.valueOf(updateDeviceParser.getResponseCode())) == 0){
									BaseActivity.doLogout(PowerSettingsActivity.this);
									Intent intent = new Intent(PowerSettingsActivity.this, Splash.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// NEW_TASK together with CLEAR_TASK replaces the whole task,
									// so after logout the user cannot go back to this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									Toast.makeText(PowerSettingsActivity.this, getResources().getString(R.string.force_logout), Toast.LENGTH_SHORT).show();
								}else
								if(ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(Long.valueOf(updateDeviceParser.getResponseCode())) == 0){
									// The positive callback only closes the alert; the negative
									// one also opens the payment screen with the parser's payment
									// URL.
									BaseActivity.showCustomAlertDialogOptions(PowerSettingsActivity.this,getResources().getString(R.string.subscription),updateDeviceParser.getResponseMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
										@Override
										public void onPositiveClick() {
											BaseActivity.cancel();
										}
										@Override
										public void onNegativeClick() {
											BaseActivity.cancel();
											String paymntUrl = updateDeviceParser.getPaymentUrl();
											Intent payment = new Intent(PowerSettingsActivity.this,PaymentGateway.class);
											payment.putExtra(getString(R.string.paymentUrl), paymntUrl);
											startActivity(payment);
										}
									});
								}else
								if (updateDeviceParser.getResponseCode() == ServerConstant.ResponseCodes.DEVICE_UPDATED) {
									// Copies the uploaded values into device only after the server
									// confirms, so the local record matches what was accepted.
									device.setDeviceName(newDevice.getDeviceName());
									device.setDeviceConnectionType(newDevice.getDeviceConnectionType());
									device.setDeviceAvgUsage(newDevice.getDeviceAvgUsage());
									device.setDeviceWATT(newDevice.getDeviceWATT());
									device.setDeviceCostPerUnit(newDevice.getDeviceCostPerUnit());
									device.setDeviceCurrency(newDevice.getDeviceCurrency());

									updateInfoDB(device);

									final Dialog dialog = new Dialog(PowerSettingsActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
									dialog.setContentView(R.layout.alert);
									// The dialog cannot be dismissed by back or outside touch; its
									// OK button dismisses it and finishes the activity.
									dialog.setCancelable(false);
									dialog.setTitle(getString(R.string.beconnected));
									TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
									newAlertMessage.setText(getString(R.string.devicepowerchanged));
									Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
									dialog.show();
									alertOk.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
											finish();
										}
									});
								}
							}
						}
					}, this, getResources().getString(R.string.pleaseWait)).execute("");
				}
				}
				else {
					Toast.makeText(this, getString(R.string.checkNetworkStatus), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// Any exception raised while handling a click is caught and only printed, so a failure
			// leaves the screen open.
			e.printStackTrace();
		}
	}

	/**
	 * Copies the three labels as displayed into newDevice; currency and name are left as they came
	 * in the extra.
	 */
	private void setDeviceData() {
		newDevice.setDeviceCostPerUnit(txtCostPerUnit.getText().toString());
		newDevice.setDeviceAvgUsage(txtDailyAvgUsage.getText().toString());
		newDevice.setDeviceWATT(txtPower.getText().toString());
	}

	private void customEditPowerDialog(final TextView txtView) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialogedittextbutton);
		dialog.setCancelable(false);

		TextView titledialog = (TextView) dialog.findViewById(R.id.dialogtitle);
		titledialog.setText(getString(R.string.devicepower));
		TextView titleMessage = (TextView) dialog.findViewById(R.id.dialogmessage);
		titleMessage.setText(getString(R.string.power_text));
		final EditText edtPower = (EditText) dialog.findViewById(R.id.editText);
		edtPower.setHint("Power (Watts)");
		// The length filter and number input type allow at most four digits, so the largest power
		// that can be entered is 9999 watts.
		int maxLength = 4;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		edtPower.setFilters(FilterArray);
		edtPower.setInputType(     InputType.TYPE_CLASS_NUMBER);
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "ok button");
				String text = edtPower.getText().toString();
				// Empty input leaves the previous label value unchanged; the dialog closes either
				// way.
				if(!text.equalsIgnoreCase("")){
					txtView.setText(text);
				}
				dialog.dismiss();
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
	 * Writes the updated device through SmartPlugDB. The row count is only logged, so a failed
	 * update is reported in the log but not to the user.
	 */
	private void updateInfoDB(Device device){
		SmartPlugDB smartplug =new SmartPlugDB(this);
		long rowsUpdated =smartplug.updateDevice(device);
		if (rowsUpdated>0){
			Logger.i(TAG, " rows updated = "+rowsUpdated);
		}else {
			Logger.e(TAG, "no row updated");
		}
	}

	@Override
	protected void onStop() {
		// Logs the device's current state each time the screen stops, including the values copied
		// in after a successful save.
		Logger.i(TAG,device.toString());
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calling overridePendingTransition right after the back navigation applies the custom
		// exit animation to it.
		overridePendingTransition(R.anim.anim_enter_b,R.anim.anim_exit_b);
		finish();
	}
}
