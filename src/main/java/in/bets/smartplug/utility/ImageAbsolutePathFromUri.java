package in.bets.smartplug.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageAbsolutePathFromUri {

	/**
	 * The file path behind a file:// Uri, or behind a content:// media Uri (its MediaStore DATA
	 * column). Null when the Uri has no such path.
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri carries the path itself.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// Only the first row is read. No DATA column or an empty result gives null.
				if (column >= 0 && cursor.moveToFirst()) {
					return cursor.getString(column);
				}
			} finally {
				// Closed on every path, including the return inside the try.
				cursor.close();
			}
		}
		// Any other scheme, or no scheme at all, gives null.
		return null;
	}
}
