/*
 * Shows a support form where the user types a query and submits it. Empty text only shows a toast;
 * with no network an alert is shown instead. Otherwise the query goes to
 * FeedbackServerConnectionListener, run by a CustomAsyncTask that shows "Please Wait..".
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.utility.Logger;

/**
 * Only the submit text view registers this activity as click listener.
 */
public class SupportFragment extends Activity implements View.OnClickListener {
	private static final String TAG = "QueriesFragment";

	private View view;
	private TextView txtHeader,textViewSubmit,textViewSupportBottom;

	/**
	 * Views declaration
	 */
	private EditText edtQueryData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		initComponents();
		
	}

	private void initComponents() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getResources().getString(R.string.textSupport));
		
		textViewSupportBottom = (TextView) findViewById(R.id.textViewSupportBottom);
		edtQueryData = (EditText) findViewById(R.id.edtQueryData);
		// The transparent color is replaced at once by the support drawable set on the next line.
		edtQueryData.setBackgroundColor(Color.TRANSPARENT);
		edtQueryData.setBackgroundResource(R.drawable.support);
		textViewSubmit = (TextView) findViewById(R.id.textViewSubmit);
		textViewSubmit.setOnClickListener(this);
	}

	/**
	 * The activity is finished first and the back transition applied after it.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
	}

	@Override
	public void onClick(View v) {

		Logger.i(TAG, "Click");
		String query = edtQueryData.getText().toString();
		// The text from an EditText is never null, so in practice only length decides; a single
		// space counts as a query.
		if (query != null && query.length() > 0) {
			if (BaseActivity.checkNetworkStatus(SupportFragment.this)) {
				CustomAsyncTask task = new CustomAsyncTask(
						new FeedbackServerConnectionListener(
								SupportFragment.this, query, SupportFragment.this),
						SupportFragment.this, "Please Wait..");
				task.execute("");
			} else {
				Logger.i(TAG, query);
				BaseActivity.showNewCustomAlertDialog(SupportFragment.this,
						getString(R.string.beconnected),
						getString(R.string.checkNetworkStatus));
			}
		} else {
			toast(getString(R.string.dialogEnterFeedbackText));
		}

	}
	/**
	 * Short toast used for the empty-query message.
	 */
	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
