/*
 * Lets the user switch a plug's motion sensor on or off and choose up to two emergency contact
 * numbers, each with a country code, that are sent to the server with the new state. Turning the
 * toggle on opens a contact dialog, and Proceed starts the server request. Turning it off starts
 * the request at once. The shared serverConnectionListener builds the request in doInBackground
 * and handles the response code in onPostExecute. When a change has to be undone in code, the
 * toggleChangedValidator flag is lowered first so the toggle listener skips that one change
 * instead of starting another request. The numbers and country codes live in activity fields
 * shared by the dialog, the contact pickers in onActivityResult and the on-screen number list.
 */
package in.bets.smartplug.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.MotionSensorParser;
import in.bets.smartplug.utility.Logger;
import in.bets.smartplug.utility.SendSMS;

/**
 * Needs a "deviceID" string extra. onCreate reads it without a null check, so starting this screen
 * without extras fails.
 */
public class ActivityMotionSensor extends Activity {

	private TextView txtTitle,textViewContactsBlock;
	/**
	 * Emergency numbers as typed or picked, without country code. Cancel and failed responses set
	 * them to null.
	 */
	private String no1, no2;
	/**
	 * While true, every toggle change is acted on. A handler lowers it just before a programmatic
	 * setChecked, and the toggle listener then skips that one change and raises it again.
	 */
	private boolean toggleChangedValidator = true;
	private String deviceID;
	private Device device;
	private TextView txtNo1, txtNo2;
	private RelativeLayout rLHelpSlider;
	private ImageView iVCloseHelpSlider;
	private ToggleButton tglOnOff;
	/**
	 * After onCreate these hold a leading "+" (for example "+91"). The Proceed handler strips the
	 * "+" again before writing them to the device.
	 */
	private String cc1, cc2;
	private TextView textViewShowSetupMotionSensor,textViewCloseSetupMotionSensor;

	// Request Codes
	protected static final int PICK_CONTACT1 = 1001;
	protected static final int PICK_CONTACT2 = 1002;

	/**
	 * Request codes for ListOfCountries, one per contact row. onActivityResult uses them to decide
	 * which country code label and number field to update.
	 */
	protected static final int EMERGENCY_CC1 = 1003;
	protected static final int EMERGENCY_CC2 = 1004;

	SmartPlugDB smartPlugDB;
	private Dialog dialog;
	private SharedPrefDB pref;
	private TextView txtEmergencyCC1, txtEmergencyCC2;
	ImageButton imageButtonPhonebook1, imageButtonPhonebook2;
	private EditText editTextEmergencyContact1, editTextEmergencyContact2;
	private TextView txtViewProceed, textViewCancel;
	// Set server connection listeners
	public ServerConnectionListener serverConnectionListener = new ServerConnectionListener() {
		// Set in doInBackground and read in onPostExecute, so a response can only be handled after
		// a request has been built here.
		MotionSensorParser parser;

		@Override
		public void onPostExecute() {

			// Exactly one branch below runs for each code. Both branches that undo the change, and
			// the expired-subscription branch, reset the numbers and hide the contact list.
			long responseCode = parser.getResponceCode();

			// This constant is compared with compareTo rather than ==, so it is an object type and
			// not a primitive.
			if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
					.compareTo(responseCode) == 0) {

				BaseActivity.doLogout(ActivityMotionSensor.this);

				Intent intent = new Intent(ActivityMotionSensor.this,
						Splash.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				Toast.makeText(ActivityMotionSensor.this,
						getResources().getString(R.string.force_logout),
						Toast.LENGTH_LONG).show();

			} else if (responseCode == ServerConstant.ResponseCodes.DEVICE_EXPIRED) {

				// Whichever button is pressed, the toggle is turned off silently and the numbers
				// are cleared. Only the negative callback also opens PaymentGateway with the URL
				// the parser returned.
				BaseActivity.showCustomAlertDialogOptions(ActivityMotionSensor.this,
						getResources().getString(R.string.subscription),
						parser.getResponceMsg(), "CANCEL", "PAY NOW",
						new BaseActivity.AlertDialogClickListener() {

							@Override
							public void onPositiveClick() {

								BaseActivity.cancel();
								toggleChangedValidator = false;
								tglOnOff.setChecked(false);
								no2 = null;
								no1 = null;

								toggleContactsBlockVisibility(View.GONE);
							}

							@Override
							public void onNegativeClick() {

								BaseActivity.cancel();
								toggleChangedValidator = false;
								tglOnOff.setChecked(false);
								no2 = null;
								no1 = null;

								toggleContactsBlockVisibility(View.GONE);
								// Passed to PaymentGateway under the key taken from the paymentUrl
								// string resource.
								String urlPayGway = parser.getPaymentGatewayUrl();
								Intent browserIntent = new Intent(
										ActivityMotionSensor.this,
										PaymentGateway.class);
								browserIntent.putExtra(
										ActivityMotionSensor.this
												.getString(R.string.paymentUrl),
										urlPayGway);
								startActivity(browserIntent);
							}
						});

			} // Motion sensor change accepted and pending on the device
			else if (responseCode == ServerConstant.ResponseCodes.DEVICE_MOTION_SENSOR_CHANGE_PROGRESS){
				
				// The server has accepted the change and the plug still has to apply it. Both
				// branches mark the device as pending and save it, and only activation shows the
				// contact list again. This class's showNewCustomAlertDialog is used here, so
				// pressing OK also closes the activity.
				if(tglOnOff.isChecked()){
					
					toggleContactsBlockVisibility(View.VISIBLE);
					
					showNewCustomAlertDialog(ActivityMotionSensor.this,
							getString(R.string.beconnected), 
							getString(R.string.msg_sensor_activate));
					
					Logger.i("Motion Sensor pending state", "true");
					device.setMotionSensorStatePending(true);
					smartPlugDB.updateDevice(device);
					
				}
				else{
					
					showNewCustomAlertDialog(ActivityMotionSensor.this,
							getString(R.string.beconnected), 
							getString(R.string.msg_sensor_deactivate));
					
					
					device.setMotionSensorStatePending(true);
					smartPlugDB.updateDevice(device);
					Logger.i("Motion Sensor pending state", "true");
				}
				// Set on the in-memory device only after updateDevice has run, so this call does
				// not pass it to the database.
				device.setActionPending(true);
			
			} else {
				// Any other code counts as a rejection. The server's message is shown and the
				// toggle is put back to off.
				BaseActivity.showNewCustomAlertDialog(ActivityMotionSensor.this,
						getString(R.string.beconnected), parser.getResponceMsg());

				// Lowering the flag makes the following setChecked(false) a silent revert; the
				// listener consumes it and restores the flag. An unchecked toggle fires no change,
				// so the flag stays raised.
				toggleChangedValidator = !tglOnOff.isChecked();
				tglOnOff.setChecked(false);

				no2 = null;
				no1 = null;

				toggleContactsBlockVisibility(View.GONE);
			}
		}

		// Builds an SMS command: "MEN " plus the user ID when the toggle is on, "MDA " plus the
		// user ID when it is off. For example, user ID 42 with the toggle on gives "MEN 42".
		private void sendSMSMotionSensorOnOff() {

			SendSMS sms = new SendSMS();
			String action = "";

			if (tglOnOff.isChecked()) {
				action = "MEN ";

			} else {
				action = "MDA ";
			}

			String command = action + pref.getUserID();

			sms.sendSMS(ActivityMotionSensor.this, device, command);
			Logger.i("Motion Sensor: ", command);
		}

		@Override
		public String doInBackground() {

			// The requested state is sent as the text "true" or "false", read from the toggle when
			// this runs. In the off path the toggle has already changed, and in the on path it
			// stays checked while the dialog is open.
			parser = new MotionSensorParser(
					ServerConstant.URL_UPDATE_MOTION_SENSOR_STATE,
					device, "" + tglOnOff.isChecked(),
					ActivityMotionSensor.this);
			parser.getDataPost();

			return null;
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Status bar colouring needs API 21. Translucent status is cleared so the colour is drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}
		
		setContentView(R.layout.motion_sensor);

		smartPlugDB = new SmartPlugDB(ActivityMotionSensor.this);
		// Builds the emergency-contact dialog once at creation. showDialog builds and shows its
		// own new dialog each time instead of using this one.
		dialog = new Dialog(ActivityMotionSensor.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_emergency_contact_number);
		dialog.setCancelable(false);

		// Get the device id passed in the intent
		deviceID = getIntent().getExtras().getString("deviceID");

		// Get the preferences
		pref = new SharedPrefDB(ActivityMotionSensor.this);

		// Must run before the lines below, which read the contacts and codes from the loaded
		// device, and before initView, which reads its sensor state.
		getCurrentDevice();

		no1 = device.getDeviceEmergencyContact1();
		no2 = device.getDeviceEmergencyContact2();
		cc1 = device.getDeviceCountryCodeOne();
		cc2 = device.getDeviceCountryCodeTwo();

		
		// A stored country code is kept (it is stored without its "+"); without one, "+91" is the
		// default code.
		if (cc1 != null && cc1.length() != 0) {
			cc1 = "+" + cc1;
		} else {
			cc1 = "+91";
		}
		if (cc2 != null && cc2.length() != 0) {
			cc2 = "+" + cc2;
		} else {
			cc2 = "+91";
		}

		
		initView();
	}

	/**
	 * Reloads the device for deviceID from the local database into the device field and returns
	 * it.
	 */
	private Device getCurrentDevice() {
		device = smartPlugDB.getDevice(deviceID);
		return device;
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtHeader);
		textViewShowSetupMotionSensor=(TextView) findViewById(R.id.textViewShowSetupMotionSensor);
		textViewCloseSetupMotionSensor=(TextView) findViewById(R.id.textViewCloseSetupMotionSensor);


		// Slides the help panel off to the right over 550 ms. The panel is set to GONE at once,
		// and the link that reopens it appears after 700 ms, once the slide is over.
		textViewCloseSetupMotionSensor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				animation.setDuration(550);
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateInterpolator());
				rLHelpSlider.startAnimation(animation);
				
				// The Handler is created on the UI thread, so the Runnable runs there and can
				// change the view.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						textViewShowSetupMotionSensor.setVisibility(View.VISIBLE);
						
					}
				}, 700);

				rLHelpSlider.setVisibility(View.GONE);
				rLHelpSlider.setClickable(false);

			}
		});
		
		// Slides the help panel in from the right edge (offset 1.0 to 0 of the parent width) and
		// hides the link that opened it.
		textViewShowSetupMotionSensor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				animation.setDuration(550);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setFillAfter(true);
				rLHelpSlider.startAnimation(animation);
				rLHelpSlider.setVisibility(View.VISIBLE);
				textViewShowSetupMotionSensor.setVisibility(View.GONE);
				rLHelpSlider.setClickable(true);
				
			}
		});

		txtTitle.setText(R.string.motionsensor);

		// Assigned after the two listeners above are set. They only read the field when clicked,
		// so it is set by then.
		rLHelpSlider = (RelativeLayout) findViewById(R.id.lltHelpSlider);



		// set motion sensor state
		tglOnOff = (ToggleButton) findViewById(R.id.toggleOnOff);
		// Set before the listener is attached, so showing the stored state does not start a
		// request.
		tglOnOff.setChecked(device.isDeviceMotionSensorState());

		tglOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// When the flag is lowered, this change came from code. It is consumed here
				// without a request and the flag is raised again.
				if (toggleChangedValidator) {

					if (BaseActivity.checkNetworkStatus(ActivityMotionSensor.this)) {

						// Switching on needs contacts first, so only the dialog opens here and its
						// Proceed button sends the request. Switching off sends the request at
						// once.
						if (isChecked) {
							showDialog();
							textViewShowSetupMotionSensor.setVisibility(View.GONE);
							
						} else {
							// set visibility off
							toggleContactsBlockVisibility(View.GONE);
							new CustomAsyncTask(serverConnectionListener,
									ActivityMotionSensor.this,
									getString(R.string.pleaseWait))
									.execute("");

						}

					} else {
						BaseActivity.showNewCustomAlertDialog(
								ActivityMotionSensor.this,
								getString(R.string.beconnected),
								getString(R.string.checkNetworkStatus));

						// With no network the toggle is put back to its previous state, since no
						// request can be made.
						tglOnOff.setChecked(!isChecked);
					}
				} else {
					toggleChangedValidator = true;
				}

			}
		});

		// set emergency Numbers
		txtNo1 = (TextView) findViewById(R.id.textViewNo1);
		txtNo2 = (TextView) findViewById(R.id.textViewNo2);
		
		// Compared with the logged-in user's e-mail, ignoring case. A device whose initiator value
		// is null would throw here.
		boolean isDeviceMotionSensorInitiator = device.getDeviceMotionSensorInitiator().equalsIgnoreCase(pref.getEmailId());
		
		// show Numbers if the sensor is on and this user activated it
		if (device.isDeviceMotionSensorState() && isDeviceMotionSensorInitiator) {
			txtNo1.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.VISIBLE);

			if (no1.length() == 10 && no2.length() == 10) {
				txtNo1.setText("1. " + cc1 + no1);
				txtNo2.setText("2. " + cc2 + no2);
			} else if (no1.length() != 10) {
				txtNo2.setText("1. " + cc2 + no2);
				txtNo1.setVisibility(View.GONE);
			} else {
				txtNo1.setText("1. " + cc1 + no1);
				txtNo2.setVisibility(View.GONE);
			}
			
		} else {
			toggleContactsBlockVisibility(View.GONE);
			
			
			
			txtNo1.setVisibility(View.GONE);
			txtNo2.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds a new contact dialog on each call and rebinds the shared EditText and TextView fields
	 * to it, so onActivityResult updates the dialog that was shown last.
	 */
	private void showDialog() {

		Dialog dialog = new Dialog(ActivityMotionSensor.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_emergency_contact_number);
		dialog.setCancelable(false);
		txtEmergencyCC1 = (TextView) dialog
				.findViewById(R.id.textViewEmergencyCC1);
		editTextEmergencyContact1 = (EditText) dialog
				.findViewById(R.id.editTextEmergencyContact1);
		if (cc1 != null && cc1.length() != 0) {
			txtEmergencyCC1.setText(cc1);
		} else {
			txtEmergencyCC1.setText("+91");
		}

		// Only a "+91" code limits the number to 10 characters. Other codes leave the field
		// without a length filter here, and onActivityResult sets a limit of 50 when another code
		// is picked.
		if (txtEmergencyCC1.getText().toString().equalsIgnoreCase("+91")) {
			int maxLengthofEditText = 10;
			editTextEmergencyContact1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLengthofEditText) });

		}

		txtEmergencyCC1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityMotionSensor.this, ListOfCountries.class), EMERGENCY_CC1);
			}
		});

		txtEmergencyCC2 = (TextView) dialog
				.findViewById(R.id.textViewEmergencyCC2);
		editTextEmergencyContact2 = (EditText) dialog
				.findViewById(R.id.editTextEmergencyContact2);
		if (cc2 != null && cc2.length() != 0) {
			txtEmergencyCC2.setText(cc2);
		} else {
			txtEmergencyCC2.setText("+91");
		}

		if (txtEmergencyCC2.getText().toString().equalsIgnoreCase("+91")) {
			int maxLengthofEditText = 10;
			editTextEmergencyContact2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLengthofEditText) });

		}

		txtEmergencyCC2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityMotionSensor.this, ListOfCountries.class), EMERGENCY_CC2);
			}
		});

		// Once one field has text, the other field's hint is cleared. This also removes a red
		// error hint left there by an earlier Proceed.
		editTextEmergencyContact1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (editTextEmergencyContact1.getText().toString().length() > 0)
					editTextEmergencyContact2.setHint("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		editTextEmergencyContact2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (editTextEmergencyContact2.getText().toString().length() > 0)
					editTextEmergencyContact1.setHint("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtViewProceed = (TextView) dialog.findViewById(R.id.textViewProceed);
		textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);

		txtViewProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation order: first a partial number (1 to 9 characters) is rejected, then
				// at least one number of exactly 10 characters is required. Empty fields, and
				// numbers longer than 10 characters (possible with a non-+91 code), both end at
				// the blank-number toast.
				if (BaseActivity.checkNetworkStatus(ActivityMotionSensor.this)) {

					no1 = editTextEmergencyContact1.getText().toString();
					no2 = editTextEmergencyContact2.getText().toString();

					cc1 = txtEmergencyCC1.getText().toString().replace("+", "");
					cc2 = txtEmergencyCC2.getText().toString().replace("+", "");

					if (((no1 != null && no2 != null)
							&& ((no1.length() < 10 && no1.length() > 0) || (no2
									.length() < 10 && no2.length() > 0)) )) {

						// Only the first bad field is marked, even when both are partial. For
						// example, "12345" with "98765" clears only field 1 and shows the red hint
						// there.
						if (no1.length() < 10 && no1.length() > 0) {
							editTextEmergencyContact1.setText("");
							editTextEmergencyContact1
									.setHint(R.string.red_hint_MS_wrong_no);
							editTextEmergencyContact1.setHintTextColor(Color.RED);
							
						}

						else if (no2.length() < 10 && no2.length() > 0) {
							editTextEmergencyContact2.setText("");
							editTextEmergencyContact2
									.setHint(R.string.red_hint_MS_wrong_no);
							editTextEmergencyContact2.setHintTextColor(Color.RED);

						}

					} else if ((no1 != null && no2 != null)
							&& (no1.length() == 10 || no2.length() == 10)) {
						
												
						// cc1 and cc2 were just stripped of "+", so the labels add it back. Same
						// selection as in initView.
						if (no1.length() == 10 && no2.length() == 10) {
							txtNo1.setText("1. +" + cc1 + no1);
							txtNo2.setText("2. +" + cc2 + no2);
							
							
						} else if (no1.length() != 10) {
							txtNo2.setText("1. +" + cc2 + no2);
							txtNo1.setVisibility(View.GONE);
							
						} else {
							txtNo1.setText("1. +" + cc1 + no1);
							txtNo2.setVisibility(View.GONE);
							
						}
						

						// Set the number on device
						device.setDeviceEmergencyContact1(no1);
						device.setDeviceEmergencyContact2(no2);
						device.setDeviceCountryCodeOne(cc1);
						device.setDeviceCountryCodeTwo(cc2);
						
						
						
						// The dialog is dismissed before the request starts. A rejected response
						// then turns the toggle back off.
						dialog.dismiss();
						new CustomAsyncTask(serverConnectionListener,
								ActivityMotionSensor.this,
								getString(R.string.pleaseWait))
								.execute("");

					} else {
						Toast.makeText(ActivityMotionSensor.this,
								getString(R.string.blankno), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					BaseActivity.showNewCustomAlertDialog(ActivityMotionSensor.this,
							getString(R.string.beconnected),
							getString(R.string.checkNetworkStatus));

				}
			}
		});

		
		textViewCancel.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Cancelling before Proceed sends nothing. The toggle was checked to open
						// this dialog, so setChecked(false) does cause a change event, and the
						// lowered flag makes the listener skip it.
						dialog.dismiss();
						toggleChangedValidator = false;
						tglOnOff.setChecked(false);
						no2 = null;
						no1 = null;

						toggleContactsBlockVisibility(View.GONE);
						textViewShowSetupMotionSensor.setVisibility(View.VISIBLE);
						
					}
				});


		// Fills the fields with the current numbers. After Cancel these are null, which leaves the
		// fields empty.
		editTextEmergencyContact1.setText(no1);
		editTextEmergencyContact2.setText(no2);
		imageButtonPhonebook1 = (ImageButton) dialog
				.findViewById(R.id.imageButtonPhonebook1);
		imageButtonPhonebook1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks a phone-number row rather than a whole contact, so the returned URI can be
				// queried for Phone.NUMBER.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				contactPickerIntent.setType(Phone.CONTENT_TYPE);
				startActivityForResult(contactPickerIntent, PICK_CONTACT1);

			}
		});
		imageButtonPhonebook2 = (ImageButton) dialog
				.findViewById(R.id.imageButtonPhonebook2);
		imageButtonPhonebook2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				contactPickerIntent.setType(Phone.CONTENT_TYPE);
				startActivityForResult(contactPickerIntent, PICK_CONTACT2);

			}
		});
		dialog.show();

	}

	/**
	 * Show Custom Alert Dialog
	 * 
	 * @param context
	 * @param title
	 *            Title of the AlertDialog box
	 * @param message
	 *            message to display in AlertDialog box
	 */
	public void showNewCustomAlertDialog(Context context, String title,
			String message) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert);
		dialog.setTitle(title);

		TextView newAlertMessage = (TextView) dialog
				.findViewById(R.id.alertViewMessage);
		newAlertMessage.setText(message);
		Button alertOk = (Button) dialog
				.findViewById(R.id.alertButton);

		dialog.show();

		alertOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});

	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled picker, changes nothing.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case PICK_CONTACT1:

				Uri contactData = data.getData();
				String[] projection = { Phone.NUMBER };

				Cursor c = getContentResolver().query(contactData, projection,
						null, null, null);
				// Reads the first row of the picked phone entry.
				c.moveToFirst();

				int column = c.getColumnIndex(Phone.NUMBER);
				String number = c.getString(column);
				number = number.replace(" ", "");

				// Normalises the number: spaces are removed, one leading "0" is dropped, and when
				// the number is longer than 10 characters and starts with "+", its first three
				// characters are dropped. For example, "+91 98765 43210" becomes "+919876543210"
				// and then "9876543210".
				if (number.startsWith("0")) {
					number = number.substring(1, number.length());
				}
				if (number.length() > 10 && number.startsWith("+")) {
					number = number.substring(3, number.length());
				}

				// Preview only. The country code label is left unchanged, and Proceed later reads
				// the number from the field.
				txtNo1.setText("1. +" + number);
				editTextEmergencyContact1.setText(number.trim());
				no1 = number;

				break;

			case PICK_CONTACT2:
				contactData = data.getData();
				projection = new String[] { Phone.NUMBER };
				c = getContentResolver().query(contactData, projection, null,
						null, null);
				c.moveToFirst();
				column = c.getColumnIndex(Phone.NUMBER);
				number = c.getString(column);

				number = number.replace(" ", "");
				if (number.startsWith("0")) {
					number = number.substring(1, number.length());
				}
				if (number.length() > 10 && number.startsWith("+")) {
					number = number.substring(3, number.length());
				}
				txtNo2.setText("2. +" + number);
				no2 = number;
				editTextEmergencyContact2.setText(number.trim());
				break;

			case EMERGENCY_CC1:
				// The first character of the returned code is dropped, and the label adds a "+"
				// back. The number field is cleared because its length limit changes: 10 for "91",
				// 50 for any other code.
				String cc = data.getStringExtra("code");
				cc = (cc.substring(1, cc.length()));
				int maxLengthofEditText = 10;
				txtEmergencyCC1.setText("+" + cc);
				editTextEmergencyContact1.setText("");
				if (cc.equalsIgnoreCase("91")) {
					editTextEmergencyContact1
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									maxLengthofEditText) });
				} else {
					editTextEmergencyContact1
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									50) });
				}
				break;
			case EMERGENCY_CC2:
				cc = data.getStringExtra("code");
				cc = (cc.substring(1, cc.length()));
				maxLengthofEditText = 10;
				txtEmergencyCC2.setText("+" + cc);
				editTextEmergencyContact2.setText("");
				if (cc.equals("91")) {
					editTextEmergencyContact2
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									maxLengthofEditText) });
				} else {
					editTextEmergencyContact2
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									50) });
				}
				break;
			}
		}
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Shows or hides both number rows together, whatever their earlier state.
	 */
	private void toggleContactsBlockVisibility(int value) {
		txtNo1.setVisibility(value);
		txtNo2.setVisibility(value);
	}
	
	@Override
	public void onBackPressed() {

		// The setup link is hidden while the help panel is open, so Back closes the panel through
		// the close handler instead of leaving the screen.
		if(textViewShowSetupMotionSensor.getVisibility()==View.GONE)
		{
			textViewCloseSetupMotionSensor.performClick();
		} else{
			super.onBackPressed();
		}
	}

}
