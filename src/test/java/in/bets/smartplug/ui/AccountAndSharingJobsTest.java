/*
 * Drives the account and sharing screens end to end under Robolectric. Each test makes a fresh
 * account with newAccount, registers plugs with addPlug, and opens screens through logIn, start
 * and nextStarted. It acts through click and type and waits with waitFor for answers that arrive
 * off the test thread. A test checks both what the screens show (toasts, dialogs, list rows,
 * badge) and what the test server then holds, read back through server.plug or a post to a .html
 * endpoint. Each step uses the same identifiers the app's layouts and strings use, so renaming a
 * view id or string breaks these tests.
 */
package in.bets.smartplug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.bets.smartplug.gcm.GCMNotificationIntentService;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;

/**
 * Invite and share (Invite tab), the notifications inbox (Notifications tab), per-plug
 * notifications, profile, e-mail and password changes (Account settings), contact support and the
 * help, FAQ and about screens (Settings tab), each started where the user starts it.
 */
public class AccountAndSharingJobsTest extends AppTest {

    @Test
    public void invitesUsersToAPlugThatAdmitsThemAndSharesTheApp() throws Exception {
        String email = newAccount();
        String closed = addPlug(email, "Heater", false);
        String lamp = addPlug(email, "Lamp", false);
        // Heater is closed to new users through forbid.html, so the plug picker may offer only
        // Lamp.
        post("forbid.html", creds(email).put("deviceId", server.plug(closed).getString("deviceId")).put("deviceForbid", true));
        CustomSplitActionBarFrag home = home(email);
        click(home, R.id.txtTabInvite);

        // share1 sends the app's description through a chooser; it is checked before any
        // invitation is made.
        click(home, R.id.share1);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("control and monitor home appliances"));

        // an address before a plug is chosen, then an invalid one
        ListView rows = (ListView) home.findViewById(R.id.listViewInviteUser);
        // Adding an address while no plug is picked is refused with pls_select_device_addemail.
        typeRow(rows, 0, "friend@test.example");
        clickRow(rows, 0, R.id.imageButtonAddInviteUser);
        assertEquals(home.getString(R.string.pls_select_device_addemail), ShadowToast.getTextOfLatestToast());
        click(home, R.id.txtDeviceName);
        ListView plugs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("only the plug that admits new users is offered", 1, plugs.getAdapter().getCount());
        shadowOf(plugs).performItemClick(0);
        assertEquals("Lamp", ((TextView) home.findViewById(R.id.txtDeviceName)).getText().toString());
        // friend@test is expected to fail isEmailValid, so the row is refused with
        // dialogValidEmail.
        typeRow(rows, 0, "friend@test");
        clickRow(rows, 0, R.id.imageButtonAddInviteUser);
        assertEquals(home.getString(R.string.dialogValidEmail), ShadowToast.getTextOfLatestToast());

        // three rows, the middle one removed again
        String first = newEmail(), second = newEmail();
        // Adding row 0 appends row 1. The address added there is deleted again, so row 1 is free
        // for the second address.
        typeRow(rows, 0, first);
        clickRow(rows, 0, R.id.imageButtonAddInviteUser);
        typeRow(rows, 1, "dropped@test.example");
        clickRow(rows, 1, R.id.imageButtonAddInviteUser);
        clickRow(rows, 1, R.id.imageButtonDeleteInviteUser);
        // The second address is typed but not added with the button, so Save must also take the
        // unconfirmed last row.
        typeRow(rows, 1, second);
        click(home, R.id.txtSave);
        waitFor("the invitation reply", () -> "Invitations sent for Lamp.".equals(message()));

        // The server keeps invitations in the order they were sent, and the closed plug must have
        // received none.
        JSONArray pending = server.plug(lamp).getJSONArray("invitedUserPendingList");
        assertEquals(2, pending.length());
        assertEquals(first, pending.getJSONObject(0).getString("invitedEmail"));
        assertEquals(second, pending.getJSONObject(1).getString("invitedEmail"));
        assertEquals(0, server.plug(closed).getJSONArray("invitedUserPendingList").length());
    }

    @Test
    public void inboxShowsAcknowledgementsAndAlertsApartAndClearsTheBadge() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        String msisdn = server.plug(serial).getString("deviceMsisdn");
        // The plug is switched before the user logs in, so its acknowledgement is already on the
        // server when the inbox first loads.
        switchOverServer(email, msisdn, "ON");
        logIn(email, CustomSplitActionBarFrag.class);
        // the plug's acknowledgement arrives as a push message while the app is closed
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("alertType", "DEVICE_ACK").putExtra("alertBody", "Lamp switched ON.");
        // startCommand hands the RECEIVE intent to the listener. The push has no badge key, so the
        // stored count rises by one from 0. The count is polled because the message is handled off
        // the test thread.
        Robolectric.buildService(GCMNotificationIntentService.class, push).create().startCommand(0, 1);
        waitFor("the badge count", () -> new SharedPrefDB(app()).getNotificationBadge() == 1);
        // A new home screen reads the stored count in onResume, so the badge shows 1 without any
        // tab click.
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class,
                new Intent(app(), CustomSplitActionBarFrag.class));
        TextView badge = (TextView) home.findViewById(R.id.txtTabBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Opening the Notifications tab resets the stored count to 0. showTab reads it right
        // after, so the badge hides in the same click.
        click(home, R.id.txtTabNotifications);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, new SharedPrefDB(app()).getNotificationBadge());
        waitFor("the acknowledgements", () -> rows(home).contains("Lamp switched ON."));

        // The second switch reaches the inbox only after a pull-to-refresh of the list.
        switchOverServer(email, msisdn, "OFF");
        pullDown((PullToRefreshListView) home.findViewById(R.id.listDevice));
        waitFor("the refreshed acknowledgements", () -> rows(home).contains("Lamp switched OFF."));

        // The alert view shows the no-alerts row until the motion sensor fires.
        click(home, R.id.txtVwAlertBtn);
        waitFor("the empty alert log", () -> rows(home).equals(List.of("There are no alerts.")));

        // Arming sends the sensor state together with two emergency numbers and their country
        // codes.
        JSONObject arm = creds(email).put("deviceMsisdn", msisdn).put("deviceMotionSensorState", "true")
                .put("emergencyNumberOne", "9000000011").put("emergencyNumberTwo", "9000000012")
                .put("emergencyCcOne", "+91").put("emergencyCcTwo", "+91");
        post("updateMotionSensorState.html", arm);
        // The motion is reported at the next status request, which server.motionDetected confirms
        // before the alert list is checked.
        post("getAllDeviceStatus.html", creds(email));
        assertTrue(server.motionDetected(serial));
        click(home, R.id.txtVwAlertBtn);
        waitFor("the intruder alert", () -> rows(home).equals(List.of("Intruder detected near Lamp.")));

        // The arming appears as an acknowledgement, while the intruder message stays in the alert
        // view only.
        click(home, R.id.txtVwAckBtn);
        waitFor("the sensor acknowledgement", () -> rows(home).contains("Motion sensor of Lamp turned ON."));
        assertFalse(rows(home).contains("Intruder detected near Lamp."));
    }

    @Test
    public void turnsNotificationsOffPerPlugAndOnForAll() throws Exception {
        String email = newAccount();
        String lamp = addPlug(email, "Lamp", false);
        String fan = addPlug(email, "Fan", false);
        AccountSettingsFrag settings = fromSettings(home(email), R.id.rltAccountSettgings, AccountSettingsFrag.class);
        ListView plugs = (ListView) settings.findViewById(R.id.listViewSettingNotifications);
        ToggleButton all = (ToggleButton) settings.findViewById(R.id.toggleNotifyAll);
        // With plugs on the account, the all-plugs row is shown and starts checked.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rLNotifyAll).getVisibility());
        assertTrue(all.isChecked());

        // Turning one plug off changes only that plug on the server. It also unchecks the
        // all-plugs toggle, since not every plug is on any more.
        plugToggle(plugs, "Lamp").performClick();
        waitFor("the reply", () -> "Notifications turned off.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.plug(lamp).getBoolean("deviceNotifyStatus"));
        assertTrue(server.plug(fan).getBoolean("deviceNotifyStatus"));
        assertFalse(plugToggle(plugs, "Lamp").isChecked());
        assertFalse(all.isChecked());

        // The all-plugs toggle turns every plug back on and rechecks each plug's row.
        all.performClick();
        waitFor("the reply", () -> "Notifications turned on.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.plug(lamp).getBoolean("deviceNotifyStatus"));
        assertTrue(server.plug(fan).getBoolean("deviceNotifyStatus"));
        assertTrue(plugToggle(plugs, "Lamp").isChecked());
    }

    @Test
    public void changesNameAndMobileThenTheEmail() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        CustomSplitActionBarFrag home = home(email);
        AccountSettingsFrag settings = fromSettings(home, R.id.rltAccountSettgings, AccountSettingsFrag.class);
        click(settings, R.id.txtChangeEmail);
        ChangeEmailFragment change = start(ChangeEmailFragment.class, nextStarted(ChangeEmailFragment.class));
        // Updating with nothing changed is refused on the phone with accdetailsaresame.
        click(change, R.id.textViewUpdate);
        assertEquals(change.getString(R.string.accdetailsaresame), ShadowToast.getTextOfLatestToast());

        // A name and mobile change keeps the user logged in with the same e-mail.
        type(change, R.id.edtNewName, "Renamed User");
        type(change, R.id.edtMobile, "9123456789");
        click(change, R.id.textViewUpdate);
        waitFor("the reply", () -> "Your details have been updated.".equals(message()));
        SharedPrefDB prefs = new SharedPrefDB(app());
        assertEquals("Renamed User", prefs.getUserName());
        // The stored e-mail is unchanged, and the new mobile number is read back from the server's
        // user record.
        assertEquals(email, prefs.getEmailId());
        assertEquals("9123456789", post("getDevice.html", creds(email)).getJSONObject("user").getString("msisdn"));
        // Closing the confirmation dialog finishes the change screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        assertTrue(change.isFinishing());

        // Settings is opened again because starting the change screen finished the earlier
        // AccountSettingsFrag.
        settings = fromSettings(home, R.id.rltAccountSettgings, AccountSettingsFrag.class);
        click(settings, R.id.txtChangeEmail);
        change = start(ChangeEmailFragment.class, nextStarted(ChangeEmailFragment.class));
        String newEmail = newEmail();
        type(change, R.id.edtEmail, newEmail);
        click(change, R.id.textViewUpdate);
        // An e-mail change asks for confirmation first, and its PROCEED button is the one with the
        // negative-click id.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegativeClick).performClick(); // PROCEED
        nextStarted(Login.class);
        // After an e-mail change the user is logged out: Login starts and the stored e-mail is
        // empty until the next log-in with the new address.
        assertEquals("", new SharedPrefDB(app()).getEmailId());
        logIn(newEmail, CustomSplitActionBarFrag.class);
        assertEquals(newEmail, new SharedPrefDB(app()).getEmailId());
    }

    @Test
    public void changesThePasswordAndMailsTheOldOne() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        AccountSettingsFrag settings = fromSettings(home(email), R.id.rltAccountSettgings, AccountSettingsFrag.class);
        click(settings, R.id.txtChangePassword);
        ChangePasswordFragment change = start(ChangePasswordFragment.class, nextStarted(ChangePasswordFragment.class));
        type(change, R.id.edtOldPassword, PASSWORD);
        type(change, R.id.edtNewPassword, "newpass1");
        type(change, R.id.edtCnfNewPassword, "newpass2");
        click(change, R.id.textViewUpdate);
        // New passwords that differ are refused on the phone with dialogValidPassDiffer.
        assertEquals(change.getString(R.string.dialogValidPassDiffer), ShadowToast.getTextOfLatestToast());

        // Forgot-password mails the current password, and the screen stays open for a retry with
        // matching passwords.
        click(change, R.id.textViewForgotPassword);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegativeClick).performClick(); // SEND
        waitFor("the mail reply", () -> change.getString(R.string.msg_mail_sent_forgot_Password)
                .equals(ShadowToast.getTextOfLatestToast()));

        // Only the two new-password fields are retyped; the old password typed earlier is still in
        // its field.
        type(change, R.id.edtNewPassword, "newpass1");
        type(change, R.id.edtCnfNewPassword, "newpass1");
        click(change, R.id.textViewUpdate);
        // PROCEED logs the user out and clears the stored password. Logging in with the new one
        // must then succeed, and it is stored again.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegativeClick).performClick(); // PROCEED
        nextStarted(Login.class);
        assertEquals("", new SharedPrefDB(app()).getPassword());
        Login login = start(Login.class, new Intent(app(), Login.class));
        type(login, R.id.editTextEmailID, email);
        type(login, R.id.editTextPassword, "newpass1");
        click(login, R.id.textViewSubmit);
        nextStarted(CustomSplitActionBarFrag.class);
        assertEquals("newpass1", new SharedPrefDB(app()).getPassword());
    }

    @Test
    public void sendsASupportQuery() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        HelpSettingsFragment help = fromSettings(home(email), R.id.rltHelp, HelpSettingsFragment.class);
        click(help, R.id.textViewContactUs);
        SupportFragment support = start(SupportFragment.class, nextStarted(SupportFragment.class));
        // An empty query is refused with dialogEnterFeedbackText before any request is sent.
        click(support, R.id.textViewSubmit);
        assertEquals(support.getString(R.string.dialogEnterFeedbackText), ShadowToast.getTextOfLatestToast());

        type(support, R.id.edtQueryData, "The plug does not answer after a power cut.");
        click(support, R.id.textViewSubmit);
        waitFor("the reply", () -> support.getString(R.string.succsessQuery).equals(message()));
        // Closing the success dialog finishes the support screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        assertTrue(support.isFinishing());
    }

    @Test
    public void helpScreenOpensWalkthroughFaqAndIconHelpAndAboutShowsTheVersion() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        CustomSplitActionBarFrag home = home(email);
        HelpSettingsFragment help = fromSettings(home, R.id.rltHelp, HelpSettingsFragment.class);
        // Every help row only starts its screen. Of those, only FAQ and icon help are created, to
        // check what they show.
        click(help, R.id.rltOverview);
        nextStarted(OverviewFragmentMain.class);
        click(help, R.id.rltFAQ);
        FAQFragment faq = start(FAQFragment.class, nextStarted(FAQFragment.class));
        // FAQFragment puts FAQLIVE into the paymentUrl extra before PaymentGateway reads it, so
        // the WebView's last URL is that page.
        assertEquals(ServerConstant.FAQLIVE, shadowOf((android.webkit.WebView) faq.findViewById(R.id.webPage)).getLastLoadedUrl());
        click(help, R.id.helpi);
        HelpIFragment icons = start(HelpIFragment.class, nextStarted(HelpIFragment.class));
        assertEquals(icons.getString(R.string.help_i_header), ((TextView) icons.findViewById(R.id.txtHeader)).getText().toString());
        click(help, R.id.textViewContactUs);
        nextStarted(SupportFragment.class);

        // The version text comes from the installed package's versionName, formatted by
        // about_version.
        AboutSettingsFrag about = fromSettings(home, R.id.rltAbout, AboutSettingsFrag.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject creds(String email) throws Exception {
        // Every server call in these tests signs in with the account's e-mail and the shared
        // PASSWORD.
        return new JSONObject().put("email", email).put("password", PASSWORD);
    }

    private static CustomSplitActionBarFrag home(String email) {
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        // The screens opened next read the plugs the home screen's refresh rewrites on its own thread.
        settle();
        return home;
    }

    /** Opens a row of the Settings tab and returns the screen it starts. */
    private static <T extends Activity> T fromSettings(CustomSplitActionBarFrag home, int row, Class<T> cls) {
        // The Settings tab must be showing before its rows can be clicked.
        click(home, R.id.txtTabSettings);
        click(home, row);
        return start(cls, nextStarted(cls));
    }

    /** Switches the plug from another phone of the owner; the plug answers at the next status request. */
    private static void switchOverServer(String email, String msisdn, String op) throws Exception {
        // The operation is sent through clientLog.html as a one-element devices array for this
        // msisdn.
        post("clientLog.html", creds(email).put("devices",
                new JSONArray().put(new JSONObject().put("deviceMsisdn", msisdn).put("deviceOperation", op))));
        post("getAllDeviceStatus.html", creds(email));
    }

    private static View row(ListView list, int position) {
        // Rows are laid out asynchronously, so the wait is for more than position children;
        // position 1 needs two.
        waitFor("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void typeRow(ListView list, int position, String text) {
        ((EditText) row(list, position).findViewById(R.id.editTextInviteUserEmailID)).setText(text);
    }

    private static void clickRow(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as a new row or a toast,
        // before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The messages the inbox list shows. */
    private static List<String> rows(Activity home) {
        // The inbox rows live in the ListView inside the PullToRefreshListView.
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listDevice)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // Rows are built from the adapter rather than the laid-out children, so rows off screen
        // count too; a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(R.id.txtDeviceAckInfo);
            // A row without txtDeviceAckInfo is skipped rather than failing the cast.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static ToggleButton plugToggle(ListView list, String name) {
        // Only laid-out children are searched, so the plug's row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) {
                return (ToggleButton) row.findViewById(R.id.toggleOnOff);
            }
        }
        // Fails the test with the plug's name when no row matches.
        throw new AssertionError("no row for " + name);
    }
}
