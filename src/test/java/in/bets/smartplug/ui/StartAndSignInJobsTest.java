package in.bets.smartplug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.bets.smartplug.gcm.RegistrationIntentService;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;

/**
 * The jobs of starting the app, the product tour, signing up, logging in, a forgotten password,
 * logging out (by the user and forced by a sign-in on another phone) and the update prompt, each
 * run from where the user starts it against the stand-in server.
 */
public class StartAndSignInJobsTest extends AppTest {

    @Test
    public void startGoesOnToSplashAfterTheStoragePermissionIsRefused() {
        GreenActivity green = Robolectric.buildActivity(GreenActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
        clickDialogButton(R.id.buttonPositiveClick); // the notice's Continue
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(green).getLastRequestedPermission().requestedPermissions[0]);
        green.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textViewMessage).startsWith("Permission denied"));
        clickDialogButton(R.id.buttonPositiveClick);

        nextStarted(Splash.class);
        // Splash is started, then this screen finished, on the screen's own thread.
        waitFor("the start screen to close", green::isFinishing);
    }

    @Test
    public void startLoggedInSyncsAndOpensTheWalkthroughThenHomeOnceThereIsAPlug() throws Exception {
        String email = newAccount();
        logIn(email, OverviewFragmentMain.class);

        startSplash();
        String token = runGcmRegistration();
        nextStarted(OverviewFragmentMain.class);
        SharedPrefDB pref = new SharedPrefDB(app());
        assertEquals(token, pref.getGCMDeviceRegId());
        assertFalse(token.isEmpty());
        waitFor("the brand version and brands", () -> pref.getBrandVersion() == 1f && brandCount() == 6);

        addPlug(email, "Lamp", false);
        startSplash();
        nextStarted(CustomSplitActionBarFrag.class);
    }

    @Test
    public void tourShowsItsPagesAndBuyOnlineOpensTheBrowser() {
        Splash splash = startSplashLoggedOut();
        click(splash, R.id.imgViewTour);
        TourFragmentMain tour = start(TourFragmentMain.class, nextStarted(TourFragmentMain.class));
        android.support.v4.view.ViewPager pager = tour.findViewById(R.id.viewPager);
        int[] tabs = {R.id.first_tab, R.id.second_tab, R.id.third_tab, R.id.fourth_tab};
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            for (int t = 0; t < 4; t++) {
                assertEquals("page " + page + " tab " + t, t == page ? R.drawable.shape_circular_white : R.drawable.shape_circularicon,
                        shadowOf(tour.findViewById(tabs[t]).getBackground()).getCreatedFromResId());
            }
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, tour.findViewById(R.id.buyonline).getVisibility());
        }

        click(tour, R.id.buyonline);
        Intent browser = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void signUpOfAnInvitedUserOpensHomeAndStaysLoggedInAtTheNextStart() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Heater", false);
        String email = newEmail();
        post("inviteUser.html", new JSONObject().put("email", owner).put("password", PASSWORD)
                .put("invitedUserEmail", email).put("deviceId", server.plug(serial).getString("deviceId")));

        Splash splash = startSplashLoggedOut();
        click(splash, R.id.txtRegister);
        Registration reg = start(Registration.class, nextStarted(Registration.class));
        runGcmRegistration();
        type(reg, R.id.editTextName, "New User");
        type(reg, R.id.editTextEmailID, email);
        type(reg, R.id.editTextMobileNo, "9123456780");
        type(reg, R.id.editTextPassword, PASSWORD);
        type(reg, R.id.editTextConfirm, PASSWORD);
        click(reg, R.id.textViewSubmit);
        assertEquals(reg.getString(R.string.dialogAcceptT_C), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.txtT_C);
        nextStarted(TnCFragment.class);
        ((CheckBox) reg.findViewById(R.id.chkT_C)).setChecked(true);
        click(reg, R.id.textViewSubmit);

        nextStarted(CustomSplitActionBarFrag.class);
        assertTrue(server.plug(serial).getJSONArray("users").toString().contains(email));
        assertEquals(1, new SmartPlugDB(app()).getDeviceList().size());

        startSplash();
        nextStarted(CustomSplitActionBarFrag.class);
    }

    @Test
    public void logInOpensHomeWithTheUsersPlugs() throws Exception {
        String email = newAccount();
        addPlug(email, "Fan", false);
        Splash splash = startSplashLoggedOut();
        click(splash, R.id.txtLogin);
        Login login = start(Login.class, nextStarted(Login.class));
        runGcmRegistration();
        type(login, R.id.editTextEmailID, email);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.textViewSubmit);

        assertClearsTask(nextStarted(CustomSplitActionBarFrag.class));
        SharedPrefDB pref = new SharedPrefDB(app());
        assertEquals(email, pref.getEmailId());
        assertTrue(pref.getUserID().startsWith("U"));
        assertEquals("Fan", new SmartPlugDB(app()).getDeviceList().get(0).getDeviceName());
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsWhyAWrongLogInFails() throws Exception {
        String email = newAccount();
        Login login = start(Login.class, new Intent(app(), Login.class));
        click(login, R.id.textViewSubmit);
        assertEquals(login.getString(R.string.dialogEnterEmail), ShadowToast.getTextOfLatestToast());

        type(login, R.id.editTextEmailID, newEmail());
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.textViewSubmit);
        waitForDialog("This e-mail is not registered.");

        type(login, R.id.editTextEmailID, email);
        type(login, R.id.editTextPassword, "wrong12");
        click(login, R.id.textViewSubmit);
        waitForDialog("Incorrect password.");
        assertEquals("", new SharedPrefDB(app()).getUserID());
    }

    @Test
    public void forgotPasswordMailsAKnownEmailAndShowsTheServersMessageForAnUnknownOne() throws Exception {
        String email = newAccount();
        Login login = start(Login.class, new Intent(app(), Login.class));
        click(login, R.id.textViewForgetPassword);
        ForgotPassword forgot = start(ForgotPassword.class, nextStarted(ForgotPassword.class));

        type(forgot, R.id.editTextEmailID, newEmail());
        click(forgot, R.id.textViewSubmit);
        waitForDialog("This e-mail is not registered.");
        clickDialogButton(R.id.alertButton);
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.editTextEmailID, email);
        click(forgot, R.id.textViewSubmit);
        waitForDialog("Your password has been mailed to " + email + ".");
        clickDialogButton(R.id.alertButton);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void logOutFromSettingsClearsLocalDataAndOnlyTheAppsPictures() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File ownPicture = write(new File(pictures, "SmartPlug/.pics/lamp.png"));
        File otherPhoto = write(new File(pictures, "Camera/holiday.jpg"));

        click(home, R.id.txtTabSettings);
        click(home, R.id.rltLogout);
        clickDialogButton(R.id.buttonPositiveClick); // LOGOUT

        assertClearsTask(nextStarted(Splash.class));
        SharedPrefDB pref = new SharedPrefDB(app());
        assertEquals("", pref.getEmailId());
        assertEquals("", pref.getUserID());
        assertEquals(0, brandCount());
        assertFalse(ownPicture.getParentFile().getParentFile().exists());
        assertTrue(otherPhoto.exists());
    }

    @Test
    public void aSignInOnAnotherPhoneLogsThisPhoneOutAtItsNextRequest() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        Login login = start(Login.class, new Intent(app(), Login.class));
        runGcmRegistration();
        type(login, R.id.editTextEmailID, email);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.textViewSubmit);
        Intent home = nextStarted(CustomSplitActionBarFrag.class);
        post("signIn.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("os", "Android").put("token", "another-phone"));

        start(CustomSplitActionBarFrag.class, home);
        assertClearsTask(nextStarted(Splash.class));
        assertEquals(app().getString(R.string.force_logout), ShadowToast.getTextOfLatestToast());
        assertEquals("", new SharedPrefDB(app()).getEmailId());
    }

    @Test
    public void aNewerAppVersionShowsTheUpdatePromptOnceOnTheHomeScreen() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        server.setAppVersion(email, "2.0");
        logIn(email, CustomSplitActionBarFrag.class);

        startSplash();
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));
        waitFor("the plug list refresh", () -> new SharedPrefDB(app()).getLatestVersionCode() == 2f);
        assertEquals(1, updatePrompts().size());
        assertTrue(updatePrompts().get(0).isShowing());
        updatePrompts().get(0).findViewById(R.id.buttonNegativeClick).performClick(); // LATER
        assertFalse(updatePrompts().get(0).isShowing());
        assertFalse(home.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Splash startSplash() {
        return start(Splash.class, new Intent(app(), Splash.class));
    }

    private static Splash startSplashLoggedOut() {
        Splash splash = startSplash();
        waitFor("the log-in choices", () -> splash.findViewById(R.id.txtLogin).getVisibility() == View.VISIBLE);
        return splash;
    }

    /** Runs the GCM registration the screen started, as the system would, and returns the
     * token it stored. */
    private static String runGcmRegistration() {
        Intent i;
        do {
            i = shadowOf(app()).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        assertTrue("RegistrationIntentService started", i != null);
        Robolectric.buildIntentService(RegistrationIntentService.class, i).create().handleIntent();
        return new SharedPrefDB(app()).getGCMDeviceRegId();
    }

    /** The intent opens its screen in a new task, in place of every screen before it. */
    private static void assertClearsTask(Intent i) {
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(both, i.getFlags() & both);
    }

    private static int brandCount() {
        try {
            return new BrandDB(app()).getAllBrands().size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void waitForDialog(String message) {
        waitFor("a dialog saying " + message, () -> message.equals(message()));
    }

    private static List<Dialog> updatePrompts() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.textViewMessage);
            if (message != null && message.getText().toString().contains("newer version")) found.add(d);
        }
        return found;
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
