/*
 * Runs a ServerConnectionListener's work off the UI thread. A non-cancelable, indeterminate
 * progress dialog is shown first when context is non-null. The listener's onPostExecute gets no
 * result string, so it must keep its own state. The dialog is dismissed in finally even if the
 * listener throws.
 */
package in.bets.smartplug.ui.buissnesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class CustomAsyncTask extends AsyncTask<String, String, String> {
	private ProgressDialog progressDialog;
	private ServerConnectionListener serverConnectionListener;
	private Context context;
	private String msg;

	public CustomAsyncTask(ServerConnectionListener serverListener, Context context, String msg) {
		serverConnectionListener = serverListener;
		this.context = context;
		this.msg = msg;
	}

	@Override
	protected void onPreExecute() {
		if (context != null) {

			progressDialog = ProgressDialog.show(context, "", msg, true);

		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		return serverConnectionListener.doInBackground();
	}

	@Override
	protected void onPostExecute(String result) {
		try {

			serverConnectionListener.onPostExecute();
		}

		catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Clearing the reference keeps a repeat of this block from dismissing the
					// dialog twice.
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		super.onPostExecute(result);
	}
}
