package in.bets.smartplug.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.bets.smartplug.stub.StandInServer;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ServerConstant;

/**
 * Runs the app under Robolectric against the stand-in server: starts the server before the app
 * first reads ServerConstant, waits on the main looper while requests run on their threads, and
 * sets up accounts and plugs the way another phone would, over the server's own pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Keeps addresses distinct even when two calls get the same nanoTime remainder.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    // With a slash, which the app's JSON escapes in request bodies.
    public static final String PASSWORD = "secret/1";

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Each test ends when the requests it started have finished, so none runs into the next. */
    @After
    public void finishRequests() {
        settle();
    }

    /** Lets every request the app has started (its tasks run one after another) finish. */
    protected static void settle() {
        boolean[] done = {false};
        // An empty task queued behind the app's own. Tasks started with execute() run one after
        // another, so this one finishes only after every earlier task, and onPostExecute then
        // arrives on the main looper that waitFor turns. Tasks the app starts on another executor
        // are not waited for.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor("the app's requests to finish", () -> done[0]);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new e-mail address for each use, since the server lives as long as the JVM. */
    protected static String newEmail() {
        return "user" + System.nanoTime() % 100000 + "x" + SEQ.incrementAndGet() + "@test.example";
    }

    /** Runs the main looper, its clock moving on 100 ms a turn, until the condition holds;
     * fails after 20 s of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time, while the looper's clock is moved on by hand. With at
        // least 40 ms of sleep per turn there are at most about 500 turns, so the looper clock
        // advances by up to about 50 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after the looper has been turned, so even a condition
            // that already holds costs one 100 ms turn.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Gives the app's request threads real time to progress between turns.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            // Started intents for other classes are taken off the queue and lost, so a later
            // nextStarted for one of them will not see it.
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** Starts the activity the way the system would for the intent. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and on to visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's view, or null while the dialog does not hold it. */
    protected static String text(Dialog d, int id) {
        if (d == null || d.findViewById(id) == null) return null;
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on top, or "" while none shows one. */
    protected static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView t = (TextView) d.findViewById(R.id.alertViewMessage);
        // alertViewMessage is tried first, then textViewMessage. A dialog with neither gives "".
        if (t == null) t = (TextView) d.findViewById(R.id.textViewMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** Drags a pull-to-refresh list down with a finger, which starts its refresh. */
    protected static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time, and each event's time follows its y, so the list sees
        // one continuous drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves, at y = 30, 70 … 790, with x held at 100. The finger is then lifted at y =
        // 800.
        for (int y = 30; y <= 800; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    /** Posts a JSON body to a page of the server, as another phone would. */
    protected static JSONObject post(String page, JSONObject body) throws Exception {
        // The page is found by swapping the last part of the log-in URL: ".../getDevice.html"
        // becomes ".../registration.html". If URL_LOGIN does not contain "getDevice.html", the
        // request goes to that URL unchanged.
        HttpURLConnection con = (HttpURLConnection) new URL(ServerConstant.URL_LOGIN.replace("getDevice.html", page)).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(con.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token, and an empty body makes next()
            // throw. HttpURLConnection throws here when the reply status is 400 or above.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Registers an account on the server from another phone and returns its e-mail. */
    protected static String newAccount() throws Exception {
        String email = newEmail();
        post("registration.html", new JSONObject().put("name", "Test User").put("email", email)
                .put("password", PASSWORD).put("os", "Android").put("token", "").put("msisdn", "9876543210"));
        return email;
    }

    /** Adds a new plug of the inventory to the account, as its owner, and returns its serial. */
    protected static String addPlug(String email, String name, boolean expired) throws Exception {
        String serial = server.newPlug(expired);
        // The lookup by serial gives the msisdn, which is what addFirstTimeDevice identifies the
        // plug by.
        JSONObject found = post("getDeviceBySerialNo.html", new JSONObject().put("email", email)
                .put("password", PASSWORD).put("deviceSerialNo", serial));
        JSONObject device = new JSONObject().put("deviceName", name).put("brandName", "Other")
                .put("deviceMsisdn", found.getString("deviceMsisdn")).put("deviceMap", false)
                .put("devicePower", "").put("avgUsage", "").put("unitPrice", "").put("billingType", "Prepaid");
        post("addFirstTimeDevice.html", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("devices", new JSONArray().put(device)));
        return serial;
    }

    /** Logs in through the Login screen and returns the intent of the screen it opens next. */
    protected static Intent logIn(String email, Class<? extends Activity> next) {
        // Login is built directly, not reached through Splash.
        Login login = start(Login.class, new Intent(app(), Login.class));
        type(login, R.id.editTextEmailID, email);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.textViewSubmit);
        return nextStarted(next);
    }

    /** Settings tab → Device settings → the plug of that name. */
    protected static ActivityController<DeviceSettingsTest> openPlugSettings(CustomSplitActionBarFrag home, String name) {
        // The settings screens read the plugs the home screen's refresh rewrites on its own thread.
        settle();
        click(home, R.id.txtTabSettings);
        click(home, R.id.rltDeviceSettings);
        DeviceListSettingsFrag list = start(DeviceListSettingsFrag.class, nextStarted(DeviceListSettingsFrag.class));
        ListView lv = (ListView) list.findViewById(R.id.listViewSettingDeviceList);
        int row = rowNamed(list, R.id.listViewSettingDeviceList, R.id.textViewName, name);
        assertTrue(name + " listed", row >= 0);
        // The list's item listener gets the position as both position and id. Because rowNamed
        // only searches rows on screen, the plug must be visible.
        lv.performItemClick(null, row, row);
        // The controller is returned already set up, so callers can drive the settings screen's
        // lifecycle further.
        return Robolectric.buildActivity(DeviceSettingsTest.class, nextStarted(DeviceSettingsTest.class)).setup();
    }

    /** The position of the row whose text view shows the text, or -1. */
    protected static int rowNamed(Activity a, int listId, int textId, String text) {
        ListView lv = listView(a, listId);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = (TextView) lv.getChildAt(i).findViewById(textId);
            // Child indexes count only rows on screen, so the first visible position is added.
            // Header views count as positions too.
            if (t != null && t.getText().toString().trim().equals(text)) return lv.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    /** The list as laid out on screen. */
    protected static ListView listView(Activity a, int listId) {
        // Lets a pending layout run so the list's children exist before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View v = a.findViewById(listId);
        // A PullToRefreshListView wraps the ListView, and getRefreshableView returns the inner
        // one. Any other view type throws ClassCastException.
        return v instanceof ListView ? (ListView) v
                : ((PullToRefreshListView) v).getRefreshableView();
    }

    protected static int shownAlerts(String message) {
        int n = 0;
        // Dialogs that have since been dismissed are counted too.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.alertViewMessage);
            if (t != null && t.getText().toString().equals(message)) n++;
        }
        return n;
    }
}
