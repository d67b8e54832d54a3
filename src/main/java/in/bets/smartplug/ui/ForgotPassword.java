/*
 * Screen where the user enters an email address to ask for a password reset. onClick checks that
 * the text is non-empty and valid and that the network is up, then starts a CustomAsyncTask with
 * serverConnectionListener. That listener posts the email and the stored GCM registration id
 * through ForgotPasswordParser. Its onPostExecute then either forces a logout when the account is
 * in use elsewhere or shows showAlert with the server's message. The emailID field carries the
 * entered address from onClick into the background call.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import in.bets.smartplug.ui.parser.ForgotPasswordParser;
import in.bets.smartplug.utility.Logger;

public class ForgotPassword extends Activity implements View.OnClickListener {

	private static final String TAG = "ForgotPassword";

	private TextView txtHeader, txtSubmit;
	private EditText edtEmailID;
	private String emailID;
	private Activity activity;

	View view;

	// /****************************************************** control methods
	// implementation********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar coloring is only available from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
		}
		setContentView(R.layout.forgot_password);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * This method is used to initialise control variables
	 */
	private void initView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.forgotPassword));
		txtSubmit = (TextView) findViewById(R.id.textViewSubmit);
		txtSubmit.setOnClickListener(this);
		edtEmailID = (EditText) findViewById(R.id.editTextEmailID);

	}

	@Override
	public void onClick(View v) {
		// Stored in a field because the background listener reads emailID after this method
		// returns.
		emailID = edtEmailID.getText().toString();
		// An empty field only shows the enterMailID toast; a non-empty but invalid address shows
		// another toast and clears the field.
		if (emailID != null && emailID.length() > 0) {
			if (InputValidation.isEmailValid(emailID, this)) {
				// The request starts only when online; otherwise an alert is shown and the typed
				// address is kept.
				if (BaseActivity.checkNetworkStatus(this)) {
					new CustomAsyncTask(serverConnectionListener, this,
							getString(R.string.pleaseWait)).execute("");
				} else {
					BaseActivity.showNewCustomAlertDialog(this, getResources().getString(R.string.beconnected), getString(R.string.checkNetworkStatus));		
					}
			} else {
				toast(getString(R.string.dialogValidEmail));
				edtEmailID.setText("");
			}
		} else
			toast(getString(R.string.enterMailID));
	}

	/**
	 * Closes this screen.
	 */
	private void goBack() {
		finish();

	}

	/**
	 * show messages
	 * 
	 * @param msg
	 */
	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// /****************************************************** server connection
	// methods implementation********************************/

	private ServerConnectionListener serverConnectionListener = new ServerConnectionListener() {
		ForgotPasswordParser forgotPasswordParser;

		@Override
		public String doInBackground() {

			forgotPasswordParser = new ForgotPasswordParser();
			// The parser keeps the response code and message that onPostExecute reads, so null is
			// returned.
			forgotPasswordParser
					.getDataPost(
							activity,
							emailID,
							new SharedPrefDB(ForgotPassword.this)
									.getGCMDeviceRegId(),
							ServerConstant.URL_RESET_PASSWORD);
			return null;
		}

		@Override
		public void onPostExecute() {
			// Nothing is shown if the parser was never created.
			if (forgotPasswordParser != null) {
				// compareTo gives 0 only for an equal code: the logged-in-elsewhere code logs out,
				// FORGOT_PASSWORD_RESPONSE counts as success, and any other code counts as
				// failure; both of the latter show the server message.
				if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(forgotPasswordParser.getResponceCode()) != 0) {
					if (ServerConstant.ResponseCodes.FORGOT_PASSWORD_RESPONSE.compareTo(forgotPasswordParser.getResponceCode()) == 0) {
						showAlert(true, forgotPasswordParser.getResponceMsg());
					}else{
						showAlert(false, forgotPasswordParser.getResponceMsg());
					}
				}else {
					// Clears the stored login, then starts Splash in a new task with the old back
					// stack cleared.
					BaseActivity.doLogout(ForgotPassword.this);
					Intent intent = new Intent(ForgotPassword.this, Splash.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					Toast.makeText(ForgotPassword.this, getString(R.string.force_logout), Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	@Override
	public void onBackPressed() {
		Logger.i(TAG, "ForgotPassword Back Pressed");
		finish();
		// The reverse animations are paired with finish for going back.
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
	}

	/**
	 * When isSuccess is true, after the user confirms, the screen closes; otherwise it stays
	 * open with the field cleared.
	 */
	private void showAlert(boolean isSuccess, String msg) {
		// A one-button dialog built on the alert layout, with no title bar and a transparent
		// window background.
		final Dialog dialogoneoption = new Dialog(ForgotPassword.this);
		dialogoneoption.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoneoption.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogoneoption.setContentView(R.layout.alert);

		TextView textViewTitle = (TextView) dialogoneoption
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText(getString(R.string.beconnected));

		TextView textViewMessage = (TextView) dialogoneoption
				.findViewById(R.id.alertViewMessage);
		textViewMessage.setText(msg);
		textViewMessage.setTextColor(getResources().getColor(R.color.text_color));
		Button btnPositive = (Button) dialogoneoption
				.findViewById(R.id.alertButton);

		dialogoneoption.show();

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogoneoption.dismiss();
				// The email field is cleared in both outcomes; only a success closes the screen
				// through goBack.
				edtEmailID.setText("");
				if (isSuccess)
					goBack();
			}
		});
		// Not cancelable, so the button is the only way to close the dialog.
		dialogoneoption.setCancelable(false);
	}
}
