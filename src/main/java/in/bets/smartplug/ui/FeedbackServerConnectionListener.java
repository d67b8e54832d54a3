/*
 * Posts a support query through FeedbackParser as a background listener, then shows a one-button
 * alert saying whether it was sent. doInBackground stores the parser's boolean result in isSent,
 * and onPostExecute reads it to choose the success or failure message. Pressing the button closes
 * the dialog and finishes the SupportFragment given at construction.
 */
package in.bets.smartplug.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.parser.FeedbackParser;
import in.bets.smartplug.utility.Logger;

class FeedbackServerConnectionListener implements ServerConnectionListener {
	private String query;
	/**
	 * Stays false unless doInBackground ran and the post reported success, so in every other case
	 * onPostExecute shows the failure text.
	 */
	private boolean isSent = false;
	private FeedbackParser feedbackParser;
	private Context context;
	private SupportFragment supportFragment;

	public FeedbackServerConnectionListener(SupportFragment supportFragment, String query,
			Context context) {
		this.query = query;
		this.context = context;
		this.supportFragment = supportFragment;
	}

	@Override
	public String doInBackground() {
		Logger.i("FeedbackServerr", "doInBackground");
		feedbackParser = new FeedbackParser(context,
				ServerConstant.URL_FEEDBACK, query);
		isSent = feedbackParser.getDataPost();
		return null;
	}

	@Override
	public void onPostExecute() {
		Logger.i("FeedbackServern", "onPostExecute");
		// For example, a true result from getDataPost shows succsessQuery; anything else shows
		// failure.
		int msgID = isSent ? R.string.succsessQuery : R.string.failure;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert);
		// Not cancelable, so the button is the only way out and supportFragment.finish() always runs.
		dialog.setCancelable(false);
		dialog.setTitle("plug-home");

		TextView textViewMessage = (TextView) dialog
				.findViewById(R.id.alertViewMessage);
		textViewMessage.setText(msgID);

		Button positiveButton = (Button) dialog.findViewById(R.id.alertButton);

		dialog.show();
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				supportFragment.finish();
			}
		});

	}
}
