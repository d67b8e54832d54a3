/*
 * Lets a signed-in user change the account password or ask for a reset mail. onClick checks the
 * three fields locally, including the old password against the copy in SharedPrefDB.
 * askChangePassword then confirms before ChangePasswordServerConnectionListener posts the new
 * password with ChangePasswordParser. On success the user is sent to Login and all stored data is
 * cleared. The forgot-password link instead runs ForgotPassMailServerConnectionListner without a
 * progress dialog and toasts the server's reply; both listeners force a logout to Splash when the
 * server reports a login from another device.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.InputValidation;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.parser.ChangePasswordParser;
import in.bets.smartplug.ui.parser.ForgotPassMailParser;
import in.bets.smartplug.utility.Logger;

public class ChangePasswordFragment extends Activity implements View.OnClickListener {

	private TextView txtHeaderTitle;
	private TextView txtSave;
	private EditText edtNewPassword, edtOldPassword, edtCnfNewPassword;
	/**
	 * Created afresh on each save click; onClick only uses it to read the stored password.
	 */
	private SharedPrefDB spd;
	private TextView textViewForgotPassword;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Status Bar Color
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}

		setContentView(R.layout.change_password);

		initComponents();
	}

	private void initComponents() {
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
		txtHeaderTitle.setText(getResources().getString(R.string.change_pass));

		txtSave = (TextView) findViewById(R.id.textViewUpdate);
		txtSave.setOnClickListener(this);

		textViewForgotPassword = (TextView) findViewById(R.id.textViewForgotPassword);
		textViewForgotPassword.setOnClickListener(this);

		edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
		edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
		edtCnfNewPassword = (EditText) findViewById(R.id.edtCnfNewPassword);

		edtOldPassword.setTransformationMethod(new PasswordTransformationMethod());
		edtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		edtCnfNewPassword.setTransformationMethod(new PasswordTransformationMethod());

		// These replace the PasswordTransformationMethod set just above, so the asterisk method is
		// the one that takes effect.
		edtOldPassword.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());
		edtNewPassword.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());
		edtCnfNewPassword.setTransformationMethod(new InputValidation.AsteriskPasswordTransformationMethod());

	}

	@Override
	public void onClick(View v) {
		// One listener serves both the save control and the forgot-password link, told apart by
		// object identity.
		if (v == txtSave) {

			// The network check runs before any field is read, so an offline user sees the alert
			// even with empty fields.
			if (BaseActivity.checkNetworkStatus(ChangePasswordFragment.this)) {
				// Only the old password is trimmed; the new one keeps its spaces so the space
				// check below can reject them.
				String oldPass = edtOldPassword.getText().toString().trim();
				String newPass = edtNewPassword.getText().toString();
				String cnfNewPass = edtCnfNewPassword.getText().toString();
				spd = new SharedPrefDB(v.getContext());
				if (newPass.length() == 0 || cnfNewPass.length() == 0 || oldPass.length() == 0) {
					toast(getString(R.string.dialogMandatoryFields));
				} else {
					// Either field being 6 to 10 characters long passes, but the equals check next
					// then requires both to match, so in effect the new password must be 6 to 10
					// long. For example "abc" with "abcdefg" passes here and then fails as
					// differing.
					if (newPass.length() >= 6 && newPass.length() <= 10 || cnfNewPass.length() >= 6 && cnfNewPass.length() <= 10) {
						if (newPass.equals(cnfNewPass)) {

							if (!newPass.contains(" ")) {
								// Reusing the old password is rejected before the stored
								// comparison.
								if (!oldPass.equals(newPass)) {

									// The old password is checked against the locally stored copy,
									// so a wrong one is caught without a request; on failure all
									// three fields are cleared.
									if (oldPass.equals(spd.getPassword())) {
										askChangePassword(newPass);
									} else {
										toast(getString(R.string.dialogValidPassOld));
										edtCnfNewPassword.setText("");
										edtNewPassword.setText("");
										edtOldPassword.setText("");
										edtOldPassword.requestFocus();
									}

								} else {
									toast(getString(R.string.dialogValidPasswordOld));
									edtCnfNewPassword.setText("");
									edtNewPassword.setText("");
									edtNewPassword.requestFocus();
								}
							} else {
								toast(getString(R.string.errorSpacesNotAllowed));
								edtNewPassword.setText("");
								edtCnfNewPassword.setText("");
							}
						} else {
							toast(getString(R.string.dialogValidPassDiffer));
							edtNewPassword.setText("");
							edtCnfNewPassword.setText("");
							edtNewPassword.requestFocus();
						}
					} else {
						toast(getString(R.string.dialogValidPass));
						edtNewPassword.setText("");
						edtCnfNewPassword.setText("");
						edtNewPassword.requestFocus();
					}
				}
			} else {
				BaseActivity.showNewCustomAlertDialog(ChangePasswordFragment.this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
			}
		} else if (v == textViewForgotPassword) {
			askForgotPassword();
		}

	}

	private void askForgotPassword() {

		BaseActivity.showCustomAlertDialogOptions(this, getString(R.string.beconnected), getString(R.string.dialogMailPass), "CANCEL", "SEND", new BaseActivity.AlertDialogClickListener() {

			@Override
			public void onPositiveClick() {
				BaseActivity.cancel();
			}

			@Override
			public void onNegativeClick() {
				new CustomAsyncTaskNoProgressDialogue(new ForgotPassMailServerConnectionListner(), ChangePasswordFragment.this, "Sending Email..", false).execute("");
			}

		});

	}

	/**
	 * onPositiveClick clears the form and closes the dialog; onNegativeClick is the one that sends
	 * the new password.
	 */
	private void askChangePassword(final String newPass) {

		BaseActivity.showCustomAlertDialogOptions(this, getString(R.string.beconnected), getString(R.string.dialogChangePassAppLogout), "CANCEL", "PROCEED", new BaseActivity.AlertDialogClickListener() {

			@Override
			public void onPositiveClick() {
				BaseActivity.cancel();
				edtOldPassword.setText("");
				edtNewPassword.setText("");
				edtCnfNewPassword.setText("");
			}

			@Override
			public void onNegativeClick() {
				new CustomAsyncTask(new ChangePasswordServerConnectionListener(newPass, ChangePasswordFragment.this), ChangePasswordFragment.this, getResources().getString(R.string.pleaseWait)).execute("");

				BaseActivity.cancel();
			}

		});

	}

	private void toast(String toToast) {
		Toast.makeText(this, toToast, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onBackPressed() {
		// Back reopens AccountSettingsFrag explicitly, then finishes this screen and applies the
		// back animation.
		Intent i = new Intent(ChangePasswordFragment.this, AccountSettingsFrag.class);
		startActivity(i);
		this.finish();
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
	}

	/**
	 * doInBackground fills result and changePasswordParser, which onPostExecute then reads;
	 * context is this activity and is only used for the error dialog.
	 */
	class ChangePasswordServerConnectionListener implements ServerConnectionListener {
		private String result = null;
		private ChangePasswordParser changePasswordParser;
		private String newPass;
		private Context context;

		public ChangePasswordServerConnectionListener(String newPass, Context context) {
			this.newPass = newPass;
			this.context = context;
		}

		@Override
		public String doInBackground() {
			Logger.i("Changepassword", "doInBackground");
			changePasswordParser = new ChangePasswordParser(ChangePasswordFragment.this, ServerConstant.URL_CHANGE_PASSWORD, newPass);
			result = changePasswordParser.getDataPost();
			return null;
		}

		@Override
		public void onPostExecute() {
			Logger.i("Changepassword", "onPostExecute");
			// A login from another device takes precedence: local login data is cleared and Splash
			// starts as a new task with the old stack removed.
			if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(changePasswordParser.getResponseCode()) == 0) {

				BaseActivity.doLogout(ChangePasswordFragment.this);
				Intent intent = new Intent(ChangePasswordFragment.this, Splash.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				Toast.makeText(ChangePasswordFragment.this, ChangePasswordFragment.this.getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();

			} else if (ServerConstant.ResponseCodes.PASSWORD_CHANGED_SUCCESS.compareTo(changePasswordParser.getResponseCode()) == 0) {
				// Login is started and this activity finished before all stored data is cleared,
				// so the next login starts from empty preferences.
				showLogin();
				new SharedPrefDB(ChangePasswordFragment.this).clearAllData();
			} else {
				// Any other response code shows the server's message in the shared alert dialog.
				BaseActivity.showNewCustomAlertDialog(context, getResources().getString(R.string.beconnected), changePasswordParser.getResponseMessage());
			}

		}

		private void showLogin() {

			final Intent i = new Intent(ChangePasswordFragment.this, Login.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}

	}

	/**
	 * Requests a password reset mail; the parser is given only the activity and the reset URL.
	 */
	class ForgotPassMailServerConnectionListner implements ServerConnectionListener {
		private ForgotPassMailParser forgotPassMailParser;
		private String response = null;

		@Override
		public String doInBackground() {

			forgotPassMailParser = new ForgotPassMailParser(ChangePasswordFragment.this, ServerConstant.URL_RESET_PASSWORD);
			response = forgotPassMailParser.getDataPost();

			return null;
		}

		@Override
		public void onPostExecute() {
			Logger.i("onPostExecute Response ", "" + response);
			if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(forgotPassMailParser.getResponseCode()) == 0) {

				BaseActivity.doLogout(ChangePasswordFragment.this);
				Intent intent = new Intent(ChangePasswordFragment.this, Splash.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				Toast.makeText(ChangePasswordFragment.this, ChangePasswordFragment.this.getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();

			} else {
				// For every reply other than the forced-logout code, the raw text returned by
				// getDataPost is shown as it is.
				Toast.makeText(ChangePasswordFragment.this, response, Toast.LENGTH_SHORT).show();
			}

		}

	}

}
