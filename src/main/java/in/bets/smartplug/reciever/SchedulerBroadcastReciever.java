/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it is accepted and
 * ignored.
 */
package in.bets.smartplug.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerBroadcastReciever extends BroadcastReceiver {
    private final String TAG="SchedulerBroadcastReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
