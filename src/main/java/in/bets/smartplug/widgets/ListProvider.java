/*
 * Supplies rows for the home-screen widget's plug list: the framework asks this factory for a
 * count and one RemoteViews per row. It snapshots the stored devices at construction and on each
 * data-change notice, and getViewAt combines that snapshot with a fresh database read for each
 * plug's pending and on/off state. Each row gets a name, a spinner or a green or gray background,
 * an icon, and a click fill-in carrying the device ID.
 */
package in.bets.smartplug.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import in.bets.smartplug.model.ListItem;
import in.bets.smartplug.ui.R;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.Logger;

import java.io.File;
import java.util.ArrayList;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows built from deviceList in the same order, so index i here and in deviceList refer to the
     * same plug.
     */
    private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
    private Context context = null;
    private final String TAG = ListProvider.class.getName();
    SmartPlugDB smartPlugDB;
    ArrayList<Device> deviceList;
    private int appWidgetId;
    private File file;


    public ListProvider(Context context, Intent intent) {
        smartPlugDB = new SmartPlugDB(context);
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the service intent carries no widget ID.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The name list is built here and again in onDataSetChanged, so a refresh follows the
        // stored plug list.
        populateListItem();
    }

    private void populateListItem() {

        // Cleared first so a refresh replaces the rows rather than appending a second copy.
        listItemList.clear();
        deviceList = smartPlugDB.getDeviceList();

        for (int i = 0; i < deviceList.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.deviceName = deviceList.get(i).getDeviceName();
            listItem.deviceStatus = deviceList.get(i).isDeviceControlStatus();
            listItemList.add(listItem);
        }

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        populateListItem();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Logger.e(TAG, "GetView Called");
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.list_row);

        remoteView.setTextViewText(R.id.device_name, listItemList.get(position).deviceName);

        // State is read from the database again for every row, so a pending flag saved after a tap
        // shows on the next refresh; the position must still match the snapshot's order. Pending
        // wins over on/off: a pending plug shows the spinner and hides its icon whatever its
        // control status.
        if (smartPlugDB.getDeviceList().get(position).isActionPending()) {
            remoteView.setViewVisibility(R.id.progres, View.VISIBLE);
            remoteView.setViewVisibility(R.id.main, View.VISIBLE);
            remoteView.setViewVisibility(R.id.imgVDeviceIcon, View.GONE);

        } else if (smartPlugDB.getDeviceList().get(position).isDeviceControlStatus()) {
            remoteView.setViewVisibility(R.id.progres, View.GONE);
            remoteView.setViewVisibility(R.id.main, View.VISIBLE);
            // An on plug gets the green rounded background, an off plug the gray one.
            remoteView.setInt(R.id.main, "setBackgroundResource", R.drawable.rounded_bg_green);
        } else {
            remoteView.setViewVisibility(R.id.progres, View.GONE);
            remoteView.setViewVisibility(R.id.main, View.VISIBLE);
            remoteView.setInt(R.id.main, "setBackgroundResource", R.drawable.rounded_bg_gray);
        }

        //        setting the icon image
        String imageInSD = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString()
                + "/SmartPlug/.pics/" + deviceList.get(position).getDeviceImageName();

        Bitmap bitmap = null;

        // decodeFile returns null when the file under Pictures/SmartPlug/.pics is missing or
        // cannot be decoded, which selects the default icon below.
        bitmap = BitmapFactory.decodeFile(imageInSD);

        if (bitmap != null) {
            remoteView.setImageViewBitmap(R.id.imgVDeviceIcon, bitmap);
        } else {
            remoteView.setInt(R.id.imgVDeviceIcon, "setBackgroundResource",R.drawable.deviceicon);
        }


        // Only the action and device ID are set here; the framework merges this into the
        // PendingIntent template WidgetProvider sets on the list, so a tap broadcasts click_event
        // with this row's deviceID.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction("click_event");
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", deviceList.get(position).getDeviceID());
        fillInIntent.putExtras(bundle);
        remoteView.setOnClickFillInIntent(R.id.main, fillInIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {

        // Returning null makes the framework use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so with stable IDs declared the framework ties a
        // row's identity to its slot, not to a particular plug.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
