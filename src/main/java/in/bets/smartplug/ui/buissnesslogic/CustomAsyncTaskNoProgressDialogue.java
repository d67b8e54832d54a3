package in.bets.smartplug.ui.buissnesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Same listener-driven task, but the dialog is shown only when showDialog is true.
 */
public class CustomAsyncTaskNoProgressDialogue extends AsyncTask<String, String, String> {
	private ProgressDialog dialog;
	private ServerConnectionListener serverConnectionListener;
	private boolean showDialog = true;
	private Context context;
	private String msg;

	public CustomAsyncTaskNoProgressDialogue(ServerConnectionListener serverListener, Context context, String msg, boolean showDialog) {
		serverConnectionListener = serverListener;
		this.context = context;
		this.msg = msg;
		// The dialog is built in the constructor, so context must be non-null even when showDialog is
		// false.
		dialog = new ProgressDialog(context);
		this.showDialog = showDialog;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();


		if (showDialog) {

			dialog.setCancelable(false);
			dialog.setMessage(msg);
			dialog.show();

		}

	}

	@Override
	protected String doInBackground(String... params) {
		return serverConnectionListener.doInBackground();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			serverConnectionListener.onPostExecute();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Dismissal runs in finally so a shown dialog closes even when the listener throws.
			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
}
