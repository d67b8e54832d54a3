/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK, which no reachable registry
 * serves. Fabric.with(Context, Kit...) keeps the context and kits it was started with; nothing is
 * collected or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /** The first call starts Fabric; later calls return the running instance unchanged. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    public Kit[] getKits() {
        return kits;
    }
}
