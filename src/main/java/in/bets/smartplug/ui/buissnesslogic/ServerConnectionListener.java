/*
 * Work that CustomAsyncTask runs in the background, then on the UI thread.
 */
package in.bets.smartplug.ui.buissnesslogic;

public interface ServerConnectionListener {
	public String doInBackground();

	public void onPostExecute();

}
