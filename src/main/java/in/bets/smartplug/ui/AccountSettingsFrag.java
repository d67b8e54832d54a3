/*
 * Runs the account settings screen. Two text rows each start a change screen, and on every create
 * DeviceNotificationsSettingsFrag is placed into flNotificationSettings. Each click starts the
 * chosen screen and finishes this one at once. So only one account settings screen exists at a
 * time, and the change screen is what brings it back.
 */
package in.bets.smartplug.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.bets.smartplug.ui.common.BaseActivity;

/**
 * Account settings, opened from SettingsFrag: change e-mail/profile, change password, and the
 * per-plug notification switches (DeviceNotificationsSettingsFrag, which casts its host to
 * BaseActivity).
 */
public class AccountSettingsFrag extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields so that onClick can tell the two rows apart by identity.
     */
    private TextView txtChangeEmail, txtChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.account_settings);
        ((TextView) findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.account_settings_header));
        txtChangeEmail = (TextView) findViewById(R.id.txtChangeEmail);
        txtChangeEmail.setOnClickListener(this);
        txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(this);
        // replace rather than add: after the activity is recreated, a fragment the system restored
        // into the container is swapped out instead of a second copy being stacked over it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flNotificationSettings, new DeviceNotificationsSettingsFrag()).commit();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the e-mail row opens the password screen, because only these
        // two views use this listener.
        Intent intent = new Intent(this, v == txtChangeEmail ? ChangeEmailFragment.class : ChangePasswordFragment.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // ChangeEmailFragment and ChangePasswordFragment start a new AccountSettingsFrag on back.
        finish();
    }

    @Override
    public void onBackPressed() {
        // finish comes first so the reverse slide applies to this screen closing.
        finish();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
    }
}
