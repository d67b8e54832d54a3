package in.bets.smartplug.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

public class WriteSDCard {

	/**
	 * Appends the text under its label to log.file on the external storage (the /sdcard/log.file
	 * that BaseActivity.appendLog means). It never throws, since callers use it from catch blocks
	 * and broadcast receivers.
	 */
	public static void writeToFile(String text, String name) {
		try {
			// true opens the file for appending. Entries have no line breaks between them and read
			// " | label: text".
			FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "log.file"), true);
			writer.append(" | " + name + ": " + text);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
