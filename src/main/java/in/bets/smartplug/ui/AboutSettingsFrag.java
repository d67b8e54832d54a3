/*
 * Shows the About screen: it tints the status bar green on Lollipop and later, sets the header,
 * and puts the installed versionName into the about_version string. Back closes it with the
 * reverse slide.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * About screen, opened from SettingsFrag: the app name and the installed version.
 */
public class AboutSettingsFrag extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and it needs the bar-background flag set and
        // the translucent flag cleared to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.about_settings);
        ((TextView) findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.about_settings_header));
        // Reading the app's own package should always succeed; if it fails, the version text is
        // simply not set.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.txtAboutVersion)).setText(getString(R.string.about_version, pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called after finish so that it applies to this screen's
        // exit.
        finish();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
    }
}
