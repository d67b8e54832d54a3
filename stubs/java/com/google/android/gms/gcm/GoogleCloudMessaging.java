/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (GCM),
 * which no reachable registry serves. Only the members the app uses: INSTANCE_ID_SCOPE and
 * getInstance(Context). Nothing leaves the machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {

    /** Scope passed to InstanceID.getToken for GCM tokens. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
