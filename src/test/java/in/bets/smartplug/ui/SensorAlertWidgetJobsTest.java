/*
 * Drives the app's motion sensor, push, payment, widget and background service flows under
 * Robolectric, each test making its own account and plugs and acting through the real screens,
 * dialogs and services. Screens are started from the intents the app itself recorded (nextStarted,
 * nextService), so each step follows the app's own navigation rather than a hand-built path.
 * Results that arrive through server replies or list refreshes are checked with waitFor on a
 * condition instead of a direct assertion. The helpers at the end wrap checked server lookups for
 * use inside those conditions, walk view trees for repeated row icons, replay GCM pushes and fake
 * a pull-to-refresh gesture.
 */
package in.bets.smartplug.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import in.bets.smartplug.gcm.GCMNotificationIntentService;
import in.bets.smartplug.service.ExtraService;
import in.bets.smartplug.service.ServiceIntruderSchedulerCancel;
import in.bets.smartplug.service.ServiceMotionSensorRestart;
import in.bets.smartplug.service.UploadImageService;
import in.bets.smartplug.service.WidgetService;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.NotificationIDConstants;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.widgets.WidgetProvider;

/**
 * The jobs of the motion sensor with emergency contacts, intruder alerts and other pushes, paying
 * for an expired plug, the home-screen widget and the background services.
 */
public class SensorAlertWidgetJobsTest extends AppTest {

    @Test
    public void motionSensorIsArmedWithTwoContactsAndTurnedOff() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Hall", false);
        // setup() runs the home screen through create, start and resume, so the same controller
        // can later pause, stop and restart it around the sensor screen.
        ActivityController<CustomSplitActionBarFrag> controller = Robolectric.buildActivity(
                CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class)).setup();
        CustomSplitActionBarFrag home = controller.get();
        // The sensor screen reads the plug the home screen's refresh rewrites on its own thread.
        settle();
        waitFor("the plug row", () -> sensorIcons(home).size() == 1);

        sensorIcons(home).get(0).performClick();
        // The home screen is paused and stopped as if the sensor screen covered it;
        // restart().resume() further down brings it back so it redraws the row icons.
        controller.pause().stop();
        ActivityMotionSensor sensor = start(ActivityMotionSensor.class, nextStarted(ActivityMotionSensor.class));
        click(sensor, R.id.toggleOnOff);
        Dialog contacts = ShadowDialog.getLatestDialog();
        // A number that is too short is refused with its hint; no number at all with its toast.
        type(contacts, R.id.editTextEmergencyContact1, "98765");
        contacts.findViewById(R.id.textViewProceed).performClick();
        assertEquals(sensor.getString(R.string.red_hint_MS_wrong_no),
                ((TextView) contacts.findViewById(R.id.editTextEmergencyContact1)).getHint().toString());
        // The same Proceed now gets the blank-number toast, which relies on the first refusal
        // having left contact 1 without text.
        contacts.findViewById(R.id.textViewProceed).performClick();
        assertEquals(sensor.getString(R.string.blankno), ShadowToast.getTextOfLatestToast());

        // The second contact's country code is picked from the list of countries.
        contacts.findViewById(R.id.textViewEmergencyCC2).performClick();
        Intent pick = nextStarted(ListOfCountries.class);
        ListOfCountries countries = start(ListOfCountries.class, pick);
        type(countries, R.id.countrylist_edt_country_search, "United States of");
        ListView list = countries.findViewById(R.id.ListView01);
        // The search leaves the wanted country as the first row, so position 0 picks it, and its
        // code shows as "+1" below.
        list.performItemClick(null, 0, 0);
        // The result of one separately started activity is not passed to another here, so the
        // country screen's result code and intent are handed back to the sensor screen by hand,
        // keyed by the original request.
        shadowOf(sensor).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+1", ((TextView) contacts.findViewById(R.id.textViewEmergencyCC2)).getText().toString());

        type(contacts, R.id.editTextEmergencyContact1, "9876543210");
        type(contacts, R.id.editTextEmergencyContact2, "2025550143");
        contacts.findViewById(R.id.textViewProceed).performClick();
        // The server marks the plug pending once it has taken the request, before the plug itself
        // answers.
        waitFor("the server to take the request", () -> plug(serial).optBoolean("motionSensorPending"));
        JSONObject p = plug(serial);
        assertEquals("9876543210", p.getString("deviceMotionSensorEmergencyContactOne"));
        // Contact 1's code was never picked, so it keeps "91"; codes are stored without the plus
        // sign, so the "+1" on screen is stored as "1".
        assertEquals("91", p.getString("deviceMotionSensorEmergencyContactOneCC"));
        assertEquals("2025550143", p.getString("deviceMotionSensorEmergencyContactTwo"));
        assertEquals("1", p.getString("deviceMotionSensorEmergencyContactTwoCC"));
        waitFor("the activation notice", () -> sensor.getString(R.string.msg_sensor_activate).equals(
                text(ShadowDialog.getLatestDialog(), R.id.alertViewMessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();
        // Dismissing the activation notice closes the sensor screen.
        assertTrue(sensor.isFinishing());

        // The list shows the sensor pending; while it is, the screen is not opened again.
        controller.restart().resume();
        waitFor("the pending icon", () -> iconOf(sensorIcons(home).get(0)) == R.drawable.motionsensor_grey);
        sensorIcons(home).get(0).performClick();
        // While the change is pending, a tap shows the disable message instead of opening the
        // sensor screen again.
        assertEquals(home.getString(R.string.motion_sensor_disable), text(ShadowDialog.getLatestDialog(), R.id.alertViewMessage));
        ShadowDialog.getLatestDialog().dismiss();
        // The pull-down asks the server for the plug's state, which ends the pending phase so the
        // armed icon can show.
        refresh(home);
        waitFor("the armed icon", () -> iconOf(sensorIcons(home).get(0)) == R.drawable.motionsensorenable);

        // Opened again, it shows the contacts with their stored country codes, and turns off.
        sensorIcons(home).get(0).performClick();
        ActivityMotionSensor again = start(ActivityMotionSensor.class, nextStarted(ActivityMotionSensor.class));
        assertTrue(((ToggleButton) again.findViewById(R.id.toggleOnOff)).isChecked());
        // Each number is shown as its index, a plus, the stored code and the number, for example
        // "+91" with "9876543210".
        assertEquals("1. +919876543210", ((TextView) again.findViewById(R.id.textViewNo1)).getText().toString());
        assertEquals("2. +12025550143", ((TextView) again.findViewById(R.id.textViewNo2)).getText().toString());
        click(again, R.id.toggleOnOff);
        waitFor("the deactivation notice", () -> again.getString(R.string.msg_sensor_deactivate).equals(
                text(ShadowDialog.getLatestDialog(), R.id.alertViewMessage)));
        // Turning off also leaves the plug pending until the next refresh settles it.
        assertTrue(plug(serial).optBoolean("motionSensorPending"));
        refresh(home);
        waitFor("the off icon", () -> iconOf(sensorIcons(home).get(0)) == R.drawable.motionsensor);
        assertFalse(plug(serial).optBoolean("deviceMotionSensorState"));
    }

    @Test
    public void pushesPostTheirNotificationAndAnIntruderAlertReArmsOrStopsTheSensor() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Door", false);
        String deviceId = plug(serial).getString("deviceId");
        // The sensor must already be armed for the intruder pushes to have a sensor to stop or
        // re-arm.
        armSensor(email, serial);
        // Only the side effect of logging in is needed; the returned intent is not used.
        logIn(email, CustomSplitActionBarFrag.class);

        // The plug acknowledges a switch: one notification in the inbox style, the badge goes up.
        push("alertType", "DEVICE_ACK", "alertBody", "Door switched ON.", "deviceId", deviceId, "deviceStatus", "ON");
        // The acknowledgement is looked up under notification id 0, unlike the intruder alert,
        // which has its own id.
        waitFor("the acknowledgement notification", () -> notifications().getNotification(0) != null);
        assertEquals(1, new SharedPrefDB(app()).getNotificationBadge());

        // The sensor sees someone: its own notification, and the dialog, whose Cancel stops the alerts.
        assertTrue(server.motionDetected(serial));
        push("alertType", "DEVICE_INTRUDER", "alertBody", "Intruder detected near Door.", "deviceId", deviceId);
        ActivityDialog alert = start(ActivityDialog.class, nextStarted(ActivityDialog.class));
        waitFor("the intruder notification", () -> notifications().getNotification(NotificationIDConstants.INTRUDER_DETECTED) != null);
        assertEquals("Intruder detected near Door.", ((TextView) alert.findViewById(R.id.textViewEmergencyMessage)).getText().toString());
        click(alert, R.id.buttonCancel);
        // Cancel is checked through the server's alert log for this account rather than through
        // the plug record.
        waitFor("the alerts to stop", () -> logged(email, "Intruder alerts of Door stopped."));

        // A second alert: Turn on re-arms the sensor.
        push("alertType", "DEVICE_INTRUDER", "alertBody", "Intruder detected near Door.", "deviceId", deviceId);
        ActivityDialog again = start(ActivityDialog.class, nextStarted(ActivityDialog.class));
        click(again, R.id.buttonTurnOn);
        waitFor("the sensor to be re-armed", () -> plug(serial).optBoolean("motionSensorPending"));
        waitFor("the dialog to close", again::isFinishing);

        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, new Intent(app(), CustomSplitActionBarFrag.class));
        // Three pushes were delivered (one acknowledgement and two intruder alerts), so the tab
        // badge reads 3.
        assertEquals("3", ((TextView) home.findViewById(R.id.txtTabBadge)).getText().toString());
    }

    @Test
    public void homeScreenRestartAndCancelExtrasReArmOrStopTheSensor() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Gate", false);
        String deviceId = plug(serial).getString("deviceId");
        armSensor(email, serial);
        logIn(email, CustomSplitActionBarFrag.class);

        // A notification tap is simulated by opening MainActivity with the CANCEL type; the
        // service it starts is only recorded, so the test builds and runs that service from the
        // recorded intent.
        start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(MainActivity.NOTIFICATION_INTENT_TYPE, "CANCEL").putExtra("deviceId", deviceId));
        Robolectric.buildService(ServiceIntruderSchedulerCancel.class, nextService(ServiceIntruderSchedulerCancel.class))
                .create().startCommand(0, 1);
        waitFor("the alerts to stop", () -> logged(email, "Intruder alerts of Gate stopped."));

        start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(MainActivity.NOTIFICATION_INTENT_TYPE, "RESTART").putExtra("deviceId", deviceId));
        Robolectric.buildService(ServiceMotionSensorRestart.class, nextService(ServiceMotionSensorRestart.class))
                .create().startCommand(0, 1);
        waitFor("the sensor to be re-armed", () -> plug(serial).optBoolean("motionSensorPending"));
        waitFor("its notice", () -> "Motion Sensor Activated".equals(ShadowToast.getTextOfLatestToast()));

        // Asked again while the sensor is still changing, the server refuses: no such notice.
        ShadowToast.reset();
        start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(MainActivity.NOTIFICATION_INTENT_TYPE, "RESTART").putExtra("deviceId", deviceId));
        Robolectric.buildService(ServiceMotionSensorRestart.class, nextService(ServiceMotionSensorRestart.class))
                .create().startCommand(0, 1);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedTurnOffLeavesTheSensorToggleWorking() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Hall", false);
        armSensor(email, serial);
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        waitFor("the plug row", () -> sensorIcons(home).size() == 1);
        sensorIcons(home).get(0).performClick();
        ActivityMotionSensor sensor = start(ActivityMotionSensor.class, nextStarted(ActivityMotionSensor.class));

        // Armed again meanwhile from another phone, the sensor is changing, so turning it off is refused.
        post("updateMotionSensorState.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("deviceMsisdn", plug(serial).getString("deviceMsisdn")).put("deviceMotionSensorState", "true"));
        click(sensor, R.id.toggleOnOff);
        waitFor("the refusal", () -> message().contains("still changing"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertButton).performClick();

        // The next tap turns it on: the contacts are asked for.
        click(sensor, R.id.toggleOnOff);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editTextEmergencyContact1));
    }

    @Test
    public void expiredPlugOpensThePaymentPageAndStaysExpired() throws Exception {
        String email = newAccount();
        // The true flag gives a plug whose subscription has run out, as the expiry checks below
        // expect.
        String serial = addPlug(email, "Porch", true);
        String expiry = plug(serial).getString("expiryDate");
        CustomSplitActionBarFrag home = start(CustomSplitActionBarFrag.class, logIn(email, CustomSplitActionBarFrag.class));
        settle();
        waitFor("the plug row", () -> sensorIcons(home).size() == 1);
        sensorIcons(home).get(0).performClick();
        ActivityMotionSensor sensor = start(ActivityMotionSensor.class, nextStarted(ActivityMotionSensor.class));
        click(sensor, R.id.toggleOnOff);
        Dialog contacts = ShadowDialog.getLatestDialog();
        type(contacts, R.id.editTextEmergencyContact1, "9876543210");
        contacts.findViewById(R.id.textViewProceed).performClick();
        waitFor("the subscription notice", () -> "PAY NOW".equals(text(ShadowDialog.getLatestDialog(), R.id.buttonNegativeClick)));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textViewMessage).contains("expired"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegativeClick).performClick();
        Intent pay = nextStarted(PaymentGateway.class);
        // The payment URL travels as an extra whose key is a string resource, so the same key
        // reads it back from both intents.
        String url = pay.getStringExtra(sensor.getString(R.string.paymentUrl));
        PaymentGateway page = start(PaymentGateway.class, pay);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webPage)).getLastLoadedUrl());
        // The page body is fetched twice: once as the failure message, once for the check that it
        // still reports UNPAID.
        assertTrue(fetch(url), fetch(url).contains("UNPAID"));

        // A push about the expiry offers the same page.
        push("alertType", "DEVICE_EXPIRED", "alertBody", "The subscription of Porch expired.",
                "deviceId", plug(serial).getString("deviceId"), "paymentGwUrl", url);
        ActivityDialogExpire expire = start(ActivityDialogExpire.class, nextStarted(ActivityDialogExpire.class));
        assertEquals("The subscription of Porch expired.", ((TextView) expire.findViewById(R.id.textViewEmergencyMessage)).getText().toString());
        click(expire, R.id.buttonTurnOn);
        Intent payAgain = nextStarted(PaymentGateway.class);
        assertEquals(url, payAgain.getStringExtra(sensor.getString(R.string.paymentUrl)));
        // The CALLER extra marks that the payment page was opened from the expiry push rather than
        // from the sensor screen.
        assertEquals(PaymentGateway.PUSH_NOTI, payAgain.getStringExtra(PaymentGateway.CALLER));

        // Neither visit to the payment page pays, so the expiry date is unchanged and the sensor
        // never went pending.
        assertEquals(expiry, plug(serial).getString("expiryDate"));
        assertFalse(plug(serial).optBoolean("motionSensorPending"));
    }

    @Test
    public void widgetListsThePlugsFollowsTheAppAndSwitchesATappedPlug() throws Exception {
        String email = newAccount();
        addPlug(email, "Lamp", false);
        String serial = addPlug(email, "Fan", false);
        String deviceId = plug(serial).getString("deviceId");
        // A widget instance is registered with the shadow widget manager so the service has a real
        // widget id to serve.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.widget_layout);
        Intent adapter = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // The row factory is taken straight from the created service, as the widget host would get
        // it.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, adapter).create().get()
                .onGetViewFactory(adapter);
        // Before any login no plug list is stored, so the widget has no rows.
        assertEquals(0, rows.getCount());

        // Logging in stores the plug list, and the app tells the widget to reload it.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("widget_recevier"));
        logIn(email, CustomSplitActionBarFrag.class);
        waitFor("the widget to be told", () -> told[0]);
        // The factory only re-reads the stored list when told its data changed, as a widget host
        // would do on that broadcast.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // Fan was added second, so it is expected at index 1 after Lamp.
        assertEquals("Fan", rowText(rows, 1, R.id.device_name));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.progres).getVisibility());

        // Tapping the Fan row switches it on and shows it pending.
        app().sendBroadcast(new Intent(app(), WidgetProvider.class).setAction("click_event").putExtra("deviceID", deviceId));
        waitFor("the pending row", () -> row(rows, 1).findViewById(R.id.progres).getVisibility() == View.VISIBLE);
        assertTrue(plug(serial).optBoolean("actionPending"));
        // Only the tapped row shows progress; the Lamp row at index 0 stays idle.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.progres).getVisibility());
    }

    @Test
    public void uploadServiceSendsTheNamedImageAndExtraServiceClearsTheNotifications() throws Exception {
        String email = newAccount();
        String serial = addPlug(email, "Desk", false);
        String deviceId = plug(serial).getString("deviceId");
        logIn(email, CustomSplitActionBarFrag.class);

        // The fixed seed 12 makes the 50000 bytes the same on every run, and they are compared
        // byte for byte with what the server stored.
        byte[] image = new byte[50000];
        new Random(12).nextBytes(image);
        File file = new File(app().getFilesDir(), "desk.png");
        Files.write(file.toPath(), image);
        Robolectric.buildService(UploadImageService.class, new Intent(app(), UploadImageService.class)
                .putExtra(UploadImageService.IMAGEPATH, file.getPath()).putExtra(UploadImageService.DEVICEID, deviceId)
                .putExtra(UploadImageService.IMAGENAME, "desk.png")).create().startCommand(0, 1);
        waitFor("the upload", () -> "desk.png".equals(plug(serial).optString("deviceImage")));
        assertArrayEquals(image, server.image(deviceId));

        push("alertType", "DEVICE_ACK", "alertBody", "Desk switched ON.", "deviceId", deviceId);
        // Exactly one notification must be showing, so the removal below has something to clear.
        waitFor("the notification", () -> notifications().getAllNotifications().size() == 1);
        Robolectric.buildService(ExtraService.class, new Intent(app(), ExtraService.class)
                .putExtra(ExtraService.ACTION, ExtraService.ACTION_REMOVE_NOTIFICATION)).create().startCommand(0, 1);
        // The count is checked right after startCommand with no waiting, so the removal is
        // expected to finish within that call.
        assertEquals(0, notifications().getAllNotifications().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Arms the plug's sensor from the owner's other phone; the plug answers at the next status request. */
    private static void armSensor(String email, String serial) throws Exception {
        // The credentials object is reused for the status request below.
        JSONObject auth = new JSONObject().put("email", email).put("password", PASSWORD);
        // Copying auth through toString() keeps auth itself holding only email and password for
        // the second request. An empty second number arms the sensor with one contact.
        post("updateMotionSensorState.html", new JSONObject(auth.toString()).put("deviceMsisdn", plug(serial).getString("deviceMsisdn"))
                .put("emergencyNumberOne", "9876543210").put("emergencyNumberTwo", "").put("emergencyCcOne", "91")
                .put("emergencyCcTwo", "91").put("deviceMotionSensorState", "true"));
        // The status request comes after arming because the plug answers the arm request only at
        // the next status request.
        post("getAllDeviceStatus.html", auth);
    }

    /** Delivers a push message the way GCM hands it to the app. */
    private static void push(String... pairs) {
        // The action and the "from" extra shape the intent like a GCM delivery, so the intent
        // service treats it as a message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // Arguments alternate key and value; an odd count reads past the end, for example
        // push("a", "b", "c") fails at pairs[3].
        for (int i = 0; i < pairs.length; i += 2) message.putExtra(pairs[i], pairs[i + 1]);
        Robolectric.buildService(GCMNotificationIntentService.class, message).create().startCommand(0, 1);
    }

    /** The intent of the next service the app started of the given class. */
    private static Intent nextService(Class<?> cls) {
        // Started services of other classes are taken off the queue and dropped; if none matches,
        // the queue returns null and getComponent() throws NullPointerException.
        Intent i = shadowOf(app()).getNextStartedService();
        while (!i.getComponent().getClassName().equals(cls.getName())) i = shadowOf(app()).getNextStartedService();
        return i;
    }

    private static ShadowNotificationManager notifications() {
        // The shadow of the system notification manager exposes the posted notifications for the
        // checks.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Checked server exceptions are rethrown unchecked so the lookup can run inside waitFor
     * lambdas.
     */
    private static boolean logged(String email, String msg) {
        try {
            return server.alertLog(email).toString().contains(msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String fetch(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole stream one token; an empty body throws
            // NoSuchElementException from next().
            return s.useDelimiter("\\A").next();
        }
    }

    private static View row(RemoteViewsService.RemoteViewsFactory rows, int position) {
        // Each call inflates the row's RemoteViews again into a throwaway FrameLayout, so the view
        // reflects the factory's current data.
        return rows.getViewAt(position).apply(app(), new FrameLayout(app()));
    }

    private static String rowText(RemoteViewsService.RemoteViewsFactory rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    private static JSONObject plug(String serial) {
        try {
            return server.plug(serial);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Text is set directly without key events, so only what the code reads on Proceed is tested,
     * not typing itself.
     */
    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** The motion sensor icons of the plug rows the home screen shows, top to bottom. */
    private static List<ImageView> sensorIcons(Activity home) {
        List<ImageView> found = new ArrayList<>();
        // The search starts at the window's decor view and goes depth first, so rows come out in
        // view-tree order, which is top to bottom for the list.
        collect(home.getWindow().getDecorView(), R.id.imgVMotionSensor, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, int id, List<T> out) {
        // The unchecked cast trusts the caller to pass a type matching the views that carry that
        // id.
        if (v.getId() == id) out.add((T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static int iconOf(ImageView v) {
        // The icon is identified by the drawable resource it was created from, which is compared
        // with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Pulls the plug list down with a finger, which asks the server for the plugs' state. */
    private static void refresh(Activity home) {
        View list = home.findViewById(R.id.listViewDevice);
        // One finger goes down at y 10, moves 100 times by 8 pixels at 5 ms steps to y 810 (10 +
        // 100 × 8), and lifts at 505 ms, just after the last move at 500 ms.
        long t = SystemClock.uptimeMillis();
        // The gesture runs down the middle of the list, since a touch at its edge may not land on
        // the list.
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 100; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, x, 10 + i * 8, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 505, MotionEvent.ACTION_UP, x, 810, 0));
    }
}
