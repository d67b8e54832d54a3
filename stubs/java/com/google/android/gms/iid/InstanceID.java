/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Play services, which no reachable
 * registry serves. Only the members the app uses: getInstance(Context) and
 * getToken(authorizedEntity, scope, extras). The token is made on this device: random the first
 * time for a sender and scope, then kept in this stand-in's own shared preferences so later calls
 * return the same one. Nothing leaves the machine.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** What it keeps lives in the preferences, so each call may hand out a fresh object. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Returns the token for this sender and scope; extras are ignored. The token has the usual
     * "instanceId:token" form and holds only letters, digits, '-' and '_'.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = getId() + ":APA91b" + random(105);
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = random(8);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
