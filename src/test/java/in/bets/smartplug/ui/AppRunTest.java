/*
 * Launches the app the way the launcher would, answers its storage permission notice and prompt,
 * then waits for the Splash screen's log-in choices. It prints every visible text in that window
 * and saves a picture of it. Control passes from the launcher activity to the permission callback,
 * then to the Splash intent that the launcher itself started, which nextStarted picks out.
 * collectText walks the window's view tree, and screenshot renders the same decor view into a PNG.
 */
package in.bets.smartplug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command: starts the app from its manifest launcher as a user would, grants the
 * storage permission at its prompt, lets it reach its first screen, prints what that screen shows
 * and writes a screenshot to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunTest extends AppTest {

    @Test
    public void startsAtTheSplashChoices() throws Exception {
        // The intent comes from the package manager, so the class check below tests what the
        // manifest declares as launcher, not merely the class built here.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity launcher = Robolectric.buildActivity(GreenActivity.class, launch).setup().get();
        assertEquals(GreenActivity.class.getName(), launch.getComponent().getClassName());
        // The permission notice's Continue opens the system prompt, where the user presses Allow.
        shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .clickOn(R.id.buttonPositiveClick);
        // Granting alone does not tell the activity anything, so the result callback is called by
        // hand with request code 1 and a granted result, as the system does after Allow.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Splash is built from the intent the launcher started, so it receives whatever extras the
        // launcher put there.
        Splash splash = start(Splash.class, nextStarted(Splash.class));
        waitFor("the log-in choices", () -> splash.findViewById(R.id.txtLogin).getVisibility() == View.VISIBLE);
        StringBuilder shown = new StringBuilder();
        collectText(splash.getWindow().getDecorView(), shown);
        System.out.println("First screen (" + splash.getClass().getSimpleName() + ") shows:" + shown);
        // The expected text is read from the view itself, so the check holds whatever the string
        // resources say; on failure the message is everything collected.
        assertTrue(shown.toString(), shown.indexOf(text(splash, R.id.txtLogin)) >= 0);
        assertTrue(shown.toString(), shown.indexOf(text(splash, R.id.txtRegister)) >= 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgViewTour).getVisibility());
        // Two seconds of main-looper time run posted work due within that span before the window
        // is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        screenshot(splash, "splash");
    }

    /**
     * Depth-first walk; a view that is not VISIBLE ends its whole branch, so children of a hidden
     * parent are left out even if they are VISIBLE themselves. Empty texts are skipped, and each
     * text goes on its own indented line.
     */
    private static void collectText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the window into a PNG under target/screenshots/. */
    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // Before layout the decor view can measure 0 x 0, and createBitmap rejects a zero size, so
        // each side is at least 1; a 0 x 0 root gives a 1 x 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // The path is relative to the working directory; if mkdirs cannot create the folder, the
        // FileOutputStream below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
