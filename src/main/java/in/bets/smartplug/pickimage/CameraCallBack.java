/*
 * Callback with the same shape as Activity.onActivityResult: request code, result code and the
 * returned intent.
 */
package in.bets.smartplug.pickimage;

import android.content.Intent;

public interface CameraCallBack {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
