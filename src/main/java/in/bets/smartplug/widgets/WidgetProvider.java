/*
 * Runs the home-screen widget that lists plugs and starts an action for one when it is tapped.
 * onUpdate binds each widget's list to WidgetService, which supplies the rows, and sets a click
 * template so a row tap comes back here as a "click_event" broadcast carrying the device ID.
 * onReceive looks that device up and, when the network is available, runs a background request
 * posting a client log for it. On the expected response code the device is marked pending, saved,
 * and every widget's list is told to reload; a local broadcast can force the same reload.
 */
package in.bets.smartplug.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import in.bets.smartplug.model.DeviceMonitor;
import in.bets.smartplug.service.WidgetService;
import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTaskNoProgressDialogue;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.ClientLogParser;
import in.bets.smartplug.ui.parser.DeviceMonitorParser;
import in.bets.smartplug.utility.Logger;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Number of widget IDs passed to the latest onUpdate call.
     */
    int N;
    private Intent widgetIntent;
    private LocalReciever refreshReceiver;
    private final String TAG = WidgetProvider.class.getName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

//        registered the local reciever

        N = appWidgetIds.length;
        registerReceiver(context);

        // Each widget instance gets its own RemoteViews, because the adapter intent embeds that
        // widget's ID.
        for (int i = 0; i < N; i++) {
            RemoteViews remoteViews = updateWidgetListView(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void registerReceiver(Context context) {

        refreshReceiver = new LocalReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("widget_recevier");
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, intentFilter);

    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout);

        //RemoteView Service Intent
        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Intents are compared without their extras, so copying the whole intent, widget ID
        // included, into its data URI keeps each widget's adapter intent distinct and gives it its
        // own factory.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);
//        set an empty view
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

//        On Click Event on the list
        Intent onItemClick = new Intent(context, WidgetProvider.class);
        onItemClick.setAction("click_event");

        // Same data-URI step for the click template; FLAG_UPDATE_CURRENT below replaces the extras
        // of a matching existing PendingIntent instead of keeping the old ones.
        onItemClick.setData(Uri.parse(onItemClick.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
        // Rows complete this template through setOnClickFillInIntent in ListProvider, adding their
        // deviceID extra.
        remoteViews.setPendingIntentTemplate(R.id.listViewWidget, onClickPendingIntent);


        return remoteViews;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts, such as updates, to onUpdate and
        // the other callbacks before the custom action is checked.
        super.onReceive(context, intent);
        widgetIntent = intent;

        // Taps with no deviceID extra, or with an ID not found in the database, return without any
        // action.
        if (intent.getAction().equals("click_event")) {

            final String deviceID = intent.getStringExtra("deviceID");
            if (deviceID == null) {
                return;
            }
            SmartPlugDB smartPlugDB = new SmartPlugDB(context);
            Device device = smartPlugDB.getDevice(deviceID);
            if (device == null) {
                return;
            }
            // The toast is shown before the network check, so it also appears when no request is
            // sent.
            Toast.makeText(context, "Action has been initiated. Please wait for some time.", Toast.LENGTH_LONG).show();
            if (BaseActivity.checkNetworkStatus(context)) {
                // The task runs the listener's doInBackground off the main thread and then its
                // onPostExecute.
                new CustomAsyncTaskNoProgressDialogue(
                        new DeviceMonitorServerConnectionListner(context, device),
                        context,
                        "Please wait...", false
                ).execute("");
            }
        }
    }

    /**
     * this broadcast reciever refreshes the widget list
     * when a "widget_recevier" action is received
     */
    class LocalReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the "action" extra equals "widget_recevier", ignoring case; notifying
            // data changed makes each widget's factory run onDataSetChanged and rebuild its rows.
            if (intent.getExtras().getString("action").equalsIgnoreCase("widget_recevier")) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, WidgetProvider.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
            }
        }
    }

    private class DeviceMonitorServerConnectionListner implements ServerConnectionListener {

        Context context;
        private ClientLogParser clientLogParser;
        private Device device;
        private DeviceMonitorParser deviceMonitorParser;

        public DeviceMonitorServerConnectionListner(Context context, Device device) {
            this.context = context;
            this.device = device;
        }

        @SuppressLint("LongLogTag")
        @Override
        public String doInBackground() {
            try {
                // Posts a client log entry for this plug to URL_CLIENT_LOG; a failure is only
                // printed, and the task still goes on to onPostExecute.
                clientLogParser = new ClientLogParser(context, ServerConstant.URL_CLIENT_LOG, device);
                clientLogParser.getDataPost();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute() {
            DeviceMonitor deviceMonitorInstance = device.getDeviceMonitor();
            deviceMonitorInstance.getLastAction();
            // Only a response code equal to CLIENT_LOG continues; any other code leaves the
            // database and widget untouched.
            if (ServerConstant.ResponseCodes.CLIENT_LOG.compareTo(clientLogParser.getResponceCode()) == 0) {

                // The saved pending flag makes ListProvider show a spinner for this row on the
                // next refresh.
                device.setActionPending(true);

                SmartPlugDB smartplug = new SmartPlugDB(context);
                long rowsUpdated = smartplug.updateDevice(device);
                // updateDevice returns the affected row count; zero is only logged, and the widget
                // is refreshed either way.
                if (rowsUpdated > 0) {
                    Logger.i(TAG, " rows updated = " + rowsUpdated);
                } else {
                    Logger.e(TAG, "no row updated");
                }

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, WidgetProvider.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
            }
        }
    }
}
