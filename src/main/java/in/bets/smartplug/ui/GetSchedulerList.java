/*
 * Shows the schedules stored locally for the device named by the "deviceID" extra, newest-last
 * entries first, and lets the user add, edit, delete or switch them on and off. The rows on screen
 * come from the activity field schedulerData, which the inner adapter reads directly and which
 * updateAdapter replaces with a reversed server list. Delete and toggle requests each run a
 * parser's POST inside CustomAsyncTask, and onPostExecute branches on the response code: forced
 * logout, device not found, expired subscription with a payment link, success, or a plain alert.
 * On success the local SmartPlugDB rows and the device record are rewritten before the list is
 * redrawn. A touch listener per row slides the row's foreground aside to expose edit, delete and
 * cancel icons, and movedItemPositon keeps the one open row open across redraws.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceSchedulerData;
import in.bets.smartplug.ui.parser.DeScheduleParser;
import in.bets.smartplug.utility.Logger;
import in.bets.smartplug.utility.MyListItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchedulerList extends Activity implements View.OnClickListener {

    /**
     * Rows the adapter shows, indexed by list position; edit, delete and both toggle paths look up
     * holder.position here, so the list must not change between drawing a row and using that
     * position.
     */
    private ArrayList<DeviceSchedulerData> schedulerData = new ArrayList<DeviceSchedulerData>();
    /**
     * Reversed copy of the device's schedules, filled once in initView and used only to seed
     * schedulerData.
     */
    private ArrayList<DeviceSchedulerData> reversedSchedules = new ArrayList<DeviceSchedulerData>();
    private ListView listView;
    private String deviceID;
    private TextView txtViewWelcome, textMultiScheduler;

    private Bundle extras;
    private Resources res;
    private Device device;
    public static final String DAYS = "days";
    public static final String REPEAT = "repeat";
    /**
     * Seven day flags, index 0 matching "Sun" in weekDayNames; one shared array that getView
     * overwrites for each row it draws, so it only holds the last row parsed.
     */
    private boolean[] seletedDays = {false, false, false, false, false, false, false};
    private String[] weekDayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Shared across rows like seletedDays; getView sets it from each row's period JSON before
     * reading it.
     */
    private boolean repeat;
    /**
     * Display width in pixels from onCreate; each row's foreground is given this width so it
     * covers the row until slid aside.
     */
    int winWidth = 0;
    /**
     * Both set in onResume; moveFactor is 230 dp in pixels, so at density 2.0 it is 460 and the
     * open row gets a left margin of -470.
     */
    float density;
    public int moveFactor;
    private ImageView imgVAddDevice;
    private TextView txtHeader;
    private SchedulerListAdapter adapter;
    private SharedPrefDB prefs;
    /**
     * -1 means no row is slid open; any other value is the position whose foreground getView draws
     * shifted left, and while it is set every drawn toggle is disabled.
     */
    private int movedItemPositon = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT this instance closes at
        // once, before any view, field or database read is set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // From Lollipop on, the status bar colour can only be set when the window draws system
            // bar backgrounds and the translucent status flag is off, hence the two flag changes
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
            }
            setContentView(R.layout.getscheduler);

            res = getResources();
            Point size = new Point();
            WindowManager w = getWindowManager();
           /*
            * device width
			*/
            w.getDefaultDisplay().getSize(size);
            // Used later as the fixed width of each row's foreground layout.
            winWidth = size.x;

            extras = getIntent().getExtras();
            // The intent must carry a "deviceID" extra; extras and the device loaded for it are
            // dereferenced with no null check.
            deviceID = extras.getString("deviceID");

            SmartPlugDB db = new SmartPlugDB(this);
            // This Device object is shared by every later step: its name builds the welcome text,
            // its schedule list seeds the rows, and delete and toggle write it back with
            // updateDevice.
            device = db.getDevice(deviceID);
            Logger.i("CrashlyticsCore", device.toString());
            Logger.showSampleToast(this, device.getDeviceSchedulerData().size() + "");

            prefs = new SharedPrefDB(this);
            initView();
        }
    }

    /**
     * Binds the header and add icon, builds the welcome text, copies the device's schedules in
     * reverse order into schedulerData and attaches the adapter when there is something to show.
     */
    private void initView() {
        imgVAddDevice = (ImageView) findViewById(R.id.imgVAddDevice);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        textMultiScheduler = (TextView) findViewById(R.id.textMultiScheduler);
        txtHeader.setText("Scheduler");
        imgVAddDevice.setVisibility(View.VISIBLE);
        imgVAddDevice.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listViewScheduler);
        txtViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        // The resource string is appended to a fixed prefix and the whole is used as a format
        // pattern with the device name as its argument; the result is parsed as HTML so markup in
        // the resource styles the text.
        String text = String.format("Tap + to add schedule(s) to turn " + res.getString(R.string.schedulerlistText2), device.getDeviceName());
        CharSequence styledText = Html.fromHtml(text);
        txtViewWelcome.setText(styledText);

        reversedSchedules.addAll(device.getDeviceSchedulerData());

        // Reversing the copy puts the last entry of the device's list at position 0; updateAdapter
        // reverses server lists the same way so both sources show in the same order.
        Collections.reverse(reversedSchedules);
        // schedulerData is a separate list built from the reversed copy. Removing rows from it
        // never changes reversedSchedules or the list held by the device.
        schedulerData.addAll(reversedSchedules);

        // Exactly one of these two checks applies: an empty list shows the add-schedule hint, a
        // non-empty one shows the delete hint.
        if (schedulerData.size() == 0) {
            textMultiScheduler.setText(getString(R.string.multiple_scheduler_text));
        }

        if (schedulerData.size() > 0) {
            textMultiScheduler.setText(getString(R.string.deleteSchedulerText));
        }


        Logger.i("Array List Size ", "" + device.getDeviceSchedulerData().size());
        // With no schedules the adapter stays null and the list view gets none.
        if (schedulerData.size() != 0) {
            adapter = new SchedulerListAdapter();
            listView.setAdapter(adapter);
        }
    }

    private void cancel() {

    }

    /**
     * A schedule whose status flag is true cannot be edited here: only the onEditAlert dialog
     * appears. Otherwise MultipleScheduler opens in update mode with the schedule's on time, off
     * time, period JSON and id, and this activity finishes.
     */
    private void edit(final int position) {

        if (schedulerData.get(position).isDeviceScheduleStatus()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert);
            dialog.setTitle(getResources().getString(R.string.beconnected));
            TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
            newAlertMessage.setText(getString(R.string.onEditAlert));
            Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
            dialog.show();
            dialog.setCancelable(false);

            alertOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        } else {
            Intent i = new Intent(this, MultipleScheduler.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("deviceID", deviceID);
            i.putExtra("OnTime", schedulerData.get(position).getDeviceOnTime());
            i.putExtra("OffTime", schedulerData.get(position).getDeviceOffTime());
            Logger.showSampleToast(this, "ontime " + schedulerData.get(position).getDeviceOnTime() +
                    " off time " + schedulerData.get(position).getDeviceOffTime());
            i.putExtra("DevicePeriod", schedulerData.get(position).getDevicePeriod());
            // The "update" flag together with "schedulerId" is what distinguishes this launch from
            // the add icon's launch in onClick, which passes only deviceID.
            i.putExtra("update", true);
            i.putExtra("schedulerId", schedulerData.get(position).getSchedulerId());
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

    }

    /**
     * Same status gate as edit, using onDeleteAlert. Otherwise, after a network check, sends a
     * delete request for this schedule's id and device id and applies the response on the UI
     * thread.
     */
    private void delete(final int position) {
        if (schedulerData.get(position).isDeviceScheduleStatus()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert);
            dialog.setTitle(getResources().getString(R.string.beconnected));
            TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
            newAlertMessage.setText(getString(R.string.onDeleteAlert));
            Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
            dialog.show();
            dialog.setCancelable(false);

            alertOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        } else {
            if (BaseActivity.checkNetworkStatus(GetSchedulerList.this)) {
                Logger.e("Scheduler", "All fields are properly validated.");
                new CustomAsyncTask(new ServerConnectionListener() {
                    // The parser is built when the listener is created, on the UI thread, so it
                    // captures the scheduler id at tap time; doInBackground only runs the POST and
                    // onPostExecute reads code, message and lists from the same parser.
                    DeleteSchedulerParser parser = new DeleteSchedulerParser(ServerConstant.deleteSchedulerServerMulti, GetSchedulerList.this, schedulerData.get(position).getSchedulerId(), deviceID);

                    @Override
                    public String doInBackground() {

                        parser.getDataPost();
                        return null;
                    }

                    @Override
                    public void onPostExecute() {

                        try {

                            // The codes are compared with compareTo on the constants, so a null
                            // response code throws and ends in the catch at the bottom, which only
                            // prints the trace.
                            Long responseCode = parser.getResponseCode();
                            // Another login for the same user: local session data is cleared and
                            // Splash starts in a fresh task with the force-logout toast.
                            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(responseCode) == 0) {
                                BaseActivity.doLogout(GetSchedulerList.this);
                                Intent intent = new Intent(GetSchedulerList.this, Splash.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                Toast.makeText(GetSchedulerList.this, getResources().getString(R.string.force_logout),
                                        Toast.LENGTH_LONG).show();
                            } else if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                            } else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                                // The positive callback only closes the dialog; the negative
                                // callback closes it and opens the payment gateway URL from the
                                // parser in a browser through ACTION_VIEW.
                                BaseActivity.showCustomAlertDialogOptions(GetSchedulerList.this, getString(R.string.subscription), parser.getResponseMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        BaseActivity.cancel();


                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        BaseActivity.cancel();
                                        String urlPayGway = parser.getPaymentGatewayUrl();
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPayGway));
                                        startActivity(browserIntent);

                                    }


                                });

                            } else if (ServerConstant.ResponseCodes.DeviceDeleteSchedulerResponse.compareTo(responseCode) == 0) {

                                SmartPlugDB db = new SmartPlugDB(GetSchedulerList.this);

                                // When the device's stored list has exactly one schedule, the
                                // deleted one was its last: all local scheduler rows for the
                                // device are deleted and the device is saved with an empty list
                                // and the server's status flag.
                                if (device.getDeviceSchedulerData().size() == 1) {
                                    long deletedRows = db.deleteScheduler(deviceID);
                                    ArrayList<DeviceSchedulerData> tempList = parser.getSchedulerdata();
                                    if (deletedRows > 0) {

                                        // tempList is the parser's own list, so clear() empties it
                                        // in place and the device and the later updateAdapter call
                                        // both receive this same empty list.
                                        tempList.clear();
                                        device.setDeviceSchedulerData(tempList);
                                        device.setDeviceScheduleStatus(parser.getIsDeviceScheduleStatus());
                                        long updatedRows = db.updateDevice(device);
                                        // Removing the row and switching the hint happen once the
                                        // local delete succeeded, even if the device update that
                                        // follows writes nothing.
                                        schedulerData.remove(position);
                                        textMultiScheduler.setText(getString(R.string.multiple_scheduler_text));
                                        // The confirmation dialog with the server message appears
                                        // only when the device row was updated.
                                        if (updatedRows > 0) {
                                            final Dialog dialog = new Dialog(GetSchedulerList.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setContentView(R.layout.alert);
                                            dialog.setCancelable(false);
                                            dialog.setTitle(getString(R.string.beconnected));
                                            TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
                                            newAlertMessage.setText(parser.getResponseMsg());
                                            Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
                                            dialog.show();

                                            alertOk.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                        }
                                    }
                                    // This runs whether or not the local delete succeeded (deletedRows > 0).
                                    // It also runs when that delete failed, and then it shows the
                                    // server's list for the scheduler instead of the cleared one.
                                    adapter.updateAdapter(tempList);


                                } else {
                                    // With more than one schedule, only the device's status flag
                                    // is saved here; the row is removed later, when the user
                                    // presses OK, and that dialog exists only if updateDevice
                                    // changed a row.
                                    device.setDeviceScheduleStatus(parser.getIsDeviceScheduleStatus());
                                    if (db.updateDevice(device) > 0) {
                                        final Dialog dialog = new Dialog(GetSchedulerList.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.alert);
                                        dialog.setCancelable(false);
                                        dialog.setTitle(getString(R.string.beconnected));
                                        TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
                                        newAlertMessage.setText(parser.getResponseMsg());
                                        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
                                        dialog.show();


                                        alertOk.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // position is the index captured when delete was
                                                // tapped; if the list was redrawn or replaced since
                                                // then, a different row or an out-of-range index is
                                                // hit.
                                                schedulerData.remove(position);
                                                if (parser.getSchedulerdata().size() > 0) {
                                                    // updateAdapter reverses the server's remaining
                                                    // schedules and makes that list the displayed one,
                                                    // replacing the list the row was just removed from.
                                                    adapter.updateAdapter(parser.getSchedulerdata());
                                                } else {
                                                    SmartPlugDB db = new SmartPlugDB(GetSchedulerList.this);
                                                    long deletedRows = db.deleteScheduler(deviceID);
                                                    if (deletedRows > 0) {
                                                        // tempList is schedulerData itself, so clear()
                                                        // empties the displayed list and the device is
                                                        // handed that same list object.
                                                        ArrayList<DeviceSchedulerData> tempList = schedulerData;
                                                        tempList.clear();
                                                        device.setDeviceSchedulerData(tempList);
                                                        long updatedRows = db.updateDevice(device);
                                                        if (updatedRows > 0) {
                                                            textMultiScheduler.setText(getString(R.string.multiple_scheduler_text));
                                                            schedulerData.clear();
                                                            adapter.notifyDataSetChanged();
                                                        }

                                                    }
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        Logger.e("deviceNull", "before update: " + device.getDeviceID());
                                    }
                                }

                            } else if (ServerConstant.ResponseCodes.DEVICE_SCHEDULER_NOT_STORED.compareTo(responseCode) == 0) {
                                // Server did not store the change: its message is shown and the
                                // rows are redrawn without any data change.
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                adapter.notifyDataSetChanged();
                            } else {
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                adapter.notifyDataSetChanged();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, this, getResources().getString(R.string.pleaseWait)).execute("");

            } else {
                BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
            }
        }
    }

    /**
     * Holds one row's views with its adapter position and schedule; getView creates a new one per
     * call and stores it as the tag of the row view and of the toggle.
     */
    static class ViewHolder {
        int position;

        LinearLayout repeatlayout, backgroundLyt, forgroundLyt, llDetails, llOn, llOff;
        TextView textViewOffTime, textViewOnTime;
        TextView txtViewRepeatValues, txtViewRepeat, lineabove, linebelow;
        ToggleButton toggleOnOff;
        RelativeLayout lyt;
        ImageView edit, delete, cancel;
        DeviceSchedulerData schedule;

    }

    /**
     * Converts density-independent pixels to pixels with the display metrics, for example 10 dp at
     * density 3.0 gives 30 px.
     */
    private int dp2px(final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Registered only on the add icon: opens MultipleScheduler with just the device id, so it
     * starts without the update extras, and this activity finishes.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent(this, MultipleScheduler.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("deviceID", deviceID);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }

    /**
     * Reads the activity's schedulerData field on every call, so replacing that field and calling
     * notifyDataSetChanged is how the list is refreshed.
     */
    private class SchedulerListAdapter extends BaseAdapter {

        public SchedulerListAdapter() {

        }

        @Override
        public int getCount() {
            return schedulerData.size();
        }

        @Override
        public Object getItem(int position) {
            return schedulerData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call and convertView is ignored, so every redraw
            // rebuilds the holder and listeners; per-row UI state survives only through
            // movedItemPositon and the data in schedulerData.
            View view = LayoutInflater.from(GetSchedulerList.this).inflate(R.layout.scheduler_row, null);
            ViewHolder newHolder = new ViewHolder();
            newHolder.txtViewRepeatValues = (TextView) view.findViewById(R.id.txtViewRepeatValues);
            newHolder.textViewOffTime = (TextView) view.findViewById(R.id.textViewOffTime);
            newHolder.textViewOnTime = (TextView) view.findViewById(R.id.textViewOnTime);
            newHolder.toggleOnOff = (ToggleButton) view.findViewById(R.id.toggleOnOff);
            newHolder.txtViewRepeat = (TextView) view.findViewById(R.id.txtViewRepeat);
            newHolder.repeatlayout = (LinearLayout) view.findViewById(R.id.repeatlayout);
            newHolder.lineabove = (TextView) view.findViewById(R.id.line1);
            newHolder.linebelow = (TextView) view.findViewById(R.id.line2);
            newHolder.backgroundLyt = (LinearLayout) view.findViewById(R.id.backgroundLyt);
            newHolder.forgroundLyt = (LinearLayout) view.findViewById(R.id.forgroundLyt);
            newHolder.llOn = (LinearLayout) view.findViewById(R.id.llOn);
            newHolder.llOff = (LinearLayout) view.findViewById(R.id.llOff);
            newHolder.llDetails = (LinearLayout) view.findViewById(R.id.llDetails);

            newHolder.edit = (ImageView) view.findViewById(R.id.imageViewEdit);
            newHolder.cancel = (ImageView) view.findViewById(R.id.imageViewCancel);
            newHolder.delete = (ImageView) view.findViewById(R.id.imageViewDelete);

            view.setTag(newHolder);
            // The tag read back is the holder stored on the line above.
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.position = position;
            holder.schedule = schedulerData.get(holder.position);
            if (holder.schedule != null) {
                // Divider lines by position: a single row shows both; with several rows, position
                // 0 shows both and every other position shows only the lower line. With three
                // rows, position 0 shows both, positions 1 and 2 show the lower line only.
                if (schedulerData.size() == 0) {
                    holder.lineabove.setVisibility(View.GONE);
                    holder.linebelow.setVisibility(View.GONE);

                } else if (schedulerData.size() == 1) {
                    holder.lineabove.setVisibility(View.VISIBLE);
                    holder.linebelow.setVisibility(View.VISIBLE);

                } else if (schedulerData.size() > 1 && holder.position == 0) {
                    holder.lineabove.setVisibility(View.VISIBLE);
                    holder.linebelow.setVisibility(View.VISIBLE);

                } else if (schedulerData.size() > 0 && holder.position == schedulerData.size() - 1) {
                    holder.lineabove.setVisibility(View.GONE);
                    holder.linebelow.setVisibility(View.VISIBLE);

                } else if (schedulerData.size() > 0) {
                    holder.lineabove.setVisibility(View.GONE);
                    holder.linebelow.setVisibility(View.VISIBLE);
                }

                holder.textViewOnTime.setText(schedulerData.get(position).getDeviceOnTime());
                holder.textViewOffTime.setText(schedulerData.get(position).getDeviceOffTime());
                holder.backgroundLyt.getWidth();
                final LinearLayout forgroundLyt = holder.forgroundLyt;
                forgroundLyt.setTag(position);
                // The cast requires the foreground's parent in scheduler_row to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) forgroundLyt.getLayoutParams();
                layoutParams.width = winWidth;
                Logger.e("CrashlyticsCore", "movedItemPositon= " + movedItemPositon + ", position= " + position);
                // Only the recorded open row is drawn shifted left by moveFactor plus 10 px (at
                // density 2.0, a margin of -470); all others get zero margins, so one redraw
                // closes any other row.
                if (movedItemPositon == position) {
                    layoutParams.setMargins(-(moveFactor + 10), 0, 0, 0);
                    Logger.e("CrashlyticsCore", " layoutParams.setMargins(-winWidth / 2, 0, 0, 0)");
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                    Logger.e("CrashlyticsCore", " layoutParams.setMargins(0, 0, 0, 0);");
                }
                // One touch listener per row, given the row's foreground and status flag; it
                // reports back through the two overridden callbacks below.
                final MyListItemTouchListener myListItemTouchListener = new MyListItemTouchListener(GetSchedulerList.this, forgroundLyt,
                        schedulerData.get(position).isDeviceScheduleStatus()) {
                    @Override
                    public void movedItemPosition(int position) {
                        // A completed swipe records this row as the open one and redraws, which
                        // applies the negative margin to it and disables every toggle.
                        movedItemPositon = position;
                        Logger.e("CrashlyticsCore", "movedItemPosition: " + movedItemPositon);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void isItemDisabled(boolean isDisabled) {
                        // Only a true flag shows the dialog. The positive callback closes it and
                        // checks the toggle; the negative callback calls disableScheduler with the
                        // row's status negated.
                        if (isDisabled) {
                            BaseActivity.showCustomAlertDialogOptions(GetSchedulerList.this,
                                    getString(R.string.beconnected),
                                    getString(R.string.onEditAlert),
                                    "Cancel",
                                    "Disable", new BaseActivity.AlertDialogClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            BaseActivity.cancel();
                                            holder.toggleOnOff.setChecked(isDisabled);

                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            // disableScheduler negates again, so the value sent is
                                            // the row's current flag: a flag of true gives state
                                            // false and newState true.
                                            boolean state = !schedulerData.get(position).isDeviceScheduleStatus();
                                            disableScheduler(state, holder);
                                        }

                                    });

                        }
                    }

                };
                // The same listener goes on the foreground and its inner views, so a swipe that
                // starts on any visible part of the row is caught.
                setItemSwipeListener(holder, myListItemTouchListener);
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // (int) density * 0 is 0, so the foreground slides back to its start;
                        // resetting movedItemPositon re-enables the toggles on the redraw.
                        myListItemTouchListener.moveItemToPosition(forgroundLyt, (int) density * 0);
                        movedItemPositon = -1;
                        notifyDataSetChanged();

                    }
                });

                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myListItemTouchListener.moveItemToPosition(forgroundLyt, (int) density * 0);
                        movedItemPositon = -1;
                        // Edit and delete both close the row first and pass the position this row
                        // was drawn with.
                        edit(holder.position);

                    }
                });

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myListItemTouchListener.moveItemToPosition(forgroundLyt, (int) density * 0);
                        movedItemPositon = -1;
                        delete(holder.position);

                    }
                });

                holder.toggleOnOff.setChecked(schedulerData.get(position).isDeviceScheduleStatus());
                // Storing the holder on the toggle lets code holding only the toggle reach the
                // row's position and schedule.
                holder.toggleOnOff.setTag(holder);


                if (movedItemPositon == -1) {
                    holder.toggleOnOff.setEnabled(true);
                } else {
                    holder.toggleOnOff.setEnabled(false);
                }


                // The period is JSON of the form {"repeat":bool,"days":[seven bools]} with Sunday
                // first. For days [false,true,false,true,false,false,false] the row shows "Mon Wed
                // ". A null period hides both the label and the repeat layout; an empty or
                // non-repeating one hides only the label and clears the day text.
                String period = schedulerData.get(position).getDevicePeriod();
                if (period == null) {
                    holder.txtViewRepeat.setVisibility(View.GONE);
                    holder.repeatlayout.setVisibility(View.GONE);
                } else {
                    try {
                        if (period != null && period.length() > 0) {

                            JSONObject periodJson = new JSONObject(period);
                            repeat = periodJson.getBoolean(REPEAT);
                            Logger.e("CrashlyticsCore", "repeat" + repeat + "");
                            Logger.e("CrashlyticsCore", "Repeat case: " + repeat);
                            if (repeat) {
                                holder.txtViewRepeat.setVisibility(View.VISIBLE);
                                Logger.e("CrashlyticsCore", "Repeat if case: " + repeat);
                                JSONArray daysJson = periodJson.getJSONArray(DAYS);
                                int length = seletedDays.length;
                                holder.txtViewRepeatValues.setText("");
                                // Exactly seven entries are read; a shorter days array makes
                                // getBoolean throw JSONException, which leaves the days appended
                                // so far.
                                for (int i = 0; i <= length - 1; i++) {
                                    seletedDays[i] = daysJson.getBoolean(i);
                                    if (seletedDays[i]) {
                                        holder.txtViewRepeatValues.append(weekDayNames[i] + " ");
                                    }
                                }
                            } else {
                                holder.txtViewRepeat.setVisibility(View.GONE);
                                holder.txtViewRepeatValues.setText("");
                            }
                        } else {
                            holder.txtViewRepeat.setVisibility(View.GONE);
                            holder.txtViewRepeatValues.setText("");

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }


            // Attached outside the null check, so it is set for every row drawn. By the time
            // onClick runs the ToggleButton has already flipped, so isChecked is the state the
            // user chose.
            holder.toggleOnOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.toggleOnOff.setEnabled(true);
                    holder.toggleOnOff.setClickable(true);
                    boolean state = holder.toggleOnOff.isChecked();
                    // reset simply mirrors the new checked state; showDialogForReset negates it to
                    // pick the message and the value sent.
                    boolean reset;
                    if (state) {
                        reset = true;
                    } else {
                        reset = false;
                    }

                    showDialogForReset(reset, holder);


                }
            });


            return view;
        }

        /**
         * Sends the reset request for the row's schedule with the negated state, then on success
         * replaces the local scheduler rows with the server's list and redraws; on other codes it
         * puts the toggle back.
         */
        private void disableScheduler(boolean state, ViewHolder holder) {
            BaseActivity.cancel();
            boolean newState = false;
            // newState is the opposite of the state passed in, and it is the value sent to the server as
            // the scheduler flag.
            if (!state)
                newState = true;

            // A local that is never reassigned, so the anonymous listener below can capture it.
            boolean finalNewState = newState;
            if (BaseActivity.checkNetworkStatus(GetSchedulerList.this)) {
                // Read before the request starts so the id belongs to the row at tap time.
                int schedulerId = schedulerData.get(holder.position).getSchedulerId();
                new CustomAsyncTask(new ServerConnectionListener() {
                    DeScheduleParser parser = new DeScheduleParser(ServerConstant.resetSchedulerServerMulti, schedulerId, finalNewState, GetSchedulerList.this, deviceID);

                    @Override
                    public String doInBackground() {

                        parser.getDataPost();
                        return null;
                    }

                    @Override
                    public void onPostExecute() {
                        try {
                            Long responseCode = parser.getResponseCode();
                            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(responseCode) == 0) {
                                BaseActivity.doLogout(GetSchedulerList.this);
                                Intent intent = new Intent(GetSchedulerList.this, Splash.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                Toast.makeText(GetSchedulerList.this, getResources().getString(R.string.force_logout),
                                        Toast.LENGTH_LONG).show();
                            } else if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                // Unlike the other failure codes, which restore the toggle from
                                // schedulerData, this one sets it to the state passed in.
                                holder.toggleOnOff.setChecked(state);
                            } else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                                BaseActivity.showCustomAlertDialogOptions(GetSchedulerList.this, getString(R.string.subscription), parser.getResponseMsg(), "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        BaseActivity.cancel();
                                        holder.toggleOnOff.setChecked(state);

                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        BaseActivity.cancel();
                                        String urlPayGway = parser.getPaymentGatewayUrl();
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPayGway));
                                        startActivity(browserIntent);

                                    }


                                });

                            } else if (ServerConstant.ResponseCodes.DeviceResetSchedulerResponse.compareTo(responseCode) == 0) {
                                SmartPlugDB db = new SmartPlugDB(GetSchedulerList.this);
                                Logger.showSampleToast(GetSchedulerList.this, "Array list " + device.getDeviceSchedulerData().size());
                                try {
                                    // Every local scheduler row for the device is deleted before
                                    // the server's list is written. If the server list is empty, lastRowId
                                    // stays 0, the device status is not updated, and the table is
                                    // left empty.
                                    db.deleteScheduler(deviceID);
                                    long lastRowId = 0l;
                                    for (int i = 0; i < parser.getSchedulerdata().size(); i++) {
                                        lastRowId = db.addSchedulerData(deviceID, parser.getSchedulerdata().get(i));
                                    }
                                    // lastRowId holds only the result of the last insert, so an earlier
                                    // insert that failed goes unnoticed.
                                    if (lastRowId > 0) {
                                        // The device's overall status comes from the server
                                        // response and is saved only when at least the last insert
                                        // produced a row id.
                                        device.setDeviceScheduleStatus(parser.getisDeviceScheduleStatus());
                                        if (db.updateDevice(device) > 0) {
                                            BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());

                                            // The server's list replaces the displayed rows;
                                            // updateAdapter reverses it in place first.
                                            adapter.updateAdapter(parser.getSchedulerdata());
                                            Logger.i("GetSchedulerList.this", "position " + holder.position + "toggle status " + device.getDeviceSchedulerData().get(holder.position).isDeviceScheduleStatus());
                                            Logger.showSampleToast(GetSchedulerList.this, "status " + device.isDeviceScheduleStatus());

                                        } else {
                                            // The device update wrote no row: the toggle goes back
                                            // to the displayed flag and showDialog opens an error
                                            // alert whose OK finishes the activity.
                                            holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                            showDialog(getResources().getString(R.string.error));

                                        }
                                    }
                                    // Runs after either outcome above and reads the device's own
                                    // list, not schedulerData; an index outside that list throws
                                    // and is caught just below.
                                    holder.toggleOnOff.setChecked(device.getDeviceSchedulerData().get(holder.position).isDeviceScheduleStatus());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (ServerConstant.ResponseCodes.DeviceSchedulerReset.compareTo(responseCode) == 0) {
                                // A reset that was not applied, a scheduler not stored, and any
                                // other code all restore the toggle from the displayed list and
                                // show the server message.
                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                            } else if (ServerConstant.ResponseCodes.DEVICE_SCHEDULER_NOT_STORED.compareTo(responseCode) == 0) {
                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                            } else {
                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Of the two calls, the second wins: the toggle ends on the displayed
                            // list's flag.
                            holder.toggleOnOff.setChecked(state);
                            holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());

                        }
                    }
                }, GetSchedulerList.this, getString(R.string.pleaseWait)).execute();
            } else {
                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
                // Without a network the request is not sent and the toggle returns to the
                // displayed flag.
                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
            }
        }

        /**
         * state is the toggle's checked value after the tap; newState is its opposite and is both
         * the message choice and the value sent. Example: switching a row off gives state false,
         * newState true and the "disable" question.
         */
        private void showDialogForReset(boolean state, ViewHolder holder) {
            boolean newState;
            if (!state)
                newState = true;
            else
                newState = false;

            String msg = "";
            if (newState) {
                msg = "Do you want to disable the scheduler";
                Logger.showSampleToast(GetSchedulerList.this, newState + "");
            } else
                msg = "Do you want to enable the scheduler";
            // This toast is outside the else, so it shows in both cases; with newState true two
            // toasts are queued.
            Logger.showSampleToast(GetSchedulerList.this, newState + "");

            // "YES" is wired to onPositiveClick, which sends the request, and "NO" to
            // onNegativeClick, which restores the toggle.
            BaseActivity.showCustomAlertDialogOptions(GetSchedulerList.this,
                    getString(R.string.beconnected),
                    msg, "YES", "NO",
                    new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            BaseActivity.cancel();
                            // On YES the reset request is sent with newState. The network check
                            // happens only after the user confirms.
                            if (BaseActivity.checkNetworkStatus(GetSchedulerList.this)) {
                                int schedulerId = schedulerData.get(holder.position).getSchedulerId();
                                new CustomAsyncTask(new ServerConnectionListener() {
                                    DeScheduleParser parser = new DeScheduleParser(ServerConstant.resetSchedulerServerMulti, schedulerId, newState, GetSchedulerList.this, deviceID);

                                    @Override
                                    public String doInBackground() {

                                        parser.getDataPost();
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        try {
                                            Long responseCode = parser.getResponseCode();
                                            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(responseCode) == 0) {
                                                BaseActivity.doLogout(GetSchedulerList.this);
                                                Intent intent = new Intent(GetSchedulerList.this, Splash.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                Toast.makeText(GetSchedulerList.this, getResources().getString(R.string.force_logout),
                                                        Toast.LENGTH_LONG).show();
                                            } else if (ServerConstant.ResponseCodes.DEVICE_NOT_FOUND.compareTo(responseCode) == 0) {
                                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                                // Here the toggle is set to the post-tap state,
                                                // while the expired-subscription cancel below sets
                                                // it to the pre-tap value !state.
                                                holder.toggleOnOff.setChecked(state);
                                            } else if (ServerConstant.ResponseCodes.DEVICE_EXPIRED.compareTo(responseCode) == 0) {
                                                BaseActivity.showCustomAlertDialogOptions(GetSchedulerList.this,
                                                        getString(R.string.subscription),
                                                        parser.getResponseMsg(),
                                                        "CANCEL", "PAY NOW", new BaseActivity.AlertDialogClickListener() {
                                                            @Override
                                                            public void onPositiveClick() {
                                                                BaseActivity.cancel();
                                                                holder.toggleOnOff.setChecked(!state);

                                                            }

                                                            @Override
                                                            public void onNegativeClick() {
                                                                BaseActivity.cancel();
                                                                String urlPayGway = parser.getPaymentGatewayUrl();
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPayGway));
                                                                startActivity(browserIntent);

                                                            }


                                                        });

                                            } else if (ServerConstant.ResponseCodes.DeviceResetSchedulerResponse.compareTo(responseCode) == 0) {
                                                // Same local rewrite as in disableScheduler: delete
                                                // all of the device's scheduler rows, insert the
                                                // server's list, then save the device and redraw
                                                // when the last insert returned a row id.
                                                SmartPlugDB db = new SmartPlugDB(GetSchedulerList.this);
                                                Logger.showSampleToast(GetSchedulerList.this, "Array list " + device.getDeviceSchedulerData().size());
                                                try {
                                                    db.deleteScheduler(deviceID);
                                                    long lastRowId = 0l;
                                                    for (int i = 0; i < parser.getSchedulerdata().size(); i++) {
                                                        lastRowId = db.addSchedulerData(deviceID, parser.getSchedulerdata().get(i));
                                                    }
                                                    if (lastRowId > 0) {
                                                        device.setDeviceScheduleStatus(parser.getisDeviceScheduleStatus());
                                                        if (db.updateDevice(device) > 0) {
                                                            BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());

                                                            adapter.updateAdapter(parser.getSchedulerdata());
                                                            Logger.i("GetSchedulerList.this", "position " + holder.position + "toggle status " + device.getDeviceSchedulerData().get(holder.position).isDeviceScheduleStatus());
                                                            Logger.showSampleToast(GetSchedulerList.this, "status " + device.isDeviceScheduleStatus());

                                                        } else {
                                                            holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                                            showDialog(getResources().getString(R.string.error));

                                                        }
                                                    }
                                                    // Reads the device's list at the tapped position
                                                    // regardless of which branch ran above; an
                                                    // out-of-range index is caught by the catch below.
                                                    holder.toggleOnOff.setChecked(device.getDeviceSchedulerData().get(holder.position).isDeviceScheduleStatus());
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else if (ServerConstant.ResponseCodes.DeviceSchedulerReset.compareTo(responseCode) == 0) {
                                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                            } else if (ServerConstant.ResponseCodes.DEVICE_SCHEDULER_NOT_STORED.compareTo(responseCode) == 0) {
                                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                            } else {
                                                holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());
                                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), parser.getResponseMsg());
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // Any exception from reading the response puts the
                                            // toggle back to the displayed flag.
                                            holder.toggleOnOff.setChecked(schedulerData.get(holder.position).isDeviceScheduleStatus());

                                        }
                                    }
                                }, GetSchedulerList.this, getString(R.string.pleaseWait)).execute();
                            } else {
                                BaseActivity.showNewCustomAlertDialog(GetSchedulerList.this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
                                // Without a network the toggle is set back to the value it had
                                // before the tap.
                                holder.toggleOnOff.setChecked(!state);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            // Answering NO likewise undoes the flip the ToggleButton made on tap.
                            holder.toggleOnOff.setChecked(!state);
                            BaseActivity.cancel();
                        }

                    });
        }

        /**
         * Reports one view type per row; getItemViewType is not overridden, so each row uses the
         * base class's type.
         */
        @Override
        public int getViewTypeCount() {
            return schedulerData.size();
        }

        /**
         * Reverses the given list in place, so the caller's list, here the parser's, is reordered
         * too; it then becomes the displayed list and the adapter held by the activity is told to
         * redraw.
         */
        public void updateAdapter(ArrayList<DeviceSchedulerData> schedulerList) {
            Collections.reverse(schedulerList);
            schedulerData = schedulerList;
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * The one listener is set on the foreground and each inner view that could receive the touch
     * first, so a drag starting on any of them reaches it.
     */
    private void setItemSwipeListener(final ViewHolder viewHolder, final MyListItemTouchListener myListItemTouchListener) {
        viewHolder.llOff.setOnTouchListener(myListItemTouchListener);
        viewHolder.forgroundLyt.setOnTouchListener(myListItemTouchListener);
        viewHolder.llOn.setOnTouchListener(myListItemTouchListener);
        viewHolder.textViewOffTime.setOnTouchListener(myListItemTouchListener);
        viewHolder.textViewOnTime.setOnTouchListener(myListItemTouchListener);
        viewHolder.llDetails.setOnTouchListener(myListItemTouchListener);
        viewHolder.repeatlayout.setOnTouchListener(myListItemTouchListener);

    }

    /**
     * Recomputes density and moveFactor and closes any open row, including the listener's static
     * moveLeft flag, so a return to this screen starts with no row slid aside.
     */
    @Override
    protected void onResume() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        float height = outMetrics.heightPixels / density;
        float width = outMetrics.widthPixels / density;
        movedItemPositon = -1;
        // 230 dp in pixels: density 1.5 gives 345, density 3.0 gives 690.
        moveFactor = (int) (230 * density);
        MyListItemTouchListener.moveLeft = false;
        super.onResume();
    }

    /**
     * Shows a non-cancelable alert with the given message; pressing OK dismisses it and finishes
     * this activity.
     */
    public void showDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        dialog.setTitle(getResources().getString(R.string.beconnected));
        TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
        newAlertMessage.setText(msg);
        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
        dialog.show();
        dialog.setCancelable(false);

        alertOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GetSchedulerList.this.finish();

            }
        });

    }

    /**
     * Closes the screen with the back-navigation animation pair instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
    }

}
