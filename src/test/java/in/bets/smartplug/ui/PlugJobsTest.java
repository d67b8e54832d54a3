/*
 * Exercises the plug features end to end. Each test first starts Splash, then either logs in
 * through the Login screen or prepares accounts and plugs by posting straight to the server's
 * pages, acts on the screens, and checks both the views and the server's record of the plug. The
 * server lives for the whole JVM, so every test makes fresh accounts with newAccount and fresh
 * plugs with newPlug or addPlug. The private helpers find dialogs by a view they hold, pick list
 * items, reach rows of the pull-to-refresh device list, and act as the user's other phone through
 * join, switchFromAnotherPhone and uploadPicture. A MediaStore shadow makes the gallery picture
 * decode from its real file.
 */
package in.bets.smartplug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.SharedPrefDB;

/**
 * The plug jobs: the setup walkthrough, adding a plug as owner or as second user, the
 * plug list with its refresh, switching, the usage monitor with its mailed report and
 * know-your-savings, each run from where the user starts it against the stand-in server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlugJobsTest.DecodingMedia.class)
public class PlugJobsTest extends AppTest {

    /**
     * Robolectric's own MediaStore.Images.Media.getBitmap hands back a blank 100x100 bitmap
     * whatever the Uri; this one decodes the image behind it, as the platform does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Runs before each test; both permissions are granted up front so no permission notice stands
     * in front of the screens the tests open.
     */
    @Before
    public void startApp() {
        // The app starts at Splash, which sets up the picture folder every image path rests on.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        start(Splash.class, new Intent(app(), Splash.class));
    }

    @Test
    public void walkthroughGotItOpensAddDevice() throws Exception {
        // A fresh account has no plug, so log-in leads to the walkthrough rather than the home
        // screen.
        OverviewFragmentMain overview = start(OverviewFragmentMain.class, logIn(newAccount(), OverviewFragmentMain.class));
        ViewPager pager = (ViewPager) overview.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 0 to 2 of the four keep Got it hidden; only the last page, index 3, shows it.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            assertEquals(View.GONE, overview.findViewById(R.id.gotIt).getVisibility());
        }
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.gotIt).getVisibility());
        click(overview, R.id.gotIt);
        assertNotNull(nextStarted(AddDevice.class));
        // The walkthrough finishes itself when it hands over to AddDevice.
        assertTrue(overview.isFinishing());
    }

    @Test
    public void helpOffersLogOutWhileTheUserHasNoPlug() throws Exception {
        String email = newAccount();
        AddDevice add = openAddDevice(email);
        // The serial opens the form but nothing is saved, so the account still has no plug when
        // Help is opened.
        enterSerial(add, server.newPlug(false));
        click(add, R.id.txtHelp);
        HelpSettingsFragment help = start(HelpSettingsFragment.class, nextStarted(HelpSettingsFragment.class));
        assertEquals(View.VISIBLE, help.findViewById(R.id.rltLogout).getVisibility());
        click(help, R.id.rltLogout);
        nextStarted(Splash.class);
        // Log-out leaves the stored e-mail as the empty string, not null.
        assertEquals("", new SharedPrefDB(app()).getEmailId());
    }

    @Test
    public void ownerAddsPlugWithGalleryPictureAndSavings() throws Exception {
        String email = newAccount();
        OverviewFragmentMain overview = start(OverviewFragmentMain.class, logIn(email, OverviewFragmentMain.class));
        // The log-in's requests are let finish first, so none of them is still running when the
        // brand table is emptied.
        settle();
        // The brand list did not arrive at log-in, so the brand field fetches it.
        new BrandDB(app()).truncateBrandTable();
        AddDevice add = gotIt(overview);
        String serial = server.newPlug(false);

        // The "?" beside the serial field shows where the number is printed.
        dialogWith(R.id.quesImage).findViewById(R.id.quesImage).performClick();
        assertNotNull(nextStarted(SerialNoFrag.class));
        enterSerial(add, serial);

        pickFromList(add, R.id.txtDeviceName, "Lamp");
        click(add, R.id.txtBrandName);
        // A ProgressDialog is itself an AlertDialog, so it is excluded; the wait ends only when
        // the list dialog is the latest one and showing.
        waitFor("the brands", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView brands = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Six brands with Other last; picking index 5 asks for a typed brand, and the typed "acme"
        // is shown as "Acme".
        assertEquals(6, brands.getAdapter().getCount());
        assertEquals("Other", brands.getAdapter().getItem(5));
        brands.performItemClick(null, 5, 5);
        typeInDialog("acme");
        assertEquals("Acme", text(add, R.id.txtBrandName));

        click(add, R.id.txtConnectionType);
        // Position 1 of the connection-type list is expected to read Postpaid.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Postpaid", text(add, R.id.txtConnectionType));

        Bitmap shown = pickGalleryPicture(add);
        // 220 is the width of the icon bitmap as the form shows it.
        assertEquals(220, shown.getWidth());
        // The stand-in cropper keeps the centred square (green, no red or blue band), drawn round.
        assertEquals(Color.GREEN, shown.getPixel(110, 110));
        // The corner lies outside the round drawing, so it is fully transparent.
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        // Across the middle row each pixel is either green or not fully opaque (the round edge);
        // any red from source columns 0 to 49 or blue from 250 to 299 would fail here, proving the
        // crop kept only the centre square.
        for (int x = 0; x < 220; x++) {
            assertTrue("pixel " + x, shown.getPixel(x, 110) == Color.GREEN || Color.alpha(shown.getPixel(x, 110)) < 255);
        }

        click(add, R.id.toggleOnOff);
        type(add, R.id.edtDevicePower, "60");
        click(add, R.id.txtAvgDailyUsage);
        // 5 hours and 30 minutes; the server later holds it as "5:30".
        pickInDialog(R.id.numberPickerHrs, 5, R.id.numberPickerMins, 30);
        click(add, R.id.txtCostPerUnit);
        // 7 rupees and 5 paise show as "7.05": the paise are written with two digits, so 5 becomes
        // 05.
        pickInDialog(R.id.numberPickerRupees, 7, R.id.numberPickerPaise, 5);
        assertEquals("7.05", text(add, R.id.txtCostPerUnit));

        // The cropped picture is written to the picture folder on a thread of its own; Save uploads that file.
        waitFor("the picture to be saved", () -> {
            // listFiles gives null while the folder is missing; a file that exists but is still
            // empty does not count, so the wait ends only once bytes were written.
            File[] saved = new File(ConstantsTags.BASEPATH).listFiles((d, n) -> n.endsWith(".png"));
            return saved != null && saved.length > 0 && saved[0].length() > 0;
        });
        click(add, R.id.txtSave);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));

        // The server's record of the plug, looked up by serial, shows what Save actually sent.
        JSONObject plug = server.plug(serial);
        assertEquals(email, plug.getString("owner"));
        assertEquals("Lamp", plug.getString("deviceName"));
        assertEquals("Acme", plug.getString("brandName"));
        assertEquals("Postpaid", plug.getString("billingType"));
        assertEquals("60", plug.getString("devicePower"));
        assertEquals("5:30", plug.getString("avgUsage"));
        assertEquals("7.05", plug.getString("unitPrice"));
        // The uploaded picture is stored under the plug's deviceId; decoding it confirms the
        // server got the cropped 220-wide icon with its green centre.
        byte[] image = server.image(plug.getString("deviceId"));
        assertNotNull("picture uploaded", image);
        Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(220, uploaded.getWidth());
        assertEquals(Color.GREEN, uploaded.getPixel(110, 110));

        // The home list fills from a refresh that runs on its own thread, so the first row is read
        // only after the requests end.
        settle();
        assertEquals("Lamp", rowText(rowOf(deviceList(home), 0), R.id.txtDeviceName));
    }

    @Test
    public void addPlugOffersANewerAppVersion() throws Exception {
        String email = newAccount();
        OverviewFragmentMain overview = start(OverviewFragmentMain.class, logIn(email, OverviewFragmentMain.class));
        settle();
        // Only this account is told of version 2.0; other dialogs such as the serial prompt may be
        // on top, so every shown dialog is searched, and String.valueOf turns a missing message
        // into "null" so contains does not throw.
        server.setAppVersion(email, "2.0");
        gotIt(overview);
        waitFor("the update prompt", () -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> String.valueOf(text(d, R.id.textViewMessage)).contains("newer version")));
    }

    @Test
    public void addPlugMistakesShowTheirMessages() throws Exception {
        String email = newAccount();
        AddDevice add = openAddDevice(email);

        // The serial dialog is open as soon as AddDevice starts; OK with an empty field puts the
        // serialNoEmpty text into that same dialog.
        Dialog serialDialog = dialogWith(R.id.validation);
        serialDialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(add.getString(R.string.serialNoEmpty), text(serialDialog, R.id.validation));

        ((EditText) serialDialog.findViewById(R.id.editText)).setText("NOSUCH1");
        serialDialog.findViewById(R.id.dialog_ok).performClick();
        // For an unknown serial the app shows a new serial dialog; waiting for a different
        // instance keeps the test from reading the old one.
        waitFor("the serial dialog again", () -> shownDialogWith(R.id.validation) != null && shownDialogWith(R.id.validation) != serialDialog);
        assertEquals("There is no plug with serial number NOSUCH1.", text(dialogWith(R.id.validation), R.id.validation));

        enterSerial(add, server.newPlug(false));
        click(add, R.id.txtSave);
        // Save with no device name stops at a toast.
        assertEquals(add.getString(R.string.p_valid_device_name), ShadowToast.getTextOfLatestToast());

        // A plug already on the account (added meanwhile from another phone).
        String owned = addPlug(email, "Fan", false);
        // Tapping the serial field reopens the serial dialog.
        click(add, R.id.edtDeviceNumber);
        Dialog again = dialogWith(R.id.validation);
        ((EditText) again.findViewById(R.id.editText)).setText(owned);
        again.findViewById(R.id.dialog_ok).performClick();
        waitFor("the already-added notice", () -> shownDialogWith(R.id.alertViewMessage) != null);
        assertEquals(add.getString(R.string.betty_already_added), text(dialogWith(R.id.alertViewMessage), R.id.alertViewMessage));
        // The already-added notice leaves the plug with its single user; no second entry is made.
        assertEquals(1, server.plug(owned).getJSONArray("users").length());
    }

    @Test
    public void joinPlugAnotherUserOwns() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Heater", false);
        String email = newAccount();
        AddDevice add = openAddDevice(email);

        Dialog d = dialogWith(R.id.validation);
        ((EditText) d.findViewById(R.id.editText)).setText(serial);
        d.findViewById(R.id.dialog_ok).performClick();
        waitFor("the offer to join", () -> shownDialogWith(R.id.buttonNegativeClick) != null);
        Dialog offer = dialogWith(R.id.buttonNegativeClick);
        // The join offer names the plug and its serial before the add_as_child text.
        assertEquals("Heater with " + serial + " " + add.getString(R.string.add_as_child), text(offer, R.id.textViewMessage));
        Button ok = (Button) offer.findViewById(R.id.buttonNegativeClick);
        // The button with the negative id is the one labelled OK.
        assertEquals("OK", ok.getText().toString());
        ok.performClick();

        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));
        JSONObject plug = server.plug(serial);
        assertEquals(owner, plug.getString("owner"));
        // Owner first, the joining account second in the users array.
        assertEquals(2, plug.getJSONArray("users").length());
        assertEquals(email, plug.getJSONArray("users").getString(1));
        settle();
        View row = rowOf(deviceList(home), 0);
        assertEquals("Heater", rowText(row, R.id.txtDeviceName));
        assertEquals(home.getString(R.string.child), rowText(row, R.id.txtDeviceMaster));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtDeviceMaster).getVisibility());
    }

    @Test
    public void joinWhenThePlugGotAnOwnerMeanwhile() throws Exception {
        String email = newAccount();
        AddDevice add = openAddDevice(email);
        String serial = server.newPlug(false);
        enterSerial(add, serial);
        pickFromList(add, R.id.txtDeviceName, "TV");
        // These picks differ from what the owner saves next, so the checks below show whose values
        // the server keeps.
        pickFromList(add, R.id.txtBrandName, "Philips");
        // Before Save, another user adds the plug as its owner.
        String owner = newAccount();
        JSONObject device = new JSONObject().put("deviceName", "Television").put("brandName", "Bajaj").put("deviceMsisdn", msisdn(serial))
                .put("deviceMap", false).put("devicePower", "").put("avgUsage", "").put("unitPrice", "").put("billingType", "");
        post("addFirstTimeDevice.html", new JSONObject().put("email", owner).put("password", PASSWORD).put("devices", new JSONArray().put(device)));

        click(add, R.id.txtSave);
        waitFor("the offer to join", () -> shownDialogWith(R.id.buttonNegativeClick) != null);
        Dialog offer = dialogWith(R.id.buttonNegativeClick);
        // Here the offer shows only the name the owner saved, with no serial.
        assertEquals("Television " + add.getString(R.string.add_as_child), text(offer, R.id.textViewMessage));
        offer.findViewById(R.id.buttonNegativeClick).performClick();

        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));
        JSONObject plug = server.plug(serial);
        assertEquals(owner, plug.getString("owner"));
        // The owner's name "Television" stands, not the "TV" picked on this phone.
        assertEquals("Television", plug.getString("deviceName"));
        assertEquals(email, plug.getJSONArray("users").getString(1));
        settle();
        View row = rowOf(deviceList(home), 0);
        assertEquals("Television", rowText(row, R.id.txtDeviceName));
        assertEquals(home.getString(R.string.child), rowText(row, R.id.txtDeviceMaster));
    }

    @Test
    public void plugListShowsPlugsAndRefreshes() throws Exception {
        String email = newAccount();
        String other = newAccount();
        String lamp = addPlug(email, "Lamp", false);
        String fan = addPlug(other, "Fan", false);
        // Each account owns one plug and is second user of the other; the Fan is switched on by
        // its owner.
        join(other, lamp);
        join(email, fan);
        switchFromAnotherPhone(other, fan, "ON");
        byte[] picture = png(64, 64, Color.MAGENTA);
        // The picture is stored under the Lamp's deviceId and the name lamp-photo.png.
        uploadPicture(email, server.plug(lamp).getString("deviceId"), "lamp-photo.png", picture);

        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        ListView list = deviceList(home);
        View lampRow = rowOf(list, 0), fanRow = rowOf(list, 1);
        assertEquals("Lamp", rowText(lampRow, R.id.txtDeviceName));
        assertEquals(home.getString(R.string.master), rowText(lampRow, R.id.txtDeviceMaster));
        // Lamp is off and owned (master); Fan is on and joined (child).
        assertFalse(((ToggleButton) lampRow.findViewById(R.id.toggleOnOff)).isChecked());
        assertEquals("Fan", rowText(fanRow, R.id.txtDeviceName));
        assertEquals(home.getString(R.string.child), rowText(fanRow, R.id.txtDeviceMaster));
        assertTrue(((ToggleButton) fanRow.findViewById(R.id.toggleOnOff)).isChecked());
        // The picture comes through Picasso, and ImageDownloader keeps a copy for offline use.
        ImageView icon = (ImageView) lampRow.findViewById(R.id.imgVDeviceIcon);
        // The wait ends only when the icon holds a 64-pixel-wide bitmap, the size of the uploaded
        // picture.
        waitFor("the plug's picture", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(32, 32));
        // The copy is looked for in the base path stored in SharedPrefDB, under the uploaded file
        // name.
        File kept = new File(new SharedPrefDB(app()).getBasePath(), "lamp-photo.png");
        waitFor("the kept copy", kept::exists);

        // A newer app version is known: the pull still refreshes and its spinner stops.
        server.setAppVersion(email, "1.1");
        switchFromAnotherPhone(other, lamp, "ON");
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listViewDevice);
        pullDown(pull);
        // pullDown starts the refresh at once; the spinner must then stop on its own.
        assertTrue(pull.isRefreshing());
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        // The Lamp, switched from the other phone before the pull, now shows on.
        assertTrue(((ToggleButton) rowOf(list, 0).findViewById(R.id.toggleOnOff)).isChecked());

        click(home, R.id.imgVAddDevice);
        assertNotNull(nextStarted(AddDevice.class));

        // Once no plug is left on the account, the refresh opens the walkthrough.
        post("deleteDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(new JSONObject().put("deviceName", "Fan").put("deviceMsisdn", msisdn(fan)))));
        post("assignMaster.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("deviceMsisdn", msisdn(lamp)).put("deviceNewMasterEmail", other));
        post("deleteDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(new JSONObject().put("deviceName", "Lamp").put("deviceMsisdn", msisdn(lamp)))));
        pullDown(pull);
        assertNotNull(nextStarted(OverviewFragmentMain.class));
        settle();
        // After the requests settle, no second intent is queued, so the walkthrough was started
        // just once.
        assertNull("the walkthrough opens once", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void switchPlugOnAndOff() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        ListView list = deviceList(home);
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listViewDevice);

        // Switched meanwhile from another phone: the plug is busy and says so.
        switchFromAnotherPhone(email, serial, "ON");
        rowOf(list, 0).findViewById(R.id.toggleOnOff).performClick();
        waitFor("the busy notice", () -> shownDialogWith(R.id.alertViewMessage) != null);
        assertEquals("Another action is in progress on Lamp. Please wait.", text(dialogWith(R.id.alertViewMessage), R.id.alertViewMessage));
        // The alert is closed before the pull, which lets the plug answer and the row turn on.
        dialogWith(R.id.alertButton).findViewById(R.id.alertButton).performClick();
        pullDown(pull);
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        assertTrue(((ToggleButton) rowOf(list, 0).findViewById(R.id.toggleOnOff)).isChecked());

        // A second tap starts a switch: the row swaps its toggle for a spinner, a toast confirms,
        // and the server marks the action pending.
        rowOf(list, 0).findViewById(R.id.toggleOnOff).performClick();
        waitFor("the pending spinner", () -> rowOf(list, 0).findViewById(R.id.pbActionPending).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowOf(list, 0).findViewById(R.id.toggleOnOff).getVisibility());
        assertEquals(home.getString(R.string.textToastActionInitiated), ShadowToast.getTextOfLatestToast());
        assertTrue(server.plug(serial).getBoolean("actionPending"));

        // The next refresh settles the action: the toggle returns, unchecked, and the server holds
        // OFF.
        pullDown(pull);
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        View row = rowOf(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.toggleOnOff).getVisibility());
        assertFalse(((ToggleButton) row.findViewById(R.id.toggleOnOff)).isChecked());
        assertEquals("OFF", server.plug(serial).getString("deviceStatus"));
    }

    @Test
    public void rowsScrolledIntoViewTurnTheirRingTheWayOfTheirPlug() throws Exception {
        String email = newAccount();
        // Eight plugs: positions 0 to 3 are switched on, 4 to 7 stay off.
        for (int i = 0; i < 8; i++) {
            String serial = addPlug(email, "Plug " + i, false);
            // The first rows are on; those further down, which reuse their views, are off.
            if (i < 4) switchFromAnotherPhone(email, serial, "ON");
        }
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        ListView list = deviceList(home);
        // Scrolled down as a finger would, so the rows of the plugs that are on leave the screen.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() < 5; i++) {
            list.scrollListBy(list.getHeight() / 4);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The header sits at position 0 and the four plugs that are on at 1 to 4, so a first
        // visible position of 5 or more means all of them are off screen.
        assertTrue(list.getFirstVisiblePosition() >= 5);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) list.getChildAt(i).findViewById(R.id.toggleOnOff);
            // Views without a toggle, such as the pull list's header, are skipped.
            if (toggle == null) continue;
            rows++;
            // The icon's background must come from circle_progress_animation when the toggle is
            // checked and from circle_progress_animation_counter_clock when not.
            assertEquals(toggle.isChecked() ? R.drawable.circle_progress_animation : R.drawable.circle_progress_animation_counter_clock,
                    shadowOf(list.getChildAt(i).findViewById(R.id.llDeviceIcon).getBackground()).getCreatedFromResId());
        }
        // More than one row must have been checked, so the loop above did real work.
        assertTrue(rows > 1);
    }

    @Test
    public void usageMonitorAndMailedReport() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Geyser", false);
        // Gives the plug a power of 2000, a usage of "1:0" and a price of 8.00; the empty name and
        // billing type go along with them.
        post("updateDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(new JSONObject().put("deviceMsisdn", msisdn(serial))
                        .put("devicePower", "2000").put("avgUsage", "1:0").put("unitPrice", "8.00").put("deviceName", "").put("billingType", ""))));
        // On, acknowledged, then off (acknowledged at log-in): the figures no longer grow with time.
        switchFromAnotherPhone(email, serial, "ON");
        // A status request acknowledges the ON before the OFF is sent.
        post("getAllDeviceStatus.html", new JSONObject().put("email", email).put("password", PASSWORD));
        switchFromAnotherPhone(email, serial, "OFF");
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        View row = rowOf(deviceList(home), 0);

        row.findViewById(R.id.imgVArrow).performClick();
        waitFor("the usage figures", () -> row.findViewById(R.id.rltFront).getVisibility() == View.VISIBLE);
        // The server's own monitor reply, read after the app's, gives the figures the row must
        // show; with the plug off they do not move between the two requests.
        JSONObject usage = post("monitor.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("deviceMsisdn", msisdn(serial)));
        assertEquals(home.getString(R.string.lastOnFor), rowText(row, R.id.textViewOnFor));
        assertEquals(usage.getString("deviceLastActionTime"), rowText(row, R.id.textViewDateTime));
        assertEquals(usage.getString("deviceMtdTotalCost"), rowText(row, R.id.textViewMTDCumulativeCost));
        assertEquals(usage.getString("deviceMtdTotalSaving"), rowText(row, R.id.textViewMTDCumulativeSavings));
        assertEquals(usage.getString("deviceMtdOnDuration"), rowText(row, R.id.textViewCumulativeOn));

        // With power, usage and price set, the e-mail link shows, and tapping it ends in the
        // msg_mail_sent toast.
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewEmail).getVisibility());
        row.findViewById(R.id.textViewEmail).performClick();
        waitFor("the mail notice", () -> home.getString(R.string.msg_mail_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void knowYourSavingsOnTheBackOfARow() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Fan", false);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        View row = rowOf(deviceList(home), 0);
        row.findViewById(R.id.imgVArrow).performClick();
        // isShown: the link's own visibility is set in the layout; the monitor reply shows its panel
        waitFor("the savings link", () -> row.findViewById(R.id.textViewKeepYourSaving).isShown());
        // addPlug leaves the savings fields empty, and the e-mail link stays hidden until they are
        // saved below.
        assertEquals(View.GONE, row.findViewById(R.id.textViewEmail).getVisibility());
        row.findViewById(R.id.textViewKeepYourSaving).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rltBack).getVisibility());

        // Saving with nothing filled in stops at the dialogMandatoryFields toast, and the server
        // still holds an empty power.
        row.findViewById(R.id.textViewSave).performClick();
        assertEquals(home.getString(R.string.dialogMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertEquals("", server.plug(serial).getString("devicePower"));

        ((EditText) row.findViewById(R.id.editTextDevicePower)).setText("75");
        row.findViewById(R.id.textViewAvgDailyUsage).performClick();
        // 4 hours 30 minutes and 6 rupees 25 paise become "4:30" and "6.25".
        pickInDialog(R.id.numberPickerHrs, 4, R.id.numberPickerMins, 30);
        row.findViewById(R.id.textViewCostPerUnit).performClick();
        pickInDialog(R.id.numberPickerRupees, 6, R.id.numberPickerPaise, 25);
        row.findViewById(R.id.textViewSave).performClick();
        // After the save the back panel closes, the front returns, and the e-mail link appears.
        waitFor("the e-mail link", () -> row.findViewById(R.id.textViewEmail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.rltBack).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rltFront).getVisibility());
        JSONObject plug = server.plug(serial);
        assertEquals("75", plug.getString("devicePower"));
        assertEquals("4:30", plug.getString("avgUsage"));
        assertEquals("6.25", plug.getString("unitPrice"));
        // The savings update leaves the plug's name as it was.
        assertEquals("Fan", plug.getString("deviceName"));

        // The phone keeps what the server confirmed: the plug's settings show it and send it again.
        DeviceSettingsTest settings = openPlugSettings(home, "Fan").get();
        // The power screen reads what the phone stored from the confirmed save, not a fresh server
        // reply.
        click(settings, R.id.rlPowerSettings);
        PowerSettingsActivity power = start(PowerSettingsActivity.class, nextStarted(PowerSettingsActivity.class));
        assertEquals("75", text(power, R.id.txtPower));
        assertEquals("4:30", text(power, R.id.txtDailyAvgUsage));
        assertEquals("6.25", text(power, R.id.txtCostPerUnit));
        // Save on the settings screen sends the stored values again; the wait ends at the
        // dialogDeviceDetailsUpdated alert, and the server's values are unchanged.
        click(settings, R.id.txtSave);
        waitFor("the update to be confirmed", () -> shownAlerts(home.getString(R.string.dialogDeviceDetailsUpdated)) > 0);
        assertEquals("75", server.plug(serial).getString("devicePower"));
        assertEquals("4:30", server.plug(serial).getString("avgUsage"));
        assertEquals("6.25", server.plug(serial).getString("unitPrice"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in from the app's start (no plugs yet) and opens AddDevice from the walkthrough. */
    private AddDevice openAddDevice(String email) {
        return gotIt(start(OverviewFragmentMain.class, logIn(email, OverviewFragmentMain.class)));
    }

    /**
     * Jumps straight to the last page, where Got it is shown, and builds AddDevice from the intent
     * the walkthrough started.
     */
    private AddDevice gotIt(OverviewFragmentMain overview) {
        ((ViewPager) overview.findViewById(R.id.viewPager)).setCurrentItem(3);
        click(overview, R.id.gotIt);
        return start(AddDevice.class, nextStarted(AddDevice.class));
    }

    /** The last shown dialog that holds the view, failing when none does. */
    private static Dialog dialogWith(int id) {
        // Every showing dialog that holds the view replaces the previous match, so the one shown
        // last wins.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        assertNotNull("a dialog with " + id, found);
        return found;
    }

    /**
     * The form counts as open once Save is visible; the serial field must then echo the number
     * entered.
     */
    private void enterSerial(AddDevice add, String serial) {
        Dialog d = dialogWith(R.id.validation);
        ((EditText) d.findViewById(R.id.editText)).setText(serial);
        d.findViewById(R.id.dialog_ok).performClick();
        waitFor("the form to open", () -> add.findViewById(R.id.txtSave).getVisibility() == View.VISIBLE);
        assertEquals(serial, text(add, R.id.edtDeviceNumber));
    }

    /** Taps the field and picks the item from the list dialog it opens. */
    private void pickFromList(Activity a, int field, String item) {
        click(a, field);
        // Waits for any showing dialog with a list; the item is matched with equals against the
        // adapter's items, so they must be Strings equal to the label.
        waitFor("the list of " + item, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.listView) != null) return true;
            }
            return false;
        });
        ListView list = (ListView) dialogWith(R.id.listView).findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // The label was not among the items.
        throw new AssertionError(item + " not offered");
    }

    private void typeInDialog(String text) {
        // Uses the newest showing dialog with an OK button and fills its text field.
        Dialog d = dialogWith(R.id.dialog_ok);
        ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.findViewById(R.id.dialog_ok).performClick();
    }


    /**
     * Taps the picture, chooses the gallery, returns a 300x200 PNG (red, green and blue bands,
     * the green one a centred 200x200 square), lets the crop screen run and returns the icon shown.
     */
    private Bitmap pickGalleryPicture(AddDevice add) throws Exception {
        // Columns 0 to 49 are red, and 299 - x for x in 0 to 49 gives 250 to 299 in blue, leaving
        // 50 to 249 green: a 200 x 200 square centred in the 300 x 200 image.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 50; x++) {
                source.setPixel(x, y, Color.RED);
                source.setPixel(299 - x, y, Color.BLUE);
            }
        }
        // Written to the cache directory; its file Uri is what DecodingMedia decodes.
        File png = File.createTempFile("gallery", ".png", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromList(add, R.id.imgVDeviceIcon, "Choose from Gallery");
        ShadowActivity shadow = shadowOf(add);
        Intent chooser = shadow.peekNextStartedActivityForResult().intent;
        // The chooser is answered as if the gallery returned the file's Uri, after which the app
        // starts the crop screen for a result.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadow.peekNextStartedActivityForResult().intent;
        // The crop screen is run only as far as setup, and by then it has set an OK result; that
        // result is handed back to AddDevice, which then shows the icon.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ShadowActivity cropShadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        shadow.receiveResult(cropIntent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        return ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgVDeviceIcon)).getDrawable()).getBitmap();
    }

    private static ListView deviceList(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.listViewDevice)).getRefreshableView();
    }

    /** The row shown for the plug at the position (the pull list's header comes first). */
    private static View rowOf(ListView list, int position) {
        // Headers come before plug rows: with one header, plug position 0 is list position 1, and
        // with first visible position 0 it is child 1; the wait ends once that child is laid out.
        int at = position + list.getHeaderViewsCount();
        waitFor("row " + position, () -> list.getChildCount() > at - list.getFirstVisiblePosition());
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** The last shown dialog that holds the view, or null when none does. */
    private static Dialog shownDialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    private static String rowText(View row, int id) {
        // Trimmed because row texts may carry surrounding spaces.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static void pickInDialog(int first, int firstValue, int second, int secondValue) {
        // button1 confirms the picker dialog once both wheels are set.
        Dialog d = dialogWith(first);
        ((NumberPicker) d.findViewById(first)).setValue(firstValue);
        ((NumberPicker) d.findViewById(second)).setValue(secondValue);
        d.findViewById(R.id.button1).performClick();
    }

    private static String msisdn(String serial) throws Exception {
        // The plug's number is read from the server's record for the serial.
        return server.plug(serial).getString("deviceMsisdn");
    }

    /** Another user joins the plug as second user, from their phone. */
    private static void join(String email, String serial) throws Exception {
        // The same page used to add a plug as owner, here with deviceMap true; the helper expects
        // reply code 400.
        JSONObject device = new JSONObject().put("deviceName", "").put("brandName", "").put("deviceMsisdn", msisdn(serial))
                .put("deviceMap", true).put("devicePower", "").put("avgUsage", "").put("unitPrice", "").put("billingType", "");
        JSONObject r = post("addFirstTimeDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(device)));
        assertEquals(400, r.getInt("responseCode"));
    }

    /** Switches the plug from another phone of the account (the plug answers at the next status request). */
    private static void switchFromAnotherPhone(String email, String serial, String op) throws Exception {
        // Sends the operation with the fixed deviceComId D1 and expects reply code 420.
        JSONObject device = new JSONObject().put("deviceComId", "D1").put("deviceOperation", op).put("deviceMsisdn", msisdn(serial));
        JSONObject r = post("clientLog.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(device)).put("deviceMsisdn", msisdn(serial)));
        assertEquals(420, r.getInt("responseCode"));
    }

    /** Uploads a picture of the plug in one chunk, as the owner's other phone would. */
    private static void uploadPicture(String email, String deviceId, String name, byte[] bytes) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(ServerConstant.URL_DEVICE_IMAGE).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("user", email);
        con.setRequestProperty("password", PASSWORD);
        con.setRequestProperty("deviceId", deviceId);
        // The whole picture goes in one chunk: record 1 of 1, with -1 added to the file name.
        con.setRequestProperty("fileName", name + "-1");
        con.setRequestProperty("totalRecord", "1");
        con.setRequestProperty("currentRecord", "1");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(bytes);
        }
        // Only the status is checked; the body is not read.
        assertEquals(200, con.getResponseCode());
    }

    /**
     * A solid-colour PNG of the given size, used as the plug picture uploaded from the other
     * phone.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
