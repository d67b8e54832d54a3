/*
 * One crop choice: a display title, an icon and the intent that launches the handling app.
 */
package in.bets.smartplug.pickimage;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
