/*
 * Started service that reads an "action" string extra. When the extra equals
 * "remove_notification", ignoring case, it cancels every notification the app has posted. Binding
 * is not supported, since onBind returns null. cancelNotification is static and needs only a
 * Context, so code can call it without starting the service.
 */
package in.bets.smartplug.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ExtraService extends Service {

    public final static String ACTION = "action";
    public final static String ACTION_REMOVE_NOTIFICATION = "remove_notification";


    private String action;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the field keeps the action from an earlier start of this same
        // instance, so that action runs again.
        if (intent != null) {
            action = intent.getStringExtra(ACTION);
        }
        if (action != null)
            performAction(action);
        // The base implementation returns START_STICKY unless the app targets a very old API
        // level, so a restart may come with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void performAction(String action) {
        if (action.equalsIgnoreCase(ACTION_REMOVE_NOTIFICATION) ) {
            cancelNotification(this);

        }
    }

    public static void cancelNotification(Context ctx) {

        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification posted by this app, not just one.
        nMgr.cancelAll();
    }
}
