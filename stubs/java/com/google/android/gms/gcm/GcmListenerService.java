/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService of Google Play services, which no
 * reachable registry serves. It takes a message the way GCM hands it over: an intent with action
 * "com.google.android.c2dm.intent.RECEIVE" whose string extras are the message's key/value pairs
 * and whose extra "from" names the sender. The pairs (without "from") go to
 * onMessageReceived(from, data) on a background thread, as GCM does. Nothing is received from
 * outside the machine.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
