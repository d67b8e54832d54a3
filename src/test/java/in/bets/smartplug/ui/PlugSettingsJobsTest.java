/*
 * Robolectric UI tests that work a plug's settings screens the way a user would, through taps,
 * dialogs and activity results, and then check both the screen and the test server's record of the
 * plug. Each test creates its accounts and plug through the server, logs in, and opens the plug's
 * settings from the home screen. It then acts through the latest shown dialog and waits with
 * waitFor for background requests before asserting. The private helpers at the end find list rows
 * by the text they show, pick dialog list items by label, link extra users through the server's
 * JSON endpoints, and make a gallery photo.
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;

/**
 * The plug settings jobs, started as a user starts them: Settings tab → Device settings → a plug.
 * The screen is a tall phone's, so the lists show every row.
 */
@Config(qualifiers = "w360dp-h900dp")
public class PlugSettingsJobsTest extends AppTest {

    /**
     * Renames, rebrands and adds a picture to a plug in one Save, checks the server record and
     * that exactly one confirmation shows, then renames again without a picture and checks the
     * stored picture file survives.
     */
    @Test
    public void renamesRebrandsAndPicturesAPlug() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Lamp", false);
        // The device id is read now because the uploaded picture is looked up by it after Save.
        String deviceId = server.plug(serial).getString("deviceId");
        // A user starts the app at its splash screen, then logs in.
        start(Splash.class, new Intent(app(), Splash.class));
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        // The brand list fetched at log-in has not arrived on this phone.
        waitFor("the brands fetched at log-in", () -> brandCount() > 1);
        // The wait above lets the log-in fetch finish writing brands before they are wiped, so the
        // table stays empty and the brand dialog later has to load its list again.
        new BrandDB(app()).truncateBrandTable();
        DeviceSettingsTest settings = openPlugSettings(home, "Lamp").get();

        // Name: "Custom" from the appliance list, typed; a name over 15 letters is refused.
        click(settings, R.id.rlDeviceName);
        // The appliance-name dialog is a list, and "Custom" is matched by its localised label,
        // which opens a second dialog with a text field.
        pickListItem(ShadowDialog.getLatestDialog(), app().getString(R.string.custom));
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.editText)).setText("a very long lamp name");
        custom.findViewById(R.id.dialog_ok).performClick();
        // "a very long lamp name" has 21 characters, over the limit, so the app shows a toast and
        // keeps the dialog open; that is why the same dialog's field is filled again below.
        assertEquals(app().getString(R.string.deviceNameMessage), ShadowToast.getTextOfLatestToast());
        ((EditText) custom.findViewById(R.id.editText)).setText("desk lamp");
        custom.findViewById(R.id.dialog_ok).performClick();
        // The shown name is capitalised: typed "desk lamp" appears as "Desk lamp".
        assertEquals("Desk lamp", text(settings, R.id.txtName));

        // Brand: the list comes from the server; "Other" asks for a typed brand.
        click(settings, R.id.txtBrandName);
        // The latest alert dialog is first the loading spinner, because ProgressDialog is itself
        // an AlertDialog, so the wait must skip it to reach the real brand list.
        waitFor("the brand list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        ShadowAlertDialog brands = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The server's brand list is shown in its own order, with Philips first.
        assertEquals("Philips", brands.getItems()[0].toString());
        brands.clickOnItem(java.util.Arrays.asList(brands.getItems()).indexOf("Other"));
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.editText)).setText("acme");
        other.findViewById(R.id.dialog_ok).performClick();
        // As with the name, the typed brand "acme" is shown capitalised.
        assertEquals("Acme", text(settings, R.id.txtBrandName));

        // Picture: chosen from the gallery, then cropped.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera and storage permissions were granted just before, so tapping the picture goes
        // straight to the source dialog with no permission request in between.
        click(settings, R.id.imgVPicture);
        pickListItem(ShadowDialog.getLatestDialog(), "Choose from Gallery");
        // The app starts the gallery for a result; the test answers with a file URI pointing at
        // the generated photo.
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The gallery result makes the app start a crop screen for a result. The test runs
        // CropImageActivity itself and hands its result code and intent back to the settings
        // screen.
        Intent cropIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop result is saved asynchronously, so the test waits for a non-empty .png in the
        // app's picture folder.
        waitFor("the picture to be saved", () -> pictures().length > 0 && pictures()[0].length() > 0);

        click(settings, R.id.txtSave);
        String updated = app().getString(R.string.dialogDeviceDetailsUpdated);
        waitFor("the update to be confirmed", () -> shownAlerts(updated) > 0);
        // The server record is read only after the confirmation alert, which follows the update
        // request.
        JSONObject plug = server.plug(serial);
        assertEquals("Desk lamp", plug.getString("deviceName"));
        assertEquals("Acme", plug.getString("brandName"));
        // The confirmation follows the picture upload, and one press of Save sends one update.
        assertNotNull(server.image(deviceId));

        // Dismissing the confirmation leaves settings and starts the home screen again.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        CustomSplitActionBarFrag after = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));
        // The home list capitalises each word, "Desk Lamp", unlike the settings screen's "Desk
        // lamp".
        waitFor("the home list", () -> rowNamed(after, R.id.listViewDevice, R.id.txtDeviceName, "Desk Lamp") >= 0);
        settle(); // every request has come back, so a second confirmation would be counted
        // Exactly one confirmation: a second update request from the same Save would show a second
        // alert.
        assertEquals(1, shownAlerts(updated));

        // Renamed again with no new picture, the plug keeps its picture file.
        File picture = new File(in.bets.smartplug.ui.constants.ConstantsTags.BASEPATH,
                new SmartPlugDB(app()).getDevice(deviceId).getDeviceImageName());
        // The picture path comes from the image name the app stored for the device under its base
        // folder.
        assertTrue(picture.isFile());
        DeviceSettingsTest again = openPlugSettings(after, "Desk lamp").get();
        click(again, R.id.rlDeviceName);
        pickListItem(ShadowDialog.getLatestDialog(), app().getString(R.string.custom));
        Dialog renamed = ShadowDialog.getLatestDialog();
        ((EditText) renamed.findViewById(R.id.editText)).setText("lamp");
        renamed.findViewById(R.id.dialog_ok).performClick();
        click(again, R.id.txtSave);
        // shownAlerts counts the earlier confirmation too, so 2 means this Save confirmed once.
        waitFor("the update to be confirmed", () -> shownAlerts(updated) == 2);
        assertTrue(picture.isFile());
    }

    /**
     * Fills the power screen's three fields, checks that Save is refused while any of them is
     * empty, and checks that the server stores the values in the shown text form.
     */
    @Test
    public void savesPowerSettings() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Fan", false);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        DeviceSettingsTest settings = openPlugSettings(home, "Fan").get();
        click(settings, R.id.rlPowerSettings);
        // The settings tap only queues an intent, so the power screen is started from that intent.
        PowerSettingsActivity power = start(PowerSettingsActivity.class, nextStarted(PowerSettingsActivity.class));

        click(power, R.id.rlPower);
        Dialog watts = ShadowDialog.getLatestDialog();
        ((EditText) watts.findViewById(R.id.editText)).setText("60");
        watts.findViewById(R.id.dialog_ok).performClick();
        // Saved with the daily use and the cost still empty: refused.
        click(power, R.id.txtSave);
        assertEquals(app().getString(R.string.dialogMandatoryFields), ShadowToast.getTextOfLatestToast());

        click(power, R.id.rlDailyAvgUsage);
        Dialog usage = ShadowDialog.getLatestDialog();
        ((NumberPicker) usage.findViewById(R.id.numberPickerHrs)).setValue(5);
        ((NumberPicker) usage.findViewById(R.id.numberPickerMins)).setValue(30);
        // The time and cost pickers are confirmed with their button1, not the text dialog's
        // dialog_ok.
        usage.findViewById(R.id.button1).performClick();
        click(power, R.id.rlCostPerUnit);
        Dialog cost = ShadowDialog.getLatestDialog();
        ((NumberPicker) cost.findViewById(R.id.numberPickerRupees)).setValue(7);
        ((NumberPicker) cost.findViewById(R.id.numberPickerPaise)).setValue(50);
        cost.findViewById(R.id.button1).performClick();
        // 5 hours and 30 minutes show as "5:30", and 7 rupees 50 paise as "7.50"; the server keeps
        // these same strings.
        assertEquals("5:30", text(power, R.id.txtDailyAvgUsage));
        assertEquals("7.50", text(power, R.id.txtCostPerUnit));

        click(power, R.id.txtSave);
        waitFor("the power settings to be saved", () -> shownAlerts(app().getString(R.string.devicepowerchanged)) > 0);
        JSONObject plug = server.plug(serial);
        assertEquals("60", plug.getString("devicePower"));
        assertEquals("5:30", plug.getString("avgUsage"));
        assertEquals("7.50", plug.getString("unitPrice"));
    }

    /**
     * An owner deleting a plug that others share must first pick a new owner. Blocked users are
     * refused, and after the hand-over the former owner becomes a child with locked fields and can
     * leave alone.
     */
    @Test
    public void handsOverAPlugBeforeLeavingIt() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Heater", false);
        String blocked = addSecondUser(serial);
        String heir = addSecondUser(serial);
        // The owner blocks one of the two extra users through the server before log-in, with the
        // block flag sent as the string "true".
        post("blockUnblock.html", new JSONObject().put("email", owner).put("password", PASSWORD)
                .put("deviceMsisdn", server.plug(serial).getString("deviceMsisdn"))
                .put("deviceUserEmail", blocked).put("deviceUserBlockStatus", "true"));
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        DeviceSettingsTest settings = openPlugSettings(home, "Heater").get();

        // The owner of a plug with other users is asked to hand it over first.
        click(settings, R.id.rlDeleteDevice);
        // The positive button answers the delete confirmation; the app then asks for a new owner
        // instead of deleting.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositiveClick).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.assign_user), text(ask, R.id.textViewMessage));
        // The negative button of the hand-over question opens the users screen in selection mode.
        ask.findViewById(R.id.buttonNegativeClick).performClick();
        ManageUsersActivity users = start(ManageUsersActivity.class, nextStarted(ManageUsersActivity.class));
        assertEquals(app().getString(R.string.select_user), text(users, R.id.txtHeader));
        // A blocked user cannot take it over.
        clickRow(users, blocked);
        assertEquals(app().getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        // After the hand-over the app reloads the plugs from the server on a thread of its own,
        // which rewrites the plug table and then sends this broadcast.
        boolean[] reloaded = {false};
        // The receiver is registered before the heir is chosen, so the broadcast sent after the
        // background reload cannot be missed; the action name is matched exactly as the app spells
        // it.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloaded[0] = true;
            }
        }, new IntentFilter("SMSLocalReciever"));
        clickRow(users, heir);
        // The hand-over confirmation is accepted with its negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegativeClick).performClick();
        waitFor("the hand-over", () -> message().contains("is now the owner"));
        assertEquals(heir, server.plug(serial).getString("owner"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        assertTrue(users.isFinishing());
        // The plug list refreshes from the server: on the Devices tab this user is now a child.
        waitFor("the plugs to be reloaded", () -> reloaded[0]);
        click(home, R.id.txtTabDevices);
        // rowText gives "" until the Heater row exists, so the wait holds until the refreshed row
        // shows the child label.
        waitFor("the refresh", () -> app().getString(R.string.child).equals(
                rowText(home, R.id.listViewDevice, "Heater", R.id.txtDeviceMaster)));
        assertFalse(storedPlug("Heater").isDeviceIsMaster());

        // As a child the user sees the name, brand and picture locked, and leaving removes only
        // this user's link.
        DeviceSettingsTest child = openPlugSettings(home, "Heater").get();
        int hint = app().getResources().getColor(R.color.hint_color_light_grey);
        assertEquals(hint, ((TextView) child.findViewById(R.id.txtName)).getCurrentTextColor());
        assertEquals(hint, ((TextView) child.findViewById(R.id.txtBrandName)).getCurrentTextColor());
        // Counting shown dialogs before and after the three taps proves that none of the locked
        // fields opened a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(child, R.id.rlDeviceName);
        click(child, R.id.txtBrandName);
        click(child, R.id.imgVPicture);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // With Save hidden, a child cannot send changes from this screen.
        assertEquals(View.GONE, child.findViewById(R.id.txtSave).getVisibility());
        click(child, R.id.rlDeleteDevice);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositiveClick).performClick();
        // Leaving the plug returns the app to the splash screen.
        nextStarted(Splash.class);
        JSONObject plug = server.plug(serial);
        assertEquals(heir, plug.getString("owner"));
        // After the former owner leaves, two links remain: the heir's and the blocked user's.
        assertEquals(2, plug.getJSONArray("users").length());
        assertTrue(plug.getJSONArray("users").toString().contains(blocked));
    }

    /**
     * A sole user's delete asks the server to reset the plug. The home list then greys the row
     * until a later refresh finds the plug reset and drops it.
     */
    @Test
    public void resetsAPlugItsOnlyUserDeletes() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Geyser", false);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        DeviceSettingsTest settings = openPlugSettings(home, "Geyser").get();
        click(settings, R.id.rlDeleteDevice);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositiveClick).performClick();
        waitFor("the delete to be confirmed", () -> shownAlerts(app().getString(R.string.dialogDeleteDevice)) > 0);
        // The server only flags the reset at this point; owner and users are cleared later.
        assertTrue(server.plug(serial).getBoolean("isDeviceResetIP"));

        // The home list marks the plug as being reset; it keeps the mark through the first refresh,
        // and a later refresh finds the plug reset and gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        CustomSplitActionBarFrag after = start(CustomSplitActionBarFrag.class, nextStarted(CustomSplitActionBarFrag.class));
        settle(); // the first refresh has come back
        View row = rowView(after, R.id.listViewDevice, "Geyser");
        // imageViewItemDisable is the overlay that marks the row as being reset.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewItemDisable).getVisibility());
        // Pulling to refresh makes the app see the finished reset and move to the overview screen.
        pullDown((PullToRefreshListView) after.findViewById(R.id.listViewDevice));
        nextStarted(OverviewFragmentMain.class);
        assertEquals("", server.plug(serial).getString("owner"));
        assertEquals(0, server.plug(serial).getJSONArray("users").length());
    }

    /**
     * Covers the users list's owner, child and pending marks; refusing to block a user who already
     * left; restricting new users; blocking a child; and the refresh that drops the leaver.
     */
    @Test
    public void managesThePlugsUsers() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Television", false);
        String child = addSecondUser(serial);
        String leaver = addSecondUser(serial);
        String invitee = newEmail();
        // An invitation sent through the server makes the invitee appear as pending.
        post("inviteUser.html", new JSONObject().put("email", owner).put("password", PASSWORD)
                .put("deviceId", server.plug(serial).getString("deviceId")).put("invitedUserEmail", invitee));
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        // The controller is kept so that openUsers can resume and pause the same settings screen
        // on each visit.
        ActivityController<DeviceSettingsTest> settings = openPlugSettings(home, "Television");

        // The list: this user is the owner, the others children, the invitee pending.
        ManageUsersActivity users = openUsers(settings);
        // drawableOf compares the resource id each image was created from, so owner and child
        // legends are told apart.
        assertEquals(R.drawable.master_legend, drawableOf(users.findViewById(R.id.imageViewYouIsMaster)));
        View row = rowView(users, R.id.listViewManageUsers, child);
        assertEquals(R.drawable.child_legend, drawableOf(row.findViewById(R.id.imageViewUserType)));
        assertEquals(app().getString(R.string.active), text(row, R.id.textViewUserStatus));
        assertEquals(View.VISIBLE, rowView(users, R.id.listViewManageUsers, invitee).findViewById(R.id.textViewUserPending).getVisibility());
        // A user who left meanwhile cannot be blocked.
        post("deleteDevice.html", new JSONObject().put("email", leaver).put("password", PASSWORD)
                .put("devices", new org.json.JSONArray().put(new JSONObject().put("deviceMsisdn", server.plug(serial).getString("deviceMsisdn")))));
        clickRow(users, leaver);
        pickListItem(ShadowDialog.getLatestDialog(), "Block");
        // The server refuses the block, and the app shows its reply saying the user does not use
        // the plug.
        waitFor("the refusal", () -> message().contains("does not use"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();

        // Restrict new users.
        users = openUsers(settings);
        users.findViewById(R.id.checkBoxForbidUser).performClick();
        click(users, R.id.txtSave);
        waitFor("the restriction", () -> message().equals(app().getString(R.string.device_restricted)));
        assertTrue(server.plug(serial).getBoolean("deviceIsForbid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();

        // Block the child.
        users = openUsers(settings);
        // Reopening shows the restriction read back as checked.
        assertTrue(((CheckBox) users.findViewById(R.id.checkBoxForbidUser)).isChecked());
        clickRow(users, child);
        pickListItem(ShadowDialog.getLatestDialog(), "Block");
        // The success message is the user's e-mail directly followed by the localised suffix.
        waitFor("the block", () -> message().equals(child + app().getString(R.string.blocked_successfully)));
        assertEquals(app().getString(R.string.blocked), text(rowView(users, R.id.listViewManageUsers, child), R.id.textViewUserStatus));
        // The block is checked in the serialised JSON of the server's user entries.
        assertTrue(server.plug(serial).getJSONArray("deviceUsers").toString().contains("\"deviceUserBlockStatus\":true"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        // The plug list refreshes from the server: the user who left is gone.
        waitFor("the refresh", () -> {
            // read once: the refresh rewrites the table on its own thread
            Device stored = storedPlug("Television");
            return stored != null && stored.getDeviceUsersList().size() == 1;
        });
        users = openUsers(settings);
        // rowView returns null when no laid-out row shows the e-mail.
        assertNull(rowView(users, R.id.listViewManageUsers, leaver));
        assertEquals(app().getString(R.string.blocked), text(rowView(users, R.id.listViewManageUsers, child), R.id.textViewUserStatus));
    }

    /**
     * Checks the balance request by SMS: a denied permission shows a reason and sends nothing, and
     * a granted one sends a USSD command to the plug's number.
     */
    @Test
    public void checksTheSimBalanceBySms() throws Exception {
        String owner = newAccount();
        String serial = addPlug(owner, "Water Motor", false);
        JSONObject plug = server.plug(serial);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(owner, CustomSplitActionBarFrag.class));
        DeviceSettingsTest settings = openPlugSettings(home, "Water Motor").get();
        // The shadow records every text the app sends through the default SmsManager.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // The user refuses to let the app send SMS: nothing is sent and the app says why.
        click(settings, R.id.rlCheckBalance);
        // The tap only requests SEND_SMS; the result is delivered by calling
        // onRequestPermissionsResult directly with the captured request code.
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, ask.requestedPermissions[0]);
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to send SMS. The balance cannot be checked.",
                text(ShadowDialog.getLatestDialog(), R.id.textViewMessage));
        assertNull(sms.getLastSentTextMessageParams());

        click(settings, R.id.rlCheckBalance);
        ask = shadowOf(settings).getLastRequestedPermission();
        // The permission is granted before the result is delivered, so a permission check inside
        // the app's handler passes as well.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals(plug.getString("deviceMsisdn"), sent.getDestinationAddress());
        // The text wraps the server's USSD code as AT+CUSD=1,"code".
        assertEquals("AT+CUSD=1,\"" + plug.getString("deviceUssdBalance") + "\"", sent.getText());
    }

    // ------------------------------------------------------------------ helpers

    /** A new account that adds the plug as its second user, over the server. */
    private static String addSecondUser(String serial) throws Exception {
        // Looks up the plug by serial, marks the returned device with deviceMap true, and adds it
        // to the new account as a first-time device.
        String email = newAccount();
        JSONObject found = post("getDeviceBySerialNo.html", new JSONObject().put("email", email)
                .put("password", PASSWORD).put("deviceSerialNo", serial));
        JSONObject device = found.getJSONObject("devices").put("deviceMap", true);
        post("addFirstTimeDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new org.json.JSONArray().put(device)));
        return email;
    }

    /** The plug settings' Manage users: leaves the settings screen and opens the users screen. */
    private static ManageUsersActivity openUsers(ActivityController<DeviceSettingsTest> settings) {
        // The settings screen was paused when the previous visit left it, so it is resumed before
        // the tap and paused again as leaving would do.
        settings.resume();
        click(settings.get(), R.id.rlUsers);
        settings.pause();
        return start(ManageUsersActivity.class, nextStarted(ManageUsersActivity.class));
    }

    /**
     * Clicks the users list row whose e-mail field shows the address; it fails the test if no such
     * row is laid out, and passes the row index as both position and id.
     */
    private static void clickRow(ManageUsersActivity users, String email) {
        ListView lv = (ListView) users.findViewById(R.id.listViewManageUsers);
        int row = rowNamed(users, R.id.listViewManageUsers, R.id.textViewEmailId, email);
        assertTrue(email + " listed", row >= 0);
        lv.performItemClick(null, row, row);
    }

    /** The plug as the app has stored it, or null while the list is being rewritten. */
    private static Device storedPlug(String name) {
        // Matches the stored device name exactly and returns the first hit.
        for (Device d : new SmartPlugDB(app()).getDeviceList()) {
            if (d.getDeviceName().equals(name)) return d;
        }
        return null;
    }

    /**
     * Gives the drawable resource id an ImageView was set from.
     */
    private static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Any failure reading the brand table counts as 0, so the log-in wait keeps polling instead of
     * failing.
     */
    private static int brandCount() {
        try {
            return new BrandDB(app()).getAllBrands().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The row on screen that shows the text, or null. */
    private static View rowView(Activity a, int listId, String text) {
        ListView lv = listView(a, listId);
        // Only laid-out children are searched, so a row must fit on the screen to be found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (shows(lv.getChildAt(i), text)) return lv.getChildAt(i);
        }
        return null;
    }

    /**
     * Gives "" when no row shows rowText, so polling callers compare without a null check.
     */
    private static String rowText(Activity a, int listId, String rowText, int textId) {
        View row = rowView(a, listId, rowText);
        return row == null ? "" : ((TextView) row.findViewById(textId)).getText().toString();
    }

    /**
     * Searches depth first through a view tree for a TextView whose trimmed text equals the given
     * text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Picks a dialog list item by its adapter item's toString and fails with "not offered" when no
     * item matches.
     */
    private static void pickListItem(Dialog dialog, String item) {
        ListView lv = (ListView) dialog.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).toString().equals(item)) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** A photo in the phone's gallery. */
    private static File photo() throws Exception {
        // A 160×120 solid blue PNG in the app's external files folder, used as the gallery result.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * listFiles gives null when the folder does not exist, which becomes an empty array so callers
     * can test its length.
     */
    private static File[] pictures() {
        File[] files = new File(in.bets.smartplug.ui.constants.ConstantsTags.BASEPATH).listFiles((d, n) -> n.endsWith(".png"));
        return files == null ? new File[0] : files;
    }
}
