package in.bets.smartplug.utility;

import in.bets.smartplug.ui.common.BaseActivity;

public class WriteSDCard {

	/**
	 * Appends the text under its label to the app's log file (BaseActivity.appendLog). It never
	 * throws, since callers use it from catch blocks and broadcast receivers.
	 */
	public static void writeToFile(String text, String name) {
		try {
			BaseActivity.appendLog(name + ": " + text, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
