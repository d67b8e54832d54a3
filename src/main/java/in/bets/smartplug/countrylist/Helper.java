/*
 * Hides the soft keyboard for the window that holds the given view, using the system input method
 * service; it does nothing when the view is null.
 */
package in.bets.smartplug.countrylist;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Helper {
	public static void hideKeyboard(Context ctx, View view) {
		InputMethodManager inputManager = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
