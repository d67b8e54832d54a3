/*
 * Robolectric tests of a plug's schedules: the list opened from the home screen, the add and edit
 * screen, swipe and toggle actions on rows, and the boot receiver. Each test seeds schedules
 * through server endpoints as another phone of the owner would, logs in, and opens the list
 * through the plug's scheduler icon. Results are compared in three forms: rows as rendered (rows),
 * the server's stored schedulerData (stored), and the phone's database copy (keptAsSent). New
 * times are built from the current hour plus an offset, wrapped past midnight.
 */
package in.bets.smartplug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.DeviceSchedulerData;

/**
 * The schedule jobs of a plug, from the scheduler icon of its row on the home screen: the list,
 * adding and editing a schedule, enabling and disabling it, deleting it, and the boot receiver.
 * The screen is tall enough to show a full list of six schedules.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class ScheduleJobsTest extends AppTest {

    /**
     * Day flags run from Sunday at index 0 to Saturday at index 6, so indexes 1, 3 and 5 are
     * Monday, Wednesday and Friday.
     */
    private static final Boolean[] WEEKDAYS_MWF = {false, true, false, true, false, true, false};

    /**
     * The list shows schedules newest first and its rows stay unchanged when a delete gets an
     * error reply.
     */
    @Test
    public void listShowsThePlugsSchedulesAndKeepsItsOrderAfterAnErrorReply() throws Exception {
        String email = newAccount();
        String deviceId = deviceId(addPlug(email, "Lamp", false));
        int once = schedule(email, deviceId, "06:00", "07:00");
        schedule(email, deviceId, "18:30", "", WEEKDAYS_MWF);
        schedule(email, deviceId, "", "23:00");
        enable(email, once, false);

        GetSchedulerList list = openList(email);
        // The expected rows run opposite to the order of saving: the third schedule, "-23:00",
        // comes first, and an empty on or off time leaves that side of the dash blank.
        List<String> shown = Arrays.asList("-23:00 enabled", "18:30- Mon Wed Fri enabled", "06:00-07:00 disabled");
        assertEquals(shown, rows(list));
        assertEquals(3, keptAsSent(deviceId, email));
        assertEquals(list.getString(R.string.deleteSchedulerText), text(list, R.id.textMultiScheduler));

        // Another phone deletes the disabled schedule; deleting it here too gets an error reply.
        post("deleteSchedulerServerMulti.html", account(email).put("schedulerId", once));
        // Row 2 is the disabled schedule, and swiping a disabled row reveals its edit and delete
        // icons.
        swipe(row(list, 2));
        row(list, 2).findViewById(R.id.imageViewDelete).performClick();
        waitForMessage("This schedule no longer exists.");
        assertEquals(shown, rows(list));
    }

    @Test
    public void addsARepeatingScheduleFromTheList() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        schedule(email, deviceId(serial), "", "07:00");
        // With the hour at 22, for example, on is "00:15" and off is "03:45"; time and pickTime
        // both wrap the hour mod 24.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String on = time(hour + 2, 15), off = time(hour + 5, 45);

        GetSchedulerList list = openList(email);
        list.findViewById(R.id.imgVAddDevice).performClick();
        MultipleScheduler editor = start(MultipleScheduler.class, nextStarted(MultipleScheduler.class));
        pickTime(editor, R.id.editTxtOnTime, hour + 2, 15);
        pickTime(editor, R.id.editTxtOffTime, hour + 5, 45);
        click(editor, R.id.toggleRepeat);
        click(editor, R.id.textViewMon);
        click(editor, R.id.textViewThu);
        click(editor, R.id.txtSave);

        waitForMessage(editor.getString(R.string.scheduler_text));
        // "NO" to another schedule leaves for the list.
        press(R.id.buttonPositiveClick);
        list = start(GetSchedulerList.class, nextStarted(GetSchedulerList.class));
        // The new schedule is listed first, and its days show as "Mon Thu".
        assertEquals(Arrays.asList(on + "-" + off + " Mon Thu enabled", "-07:00 enabled"), rows(list));
        // The server keeps creation order, the reverse of the list, and stores the period as JSON
        // text with Monday and Thursday set in the Sunday-first array.
        assertEquals(Arrays.asList("-07:00 {\"repeat\":false} enabled",
                on + "-" + off + " {\"repeat\":true,\"days\":[false,true,false,false,true,false,false]} enabled"),
                stored(serial));
        assertEquals(2, keptAsSent(deviceId(serial), email));
    }

    @Test
    public void addRefusesMistakesOpensTheListOnceOnBackAndStopsAtSix() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        // Five one-time schedules, 01:00-01:30 through 05:00-05:30, leave room for one more.
        for (int i = 1; i <= 5; i++) schedule(email, deviceId(serial), time(i, 0), time(i, 30));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        GetSchedulerList list = openList(email);
        list.findViewById(R.id.imgVAddDevice).performClick();
        MultipleScheduler editor = start(MultipleScheduler.class, nextStarted(MultipleScheduler.class));
        // Back with nothing changed opens the list once, and it stays open.
        editor.onBackPressed();
        // startedLists drains every queued start, so the count proves Back opened the list exactly
        // once.
        List<Intent> lists = startedLists();
        assertEquals(1, lists.size());
        list = start(GetSchedulerList.class, lists.get(0));
        assertFalse(list.isFinishing());
        assertEquals(5, rows(list).size());

        list.findViewById(R.id.imgVAddDevice).performClick();
        editor = start(MultipleScheduler.class, nextStarted(MultipleScheduler.class));
        click(editor, R.id.toggleRepeat);
        // Repeat on with no times set trips the empty on/off check first.
        click(editor, R.id.txtSave);
        assertEquals(editor.getString(R.string.scheduler_onoff_empty), message());
        press(R.id.alertButton);

        pickTime(editor, R.id.editTxtOnTime, hour + 2, 0);
        pickTime(editor, R.id.editTxtOffTime, hour + 2, 0);
        click(editor, R.id.txtSave);
        assertEquals(editor.getString(R.string.scheduler_on_off_notequal), message());
        press(R.id.alertButton);

        // With distinct times but repeat on and no day picked, the days check fires next.
        pickTime(editor, R.id.editTxtOffTime, hour + 3, 0);
        click(editor, R.id.txtSave);
        assertEquals(editor.getString(R.string.scheduler_days_empty), message());
        press(R.id.alertButton);
        // None of the refused saves reached the server.
        assertEquals(5, stored(serial).size());

        // Repeat is switched off by that check, so the next Save sends a one-time schedule.
        click(editor, R.id.txtSave);
        // The sixth schedule gets the message for a full list rather than the normal added
        // message.
        waitForMessage(editor.getString(R.string.schedulerFullAdd));
        press(R.id.buttonPositiveClick);
        assertEquals(6, rows(start(GetSchedulerList.class, nextStarted(GetSchedulerList.class))).size());
        // The sixth schedule sits at index 5 on the server and is one-time because the days check
        // switched repeat off.
        assertEquals(time(hour + 2, 0) + "-" + time(hour + 3, 0) + " {\"repeat\":false} enabled", stored(serial).get(5));
    }

    @Test
    public void editsOnlyADisabledSchedule() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        schedule(email, deviceId(serial), "06:00", "07:00");
        // The repeating days are Sunday and Saturday, indexes 0 and 6.
        int weekend = schedule(email, deviceId(serial), "20:00", "21:00", true, false, false, false, false, false, true);
        enable(email, weekend, false);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String off = time(hour + 3, 30);

        GetSchedulerList list = openList(email);
        assertEquals(Arrays.asList("20:00-21:00 Sun Sat disabled", "06:00-07:00 enabled"), rows(list));
        // An enabled schedule offers no editing: swiping it asks to turn it off first.
        swipe(row(list, 1));
        assertEquals(list.getString(R.string.onEditAlert), message());
        // The positive answer leaves the schedule enabled, as the last list check shows.
        press(R.id.buttonPositiveClick);

        swipe(row(list, 0));
        row(list, 0).findViewById(R.id.imageViewEdit).performClick();
        MultipleScheduler editor = start(MultipleScheduler.class, nextStarted(MultipleScheduler.class));
        // The editor opens filled from the chosen schedule, Saturday included.
        assertEquals("20:00", text(editor, R.id.editTxtOnTime));
        assertEquals("21:00", text(editor, R.id.editTxtOffTime));
        assertTrue(((CompoundButton) editor.findViewById(R.id.toggleRepeat)).isChecked());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textViewSatSelected).getVisibility());
        pickTime(editor, R.id.editTxtOffTime, hour + 3, 30);
        click(editor, R.id.txtSave);

        waitForMessage(editor.getString(R.string.modify_scheduler_text));
        press(R.id.buttonPositiveClick);
        list = start(GetSchedulerList.class, nextStarted(GetSchedulerList.class));
        // Saving an edit leaves the schedule enabled even though it was disabled before.
        assertEquals(Arrays.asList("20:00-" + off + " Sun Sat enabled", "06:00-07:00 enabled"), rows(list));
        assertEquals(Arrays.asList("06:00-07:00 {\"repeat\":false} enabled",
                "20:00-" + off + " {\"repeat\":true,\"days\":[true,false,false,false,false,false,true]} enabled"),
                stored(serial));
    }

    @Test
    public void disablesBySwipeAndEnablesByTheRowToggle() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        schedule(email, deviceId(serial), "06:00", "");

        GetSchedulerList list = openList(email);
        swipe(row(list, 0));
        assertEquals(list.getString(R.string.onEditAlert), message());
        // The negative button is the one that disables.
        press(R.id.buttonNegativeClick); // "Disable"
        waitForMessage("Schedule disabled.");
        press(R.id.alertButton);
        assertEquals(Arrays.asList("06:00- disabled"), rows(list));
        assertEquals(Arrays.asList("06:00- {\"repeat\":false} disabled"), stored(serial));
        // The phone still keeps the one schedule after disabling it.
        assertEquals(1, keptAsSent(deviceId(serial), email));

        // The row's toggle asks for confirmation before enabling.
        row(list, 0).findViewById(R.id.toggleOnOff).performClick();
        assertEquals("Do you want to enable the scheduler", message());
        press(R.id.buttonPositiveClick); // "YES"
        waitForMessage("Schedule enabled.");
        press(R.id.alertButton);
        assertEquals(Arrays.asList("06:00- enabled"), rows(list));
        assertEquals(Arrays.asList("06:00- {\"repeat\":false} enabled"), stored(serial));
    }

    @Test
    public void deletesADisabledScheduleBySwipe() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        schedule(email, deviceId(serial), "06:00", "");
        // The second schedule is created and at once disabled; being newest, it is row 0.
        enable(email, schedule(email, deviceId(serial), "08:00", "09:00"), false);

        GetSchedulerList list = openList(email);
        swipe(row(list, 0));
        row(list, 0).findViewById(R.id.imageViewDelete).performClick();
        waitForMessage("Schedule deleted.");
        press(R.id.alertButton);
        assertEquals(Arrays.asList("06:00- enabled"), rows(list));
        assertEquals(Arrays.asList("06:00- {\"repeat\":false} enabled"), stored(serial));
        assertEquals(1, keptAsSent(deviceId(serial), email));
    }

    @Test
    public void bootReadsTheStoredSchedulesAndWritesItsLog() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Lamp", false);
        // All seven days are set, so whatever today is, the schedule has an entry for it.
        schedule(email, deviceId(serial), "06:00", "07:00", true, true, true, true, true, true, true);
        logIn(email, CustomSplitActionBarFrag.class);
        // After log-in the stored plug is flagged as having schedules, which the boot receiver
        // reads.
        assertTrue(new SmartPlugDB(app()).getDeviceList().get(0).isDeviceScheduleStatus());
        File log = new File(Environment.getExternalStorageDirectory(), "log.file");
        // The old log is removed so that only this boot's output is checked.
        log.delete();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper delivers the broadcast to the receiver before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("BootDeviceReciever runs"));
        // Today's entry of the repeating schedule's seven days is read without an error.
        assertFalse(written, written.contains("Exception"));
    }

    // ------------------------------------------------------------------ helpers

    private static String deviceId(String serial) throws Exception {
        // Reads the device id from the server's record for the serial.
        return server.plug(serial).getString("deviceId");
    }

    private static JSONObject account(String email) throws Exception {
        // Builds the account fields each scheduler endpoint is sent, with the OS set to "Android".
        return new JSONObject().put("email", email).put("password", PASSWORD).put("os", "Android");
    }

    /** Saves a schedule from another phone of the owner (days given = repeating) and returns its id. */
    private static int schedule(String email, String deviceId, String on, String off, Boolean... days) throws Exception {
        // With no days given, devicePeriod is left out and the schedule is one-time; with days, it
        // repeats on those days.
        JSONObject s = new JSONObject().put("deviceOnTime", on).put("deviceOffTime", off);
        if (days.length > 0) {
            s.put("devicePeriod", new JSONObject().put("repeat", true).put("days", new JSONArray(Arrays.asList(days))));
        }
        JSONArray all = post("schedulerServerMulti.html", account(email).put("token", "").put("deviceId", deviceId)
                .put("schedulerData", new JSONArray().put(s))).getJSONArray("schedulerData");
        // Takes the id of the last schedule in the reply, which is the one just added.
        return all.getJSONObject(all.length() - 1).getInt("schedulerId");
    }

    private static void enable(String email, int schedulerId, boolean enabled) throws Exception {
        // The server's flag is the inverse of enabled: isReset true disables the schedule.
        post("resetSchedulerServerMulti.html", account(email).put("schedulerId", schedulerId).put("isReset", !enabled));
    }

    /** The plug's schedules as the server keeps them. */
    private static List<String> stored(String serial) throws Exception {
        JSONArray all = server.plug(serial).getJSONArray("schedulerData");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            // devicePeriod is kept as its JSON text, for example {"repeat":false}.
            out.add(s.getString("deviceOnTime") + "-" + s.getString("deviceOffTime") + " " + s.getString("devicePeriod")
                    + (s.getBoolean("deviceScheduleStatus") ? " enabled" : " disabled"));
        }
        return out;
    }

    /** Checks that each schedule this phone keeps for the plug has the off action (set when it has an
     * off time) and the author's e-mail the server sent, and returns how many it keeps. */
    private static int keptAsSent(String deviceId, String email) {
        List<DeviceSchedulerData> kept = new SmartPlugDB(app()).getDevice(deviceId).getDeviceSchedulerData();
        for (DeviceSchedulerData s : kept) {
            // The message names the schedule by its times, so a failing entry can be identified.
            assertEquals(s.getDeviceOnTime() + "-" + s.getDeviceOffTime(), !s.getDeviceOffTime().isEmpty(), s.isDeviceOffAction());
            assertEquals(email, s.getDeviceScheduleByEmail());
        }
        return kept.size();
    }

    /** Logs in and taps the scheduler icon of the plug's row on the home screen. */
    private static GetSchedulerList openList(String email) {
        // Logs in and waits for the plug's row before tapping its scheduler icon.
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        // The list screen reads the plug the home screen's refresh rewrites on its own thread.
        settle();
        // The icon belongs to the plug's row, which exists only once the list has been filled.
        waitFor("the plug's row", () -> home.findViewById(R.id.imgVScheduler) != null);
        home.findViewById(R.id.imgVScheduler).performClick();
        return start(GetSchedulerList.class, nextStarted(GetSchedulerList.class));
    }

    /** Every GetSchedulerList start since the last look at started activities. */
    private static List<Intent> startedLists() {
        List<Intent> out = new ArrayList<>();
        // Other started intents are taken off the queue and discarded.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(GetSchedulerList.class.getName())) {
                out.add(i);
            }
        }
        return out;
    }

    private static View row(GetSchedulerList list, int i) {
        // Only laid-out rows are children of the list, so an index beyond the screen gives null.
        return ((ListView) list.findViewById(R.id.listViewScheduler)).getChildAt(i);
    }

    /** Each row as shown: "on-off[ repeat days] enabled|disabled". */
    private static List<String> rows(GetSchedulerList list) {
        // Runs the main looper for half a second so that pending list updates are drawn before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView view = (ListView) list.findViewById(R.id.listViewScheduler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // The days are added only when the repeat label is visible, so one-time rows end at
            // the dash.
            String days = text(row, R.id.txtViewRepeatValues).trim();
            out.add(text(row, R.id.textViewOnTime) + "-" + text(row, R.id.textViewOffTime)
                    + (row.findViewById(R.id.txtViewRepeat).getVisibility() == View.VISIBLE ? " " + days : "")
                    + (((CompoundButton) row.findViewById(R.id.toggleOnOff)).isChecked() ? " enabled" : " disabled"));
        }
        return out;
    }

    /** A finger drawn right to left across the row's ON time. */
    private static void swipe(View row) {
        View on = row.findViewById(R.id.llOn);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x=120 and lifts at x=20 100 ms later on the same y, a 100-pixel
        // leftward stroke.
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 10, 0));
        on.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 10, 0));
        // The main looper runs for 400 ms afterwards so that the row's reaction is shown before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps the time field and sets the time in the picker it opens. */
    private static void pickTime(MultipleScheduler editor, int field, int hour, int minute) {
        click(editor, field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour wraps mod 24, so 25 sets 1.
        picker.updateTime(hour % 24, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String time(int hour, int minute) {
        // Formats with two digits each and wraps the hour, so time(25, 5) is "01:05".
        return String.format("%02d:%02d", hour % 24, minute);
    }

    private static void waitForMessage(String text) {
        // Waits until the shown message equals the text exactly.
        waitFor("\"" + text + "\"", () -> text.equals(message()));
    }

    private static void press(int button) {
        // Clicks the button with that id in the latest shown dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
