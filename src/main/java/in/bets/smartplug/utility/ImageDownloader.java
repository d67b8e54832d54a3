package in.bets.smartplug.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	/**
	 * Fetches the image with a GET and decodes it. Returns null when the request fails or the
	 * response is not an image. Blocks, so callers run it off the main thread.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode as an image.
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			Logger.e(TAG, "image download failed: " + e.getMessage());
			return null;
		} finally {
			// The stream is closed before the connection is disconnected, on every path.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
