/*
 * Lets a signed-in user edit the stored name, email and mobile number and send them to the server.
 * initComponents fills the form from SharedPrefDB. onClick checks the edits against those stored
 * values and, for a changed email, asks for confirmation through askChangeEmail before starting a
 * CustomAsyncTask. ChangeEmailServerConnectionListener posts the data with ChangeEmailParser in
 * doInBackground; in onPostExecute it forces a logout, refreshes the form from the server's reply,
 * sends the user to Login, or shows the server message. The spd field is shared by the activity
 * and the listener, so initComponents must set it before any click.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.InputValidation;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.parser.ChangeEmailParser;
import in.bets.smartplug.utility.Logger;

public class ChangeEmailFragment extends Activity implements View.OnClickListener {

	private String TAG = "ChangeEmailFragment";
	private TextView txtHeaderTitle;
	private TextView txtSave;

	/**
	 * Created in initComponents; onClick and the listener both compare against its stored values
	 * and fall back to them, so it must exist before the first click.
	 */
	private SharedPrefDB spd;
	private TextView textViewCurrentEmail;
	private EditText edtNewEmail, edtName, edtMobile;
	private View view;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Status Bar Color
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}

		setContentView(R.layout.change_email);
		initComponents();
	}

	private void initComponents() {

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
		txtHeaderTitle.setText(getResources().getString(R.string.change_email));

		txtSave = (TextView) findViewById(R.id.textViewUpdate);
		txtSave.setVisibility(View.VISIBLE);
		txtSave.setOnClickListener(this);

		textViewCurrentEmail = (TextView) findViewById(R.id.textViewEnterEmail);
		spd = new SharedPrefDB(ChangeEmailFragment.this);
		textViewCurrentEmail.setText("Current registered email id : " + Html.fromHtml("<u>" + spd.getEmailId() + "</u>"));

		edtName = (EditText) findViewById(R.id.edtNewName);
		edtNewEmail = (EditText) findViewById(R.id.edtEmail);
		edtMobile = (EditText) findViewById(R.id.edtMobile);

		// Filling all three fields with the stored values means an untouched form matches the
		// first check in onClick and only shows the "details are same" toast.
		SharedPrefDB spb = new SharedPrefDB(this);
		String userName = spb.getUserName();
		edtName.setText(userName);
		edtNewEmail.setText(spb.getEmailId());
		edtMobile.setText(spb.getMobileNo());

	}

	@Override
	public void onClick(View v) {
		String name = edtName.getText().toString();
		String newEmail = edtNewEmail.getText().toString();
		String mobileNo = edtMobile.getText().toString();

		// Every field is non-empty and equal to its stored value (email and mobile ignoring case),
		// so nothing has changed and no request is sent.
		if (name.length() != 0 && newEmail.length() != 0 && name.equals(spd.getUserName()) && newEmail.equalsIgnoreCase(spd.getEmailId()) && mobileNo.length() != 0 && mobileNo.length() != 0 && mobileNo.equalsIgnoreCase(spd.getMobileNo())) {
			toast(getString(R.string.accdetailsaresame));
		} else if (newEmail.length() == 0 && name.length() == 0) {
			toast(getString(R.string.changeEmailempty));

		} else {
			if (name.length() != 0) {

			}
			if (newEmail != null && newEmail.length() > 0) {
				if (InputValidation.isEmailValid(newEmail, ChangeEmailFragment.this)) {

					if (!newEmail.equals(spd.getEmailId())) {
						if (BaseActivity.checkNetworkStatus(ChangeEmailFragment.this)) {
							askChangeEmail(newEmail);
						} else {
							BaseActivity.showNewCustomAlertDialog(ChangeEmailFragment.this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));

						}
					} else {
						// The email is unchanged here, so only name or mobile differ. Exactly 10
						// characters is sent, 1 to 9 is rejected, and an empty field (or one
						// longer than 10) is also sent. For example "98765" shows the
						// mobile-number toast, while "" sends and doInBackground uses the stored
						// number.
						if (mobileNo.length() == 10) {
							new CustomAsyncTask(new ChangeEmailServerConnectionListener(newEmail), ChangeEmailFragment.this, getResources().getString(R.string.pleaseWait)).execute("");
						} else if (mobileNo.length() < 10 && mobileNo.length() > 0) {
							toast(getString(R.string.mobileNoCheck));
							edtMobile.requestFocus();
						} else {
							new CustomAsyncTask(new ChangeEmailServerConnectionListener(newEmail), ChangeEmailFragment.this, getResources().getString(R.string.pleaseWait)).execute("");
						}

					}

				} else {
					// The invalid address is cleared and focus returned so the user retypes it.
					toast(getString(R.string.dialogValidEmail));
					edtNewEmail.setText("");
					edtNewEmail.requestFocus();

				}
			} else {
				// The email was left empty but a name was given, so the stored email is sent
				// unchanged and the request only updates name or mobile.
				newEmail = spd.getEmailId();
				if (BaseActivity.checkNetworkStatus(ChangeEmailFragment.this)) {
					new CustomAsyncTask(new ChangeEmailServerConnectionListener(newEmail), ChangeEmailFragment.this, getResources().getString(R.string.pleaseWait)).execute("");
				} else {
					BaseActivity.showNewCustomAlertDialog(ChangeEmailFragment.this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));

				}
			}
		}
	}

	/**
	 * The request starts only from onNegativeClick; onPositiveClick just closes the dialog and
	 * nothing is sent.
	 */
	private void askChangeEmail(final String newEmail) {

		BaseActivity.showCustomAlertDialogOptions(this, getResources().getString(R.string.beconnected), getString(R.string.dialogChangeEmailAppLogout), "CANCEL", "PROCEED", new BaseActivity.AlertDialogClickListener() {

			@Override
			public void onPositiveClick() {
				BaseActivity.cancel();
			}

			@Override
			public void onNegativeClick() {
				BaseActivity.cancel();
				new CustomAsyncTask(new ChangeEmailServerConnectionListener(newEmail), ChangeEmailFragment.this, getResources().getString(R.string.pleaseWait)).execute("");
			}

		});

	}

	private void toast(String toToast) {
		Toast.makeText(this, toToast, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Builds a non-cancelable dialog whose single button dismisses it and finishes this activity,
	 * so the user leaves the screen once the message is read.
	 */
	private void showAlert(String title, String responseMsg) {

		final Dialog dialog = new Dialog(ChangeEmailFragment.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
		newAlertMessage.setText(responseMsg);

		Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

		dialog.show();

		alertOk.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back reopens AccountSettingsFrag explicitly instead of relying on the back stack, then
		// finishes this screen.
		Intent i = new Intent(ChangeEmailFragment.this, AccountSettingsFrag.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
		finish();
	}

	/**
	 * Handles one request: doInBackground sets result and changeEmailParser and onPostExecute
	 * reads them, so onPostExecute relies on doInBackground having run first.
	 */
	class ChangeEmailServerConnectionListener implements ServerConnectionListener {
		private String result = null;
		String name;
		String mobileNo;
		private ChangeEmailParser changeEmailParser;
		private String newEmail;

		public ChangeEmailServerConnectionListener(String newEmail) {
			this.newEmail = newEmail;
		}

		@Override
		public String doInBackground() {

			Logger.i(TAG, "doInBackground");
			// An empty mobile or name field falls back to the stored value, so the parser always
			// gets all three values.
			if (edtMobile.getText().toString().length() == 0) {
				mobileNo = spd.getMobileNo();
			} else {
				mobileNo = edtMobile.getText().toString();
			}

			if (edtName.getText().toString().length() == 0) {
				name = spd.getUserName();
			} else {
				name = edtName.getText().toString();
			}

			changeEmailParser = new ChangeEmailParser(ChangeEmailFragment.this, ServerConstant.URL_CHANGE_EMAIL, newEmail, name, mobileNo);
			result = changeEmailParser.getDataPost();
			// The return value is unused; the outcome travels through result and
			// changeEmailParser.
			return null;
		}

		@Override
		public void onPostExecute() {

			Logger.i(TAG, "onPostExecute");
			// A session taken over on another device is checked before every other outcome: the
			// local login is cleared and Splash starts as a new task with the old stack cleared.
			if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(changeEmailParser.getResponseCode()) == 0) {

				BaseActivity.doLogout(ChangeEmailFragment.this);
				Intent intent = new Intent(ChangeEmailFragment.this, Splash.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				Toast.makeText(ChangeEmailFragment.this, ChangeEmailFragment.this.getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();

			} else if (ServerConstant.ResponseCodes.NAME_ALREADY_REGISTERED.compareTo(changeEmailParser.getResponseCode()) == 0) {
				// The server kept its own name and mobile number; both are saved locally and shown
				// in the form before the alert closes the screen.
				spd.setUserName(changeEmailParser.getName());
				spd.setMobileNo(changeEmailParser.getMobileNo());
				edtName.setText(spd.getUserName());
				edtMobile.setText(spd.getMobileNo());

				showAlert(getString(R.string.beconnected), changeEmailParser.getResponseMsg());

			} else if (result.equals(getResources().getString(R.string.succsessChangeEmail))) {
				// Success is detected by comparing the raw response text with a string resource
				// rather than by a response code; the user must then log in again.
				showLogin();
			} else {
				BaseActivity.showNewCustomAlertDialog(ChangeEmailFragment.this, getString(R.string.beconnected), changeEmailParser.getResponseMsg());
			}

		}

		private void showLogin() {

			// Clearing the task removes this screen and AccountSettingsFrag from the stack, so
			// Back cannot return to them.
			final Intent i = new Intent(ChangeEmailFragment.this, Login.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}

	}

}
