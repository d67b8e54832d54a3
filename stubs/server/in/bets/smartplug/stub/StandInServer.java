/*
 * Stand-in for the smart-plug vendor's server, which keeps the accounts and plugs and commands
 * the plugs over GSM (VendorServer holds the pages and state). This class starts it once per JVM
 * and points the app at it (system property smartplug.server, read by ServerConstant), and gives
 * tests the few things no app request can reach.
 */
package in.bets.smartplug.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    /** Holds the running stand-in's base. Robolectric loads test classes once per sandbox, so
     * the one server of the JVM is found through this property, and tests reach its state over
     * loopback HTTP rather than through static fields. */
    private static final String RUNNING = "smartplug.stand-in";

    private final String root;

    private StandInServer(String base) {
        root = base.replaceFirst("client/$", "stand-in/");
    }

    /**
     * Starts the stand-in unless this JVM already runs it, and sets smartplug.server to its
     * "http://127.0.0.1:<port>/Gsm/client/". Call it before the app first uses ServerConstant.
     */
    public static synchronized StandInServer start() throws Exception {
        String base = System.getProperty(RUNNING);
        if (base == null) {
            base = VendorServer.launch();
            System.setProperty(RUNNING, base);
        }
        System.setProperty("smartplug.server", base);
        return new StandInServer(base);
    }

    /** The app version getVersion (and the plug list) report to this account, "1.0" by default. */
    public void setAppVersion(String email, String version) throws Exception {
        get("appVersion", "email", email, "version", version);
    }

    /** Adds a plug to the vendor's inventory and returns its serial number. */
    public String newPlug(boolean expired) throws Exception {
        return new String(get("newPlug", "expired", String.valueOf(expired)), StandardCharsets.UTF_8);
    }

    /** The plug's record: the device object of the plug list replies as its owner sees it, plus
     * "owner" and "users" (e-mails, owner included). */
    public JSONObject plug(String serial) throws Exception {
        return new JSONObject(new String(get("plug", "serial", serial), StandardCharsets.UTF_8));
    }

    /** The uploaded picture of the plug, or null. */
    public byte[] image(String deviceId) throws Exception {
        byte[] image = get("image", "deviceId", deviceId);
        return image.length == 0 ? null : image;
    }

    /** Every acknowledgement and alert logged for the account, oldest first. */
    public JSONArray alertLog(String email) throws Exception {
        return new JSONArray(new String(get("alertLog", "email", email), StandardCharsets.UTF_8));
    }

    /** The plug's motion sensor sees someone: logs an intruder alert for its users when the
     * sensor is armed, and says whether it was. */
    public boolean motionDetected(String serial) throws Exception {
        return Boolean.parseBoolean(new String(get("motion", "serial", serial), StandardCharsets.UTF_8));
    }

    private byte[] get(String op, String... params) throws Exception {
        StringBuilder url = new StringBuilder(root).append(op);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (con.getResponseCode() != 200) throw new IllegalStateException(op + ": HTTP " + con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
