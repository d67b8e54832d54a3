/*
 * Loads a font file from the app assets and uses it in one of two ways. It can put the font in
 * place of the platform's default typefaces through reflection, so text that uses the default
 * typeface picks it up. It can also apply the font directly to given text views. The last path
 * passed to setFont(String) is kept in a static field shared by all instances, and setFont()
 * reuses it.
 */
package in.bets.smartplug.utility;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FontManager {
    Activity activity;
    private static String FONT_NAME;
    Typeface face;

    public FontManager(Activity activity) {
        this.activity = activity;

    }

    private void setFontPath(String fontPath) {
        FONT_NAME = fontPath;
    }

    /**
     * Uses the stored FONT_NAME, the font last given to setFont(String).
     */
    public void setFont() {
        setTypeFace(null);
    }

    public void setFont(String fontPath) {
        setFontPath(fontPath);
        setTypeFace(fontPath);
    }

    private void setTypeFace(String fontPath) {
        String font ;
        if (fontPath != null) {
            font = fontPath;
        } else
            font = FONT_NAME;

        // All four style slots load the same file, so bold and italic render as that one face.
        // Fields are replaced in the order DEFAULT, DEFAULT_BOLD, sDefaults; if a later field is
        // missing, the earlier ones stay replaced. If no font was ever stored, font is null and
        // the asset load throws, which the Throwable catch absorbs.
        try {
            final Typeface bold = Typeface.createFromAsset(activity.getAssets(), font);
            final Typeface italic = Typeface.createFromAsset(activity.getAssets(), font);
            final Typeface boldItalic = Typeface.createFromAsset(activity.getAssets(), font);
            final Typeface regular = Typeface.createFromAsset(activity.getAssets(), font);

            // Replace the system default typefaces through reflection
            Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");

            DEFAULT.setAccessible(true);

            DEFAULT.set(null, regular);

            Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULT_BOLD.setAccessible(true);

            DEFAULT_BOLD.set(null, bold);

            Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            // The array order follows the Typeface style constants NORMAL, BOLD, ITALIC,
            // BOLD_ITALIC.
            sDefaults.set(null, new Typeface[]{
                    regular, bold, italic, boldItalic

            });

        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the asset anew for each view. A failure on one view is printed, and the rest still get
     * the font. The face field keeps the last typeface loaded.
     */
    public void setTextFont(String font, TextView... textView) {

        for (TextView txtVw : textView) {

            try {
                face = Typeface.createFromAsset(activity.getAssets(), font);
                txtVw.setTypeface(face);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public void setTextFont(String font, EditText... editText) {

        for (EditText edtVw : editText) {

            try {
                face = Typeface.createFromAsset(activity.getAssets(), font);
                edtVw.setTypeface(face);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
