/*
 * Shows one device's users and pending users in a list and lets the phone's user, when they hold
 * the master role for that device, block or unblock a user, pass the master role to another user,
 * or toggle whether new users are refused. The device arrives as a serializable intent extra and
 * is replaced by the SmartPlugDB copy in onResume. deviceUserList is filled once from it in
 * initComponents for DeviceListAdapter. Row clicks set the deviceUser field and the
 * isBlockUnblockRequest flag before a CustomAsyncTask runs serverConnectionListener, whose
 * onPostExecute updates the row in place, writes SmartPlugDB, starts updateDB's background refresh
 * and shows an alert whose OK button closes the screen. The save text runs
 * forbidServerConnectionListener for the new-user restriction in the same way.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.model.DeviceUser;
import in.bets.smartplug.ui.parser.AssignMasterParser;
import in.bets.smartplug.ui.parser.BlockUnblockParser;
import in.bets.smartplug.ui.parser.ForbidUserParser;
import in.bets.smartplug.ui.parser.GetDevicesParser;
import in.bets.smartplug.utility.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the users of a device and lets the master block, unblock or
 * hand over the master role, and restrict new users.
 */

public class ManageUsersActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Log tag for every Logger call here except the two in getView, which pass their own tag.
     */
    private static final String TAG = "Manage Users";

    /**
     * Intent extra key under which the caller passes the Device whose users are shown;
     * initComponents dereferences that device at once, so it must be present.
     */
    public static final String EXTRA_DEVICE = "device";
    /**
     * Intent extra key for a second Device, read into newDevice in onCreate.
     */
    public static final String EXTRA_NEW_DEVICE = "newdevice";
    /**
     * Value put in the "action" extra of the local broadcast that updateDB sends after re-fetching
     * device status.
     */
    public static final String REFERSH_DEVICE_ACTION_PAGE = "RefreshDeviceActionPage";

    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it from the
     * "isDeviceSettingsOptions" extra, and when true a row click offers the master handover
     * instead of the block menu.
     */
    private static boolean isDeviceSettingsOptions;

    private ImageView imageViewDeviceIcon, imageViewYouIsMaster;
    private TextView txtHeaderTitle, textViewAssignTextTop, textViewYouEmail,
            textViewDeviceName, txtSave;
    private LinearLayout llLegends;
    private CheckBox checkBoxForbidUser;
    private boolean deviceForbidStatus;
    private SharedPrefDB sharedPref;
    private ListView listView;
    /**
     * Registered users of the device followed by its pending users; filled once in initComponents
     * and indexed by list position in both onItemClick and the adapter.
     */
    private ArrayList<DeviceUser> deviceUserList = new ArrayList<>();
    private DeviceListAdapter deviceListAdapter;
    private Activity activity;
    /**
     * "true" when the next request should block the user, "false" when it should unblock; set by
     * showManageUserBlockOption from the user's current state and handed to BlockUnblockParser.
     */
    private String deviceUserBlockStatus;
    private BlockUnblockParser blockUnblockParser;
    private Device device, newDevice;
    /**
     * User the next or running server request is about; set on each row click and read again in
     * serverConnectionListener.onPostExecute after the request returns.
     */
    private DeviceUser deviceUser;
    private AssignMasterParser assignMasterParser;
    private boolean isBlockUnblockRequest;

    public static final Boolean ISDEVICEOPTIONS = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the bar background flag must be set and translucent status cleared
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.activity_manage_users);
        device = (Device) getIntent().getSerializableExtra(
                EXTRA_DEVICE);
        newDevice = (Device) getIntent().getSerializableExtra(
                EXTRA_NEW_DEVICE);
        // getExtras() expects the starting intent to carry extras; getBoolean gives false when the
        // key is absent.
        isDeviceSettingsOptions = getIntent().getExtras().getBoolean("isDeviceSettingsOptions");

        initComponents();
    }

    private void initComponents() {
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeader);
        textViewDeviceName = (TextView) findViewById(R.id.textViewDeviceName);
        textViewDeviceName.setText(device.getDeviceName());
        imageViewDeviceIcon = (ImageView) findViewById(R.id.imageViewDeviceIcon);
        textViewAssignTextTop = (TextView) findViewById(R.id.textViewAssignTextTop);
        checkBoxForbidUser = (CheckBox) findViewById(R.id.checkBoxForbidUser);
        llLegends = (LinearLayout) findViewById(R.id.llLegends);
        llLegends.setEnabled(false);
        llLegends.setClickable(false);
        // The initial state is set before the listener is attached, so it does not fire here; that
        // matters because txtSave is only looked up further down and would still be null.
        checkBoxForbidUser
                .setChecked(device.isDeviceNewUserForbid());
        checkBoxForbidUser
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Save shows only while the box differs from the device's stored setting.
                        // Example: stored false, user ticks the box, Save appears; user unticks
                        // it, Save is hidden again.
                        if (isChecked != device
                                .isDeviceNewUserForbid()) {
                            txtSave.setVisibility(View.VISIBLE);
                        } else {
                            txtSave.setVisibility(View.GONE);
                        }
                    }
                });
        imageViewYouIsMaster = (ImageView) findViewById(R.id.imageViewYouIsMaster);
        textViewYouEmail = (TextView) findViewById(R.id.textViewYouEmail);
        txtSave = (TextView) findViewById(R.id.txtSave);
        txtSave.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listViewManageUsers);
        sharedPref = new SharedPrefDB(this);

        // Registered users come first, then one DeviceUser per pending entry, so pending rows
        // always sit at the end; both kinds share one list and are told apart by isUserPending().
        deviceUserList.clear();
        deviceUserList.addAll(device.getDeviceUsersList());
        for (String pendingUser : device.getDevicePendingUsers()) {
            deviceUserList.add(new DeviceUser(pendingUser, true, false,
                    false, false));
        }
        if (isDeviceSettingsOptions) {
            txtHeaderTitle.setText(getResources().getString(R.string.select_user));
        } else {
            txtHeaderTitle.setText(getResources().getString(R.string.manage_users));
        }

        deviceForbidStatus = device.isDeviceNewUserForbid();

        // A stored device picture is looked for under ConstantsTags.BASEPATH by the device's image
        // name; when the file is missing or does not decode, the bundled deviceicon is cropped
        // instead.
        File file = new File(ConstantsTags.BASEPATH, device.getDeviceImageName());
        if (file.exists()) {
            Logger.i(TAG, "Image Exists --> " + device.getDeviceImageName());

            String file_loc = file.toString();
            Logger.i(TAG, file_loc);
            Bitmap bm = BitmapFactory.decodeFile(file_loc);
            if (bm != null) {
                Logger.i(TAG, "height " + bm.getHeight() + " width " + bm.getWidth());

                // getCircleBitmap recycles bm after drawing, so bm must not be drawn again; the
                // log below only prints its reference.
                imageViewDeviceIcon.setImageBitmap(getCircleBitmap(bm));
            } else {
                Logger.i(TAG, "no bitmap");
                imageViewDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
            }
            Logger.i(TAG, "Imabitmapt" + bm);
        } else {
            Logger.i(TAG, "Image not Exists");
            imageViewDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
        }

        // Non-masters lose the assign prompt and the forbid box, since neither action is open to
        // them.
        if (device.isDeviceIsMaster()) {
            imageViewYouIsMaster.setImageDrawable(getResources()
                    .getDrawable(R.drawable.master_legend));
        } else {
            textViewAssignTextTop.setVisibility(View.GONE);
            checkBoxForbidUser.setVisibility(View.GONE);
            imageViewYouIsMaster.setImageDrawable(getResources()
                    .getDrawable(R.drawable.child_legend));
        }
        textViewYouEmail.setText(sharedPref.getEmailId());
        // Runs after the master check, so for a device with no users and no pending users the
        // prompt is shown again, now with the no-other-user text, even to a non-master.
        if (deviceUserList == null || deviceUserList.size() < 1) {
            textViewAssignTextTop.setText(getString(R.string.textNoOtherUser));
            textViewAssignTextTop.setVisibility(View.VISIBLE);
        }

        deviceListAdapter = new DeviceListAdapter();
        listView.setOnItemClickListener(this);
        listView.setAdapter(deviceListAdapter);

    }

    /**
     * Replaces device with the stored copy from SmartPlugDB, looked up by ID, each time the screen
     * comes to the foreground, including right after onCreate; deviceUserList is not rebuilt, so
     * rows keep the user objects taken from the intent's device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        device = new SmartPlugDB(this).getDevice(device.getDeviceID());
    }

    /**
     * Decodes a drawable resource and crops it to the largest ellipse inside its bounds. A red
     * oval is drawn first; with SRC_IN the source is then kept only where the oval has alpha, so
     * only the oval's shape, not its colour, survives. A 200x100 image gives a 200x100 ellipse,
     * and only a square source gives a circle. Any exception is printed and null is returned.
     */
    public Bitmap getCircleBitmap(int deviceicon) {
        Bitmap output = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(ManageUsersActivity.this.getResources(), deviceicon);
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so everything outside the oval stays
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Same crop for an already decoded bitmap, but the input is recycled afterwards, so callers
     * must use only the returned bitmap. Only NullPointerException is caught, which covers a null
     * input and yields a null result.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            // Frees the source's pixels; output already holds its own drawn copy.
            bitmap.recycle();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Only a master acting on a registered user gets a response; pending rows and non-masters fall
     * to the last branch. In settings mode an unblocked user is offered the master role and a
     * blocked one only gets a toast; otherwise the block/assign menu opens. Example: master,
     * blocked user, settings mode true, so the toast is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Kept in the field because the request and its onPostExecute read it after this method
        // has returned.
        deviceUser = deviceUserList.get(position);
        if (device.isDeviceIsMaster() && ((!deviceUser.isUserPending()))) {
            if (isDeviceSettingsOptions) {
                if (deviceUser.isUserBlockStatus() != true) {


                    showAlertDialogToAssignMaster(getResources().getString(R.string.assignmasteruser1) + " " + deviceUser.getUserEmailID() + " " + getResources().getString(R.string.assignmasteruser2));
                } else {
                    Toast.makeText(ManageUsersActivity.this,
                            getString(R.string.user_blocked),
                            Toast.LENGTH_SHORT).show();
                    listView.setClickable(false);
                }
            } else {
                showManageUserBlockOption(deviceUser);
            }
        } else {
            listView.setClickable(false);
        }
    }

    /**
     * One listener serves two requests. When isBlockUnblockRequest is true it handles the block or
     * unblock call, otherwise the assign-master call. The flag must be set before the task is
     * started, and it must not change until onPostExecute has run.
     */
    private ServerConnectionListener serverConnectionListener = new ServerConnectionListener() {
        @Override
        public void onPostExecute() {

            if (isBlockUnblockRequest) {
                // A compareTo result of 0 is taken as a match; a session taken over by another
                // login forces logout before any other handling.
                if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
                        .compareTo(blockUnblockParser.getResponceCode()) == 0) {
                    doLogout();
                } else {
                    // One success code serves both block and unblock; which one happened is read
                    // from the user's state before it is flipped below.
                    int resCode = ServerConstant.ResponseCodes.DEVICE_USER_BLOCKED_SUCCESS
                            .compareTo(blockUnblockParser.getResponceCode());

                    if (resCode == 0) {
                        String msg = "";

                        // Flips the local state to what the server just applied and rewrites the
                        // row through the ViewHolder the adapter stored on this user, so the list
                        // changes without notifyDataSetChanged.
                        if (deviceUser.isUserBlockStatus() != true) {
                            msg = deviceUser.getUserEmailID() + getResources().getString(R.string.blocked_successfully);
                            deviceUser.getViewHolder().txtStatus.setText(getResources().getString(R.string.blocked));
                            deviceUser.getViewHolder().txtStatus.setTextColor(getResources().getColor(R.color.red));
                            deviceUser.setUserBlockStatus(true);
                        } else if (deviceUser.isUserBlockStatus() != false) {
                            msg = deviceUser.getUserEmailID() + getResources().getString(R.string.unblocked_successfully);
                            deviceUser.getViewHolder().txtStatus.setText(getResources().getString(R.string.active));
                            deviceUser.getViewHolder().txtStatus.setTextColor(getResources().getColor(R.color.text_color));
                            deviceUser.setUserBlockStatus(false);
                        }

                        // The alert opens before the database writes; its OK button finishes the
                        // activity.
                        showDialogAlert(ManageUsersActivity.this,
                                getString(R.string.beconnected), msg);

                        // updateInfoDB stores the new block state locally; updateDB then
                        // re-fetches all device status from the server on its own thread and
                        // broadcasts a refresh.
                        updateInfoDB();
                        updateDB();
                    } else {
                        showDialogAlert(ManageUsersActivity.this,
                                getString(R.string.beconnected),
                                blockUnblockParser.getResponceMsg());
                    }
                }
            }
            // A separate if rather than else, so only the flag decides; it is not changed between
            // the two checks.
            if (!isBlockUnblockRequest) {
                if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
                        .compareTo(assignMasterParser.getResponceCode()) == 0) {
                    doLogout();
                } else {
                    int resCode = ServerConstant.ResponseCodes.DEVICE_MASTER_ASSIGNED
                            .compareTo(assignMasterParser.getResponceCode());
                    if (resCode == 0) {
                        // After a handover the phone's user is no longer master of this device.
                        device.setDeviceIsMaster(false);

                        // Matched by email because device may have been reloaded in onResume, so
                        // its user objects need not be those in deviceUserList; every entry with
                        // that email is marked master.
                        ArrayList<DeviceUser> deviceUsers = device.getDeviceUsersList();

                        for (DeviceUser d : deviceUsers
                                ) {
                            if (d.getUserEmailID().equals(deviceUser.getUserEmailID())) {
                                d.setUserMaster(true);
                            }
                        }
                        // Persists the device with its changed master flags before the server
                        // refresh starts.
                        updateDeviceInfoDB(device);

                        updateDB();
                        showDialogAlert(ManageUsersActivity.this,
                                getString(R.string.beconnected),
                                assignMasterParser.getResponceMsg());
                    } else {
                        // A refused handover shows the server's message, and OK still closes the
                        // screen.
                        showDialogAlert(ManageUsersActivity.this,
                                getString(R.string.beconnected),
                                assignMasterParser.getResponceMsg());
                    }
                }
            }
        }

        @Override
        public String doInBackground() {


            if (isBlockUnblockRequest) {
                if (blockUnblockParser == null) {
                    blockUnblockParser = new BlockUnblockParser(ManageUsersActivity.this,
                            ServerConstant.URL_BLOCK_UNBLOCK, device,
                            deviceUser, deviceUserBlockStatus);
                    blockUnblockParser.getDataPost(sharedPref.getEmailId(),
                            sharedPref.getPassword());
                }
            } else if (!isBlockUnblockRequest) {
                if (assignMasterParser == null) {
                    assignMasterParser = new AssignMasterParser(ManageUsersActivity.this,
                            ServerConstant.URL_ASSIGN_MASTER, device, deviceUser);
                    assignMasterParser.getDataPost(sharedPref.getEmailId(),
                            sharedPref.getPassword());
                }
            }
            return null;
        }
    };

    /**
     * Clears the login through BaseActivity.doLogout, then starts Splash in a fresh task, which
     * removes this activity and the rest of the back stack, and shows a long toast.
     */
    private void doLogout() {
        BaseActivity.doLogout(ManageUsersActivity.this);
        Intent intent = new Intent(ManageUsersActivity.this, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        Toast.makeText(
                ManageUsersActivity.this,
                getResources()
                        .getString(R.string.force_logout),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a two-entry menu for one user: entry 0 toggles the block state, entry 1 hands over the
     * master role. Menu text and deviceUserBlockStatus both follow the user's current state, so a
     * blocked user is offered unblock with "false".
     */
    private void showManageUserBlockOption(
            final DeviceUser deviceUser) {
        // The parameter shadows the field, so it is copied across for the request and its
        // listener.
        this.deviceUser = deviceUser;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);
        dialog.setCancelable(true);

        TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);

        titleMessage.setText(getString(R.string.manage));
        ListView list = (ListView) dialog.findViewById(R.id.listView);

        String[] menuItems = null;

        if (deviceUser.isUserBlockStatus() != true) {
            menuItems = getResources().getStringArray(R.array.manage_list_block);
            deviceUserBlockStatus = "true";
        } else if (deviceUser.isUserBlockStatus() != false) {
            menuItems = getResources().getStringArray(R.array.manage_list_unblock);
            deviceUserBlockStatus = "false";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                ManageUsersActivity.this, android.R.layout.simple_list_item_1,
                menuItems);
        list.setAdapter(adapter);

        dialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Without network nothing happens and the menu stays open; with network the flag
                // is set before the task starts, as serverConnectionListener requires.
                if (position == 0) { // Block/Unblock
                    Logger.e(TAG, "** BLOCK/UnBLOCK USER**");
                    if (BaseActivity.checkNetworkStatus(ManageUsersActivity.this)) {
                        isBlockUnblockRequest = true;
                        new CustomAsyncTask(serverConnectionListener,
                                ManageUsersActivity.this, getResources().getString(R.string.pleaseWait))
                                .execute("");

                        dialog.dismiss();

                    }
                } else if (position == 1) {  // Assign Master
                    Logger.e(TAG, "** ASSIGN MASTER**");
                    // Uses the same confirmation as settings mode, without its blocked-user check.
                    showAlertDialogToAssignMaster(getResources().getString(R.string.assignmasteruser1) + " " + deviceUser.getUserEmailID() + " " + getResources().getString(R.string.assignmasteruser2));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Writes the result of the last request to SmartPlugDB, chosen by isBlockUnblockRequest: the
     * user's block state, or the whole device. The row count is only logged; zero rows stops
     * nothing.
     */
    private void updateInfoDB() {
        SmartPlugDB smartplug = new SmartPlugDB(ManageUsersActivity.this);
        long rowsUpdated = 0;
        if (isBlockUnblockRequest) {
            rowsUpdated = smartplug.updateUserBlockStatus(device, deviceUser);
        } else if (!isBlockUnblockRequest) {
            rowsUpdated = smartplug.updateDevice(device);
        }
        if (rowsUpdated > 0) {
            Logger.i(TAG, " rows updated = " + rowsUpdated);
        } else {
            Logger.e(TAG, "no row updated");
        }
    }


    /**
     * Stores the given device after a master handover; the row count is only logged.
     */
    private void updateDeviceInfoDB(Device device) {
        SmartPlugDB smartplug = new SmartPlugDB(ManageUsersActivity.this);
        long rowsUpdated = smartplug.updateDevice(device);
        if (rowsUpdated > 0) {
            Logger.i(TAG, " rows updated = " + rowsUpdated);
        } else {
            Logger.e(TAG, "no row updated");
        }
    }


    /**
     * Renders deviceUserList rows with the ViewHolder pattern. getItem returns the position
     * itself, not the user, so onItemClick reads deviceUserList directly.
     */
    public class DeviceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deviceUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the holder is kept in the
            // view's tag so later calls skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(ManageUsersActivity.this).inflate(
                        R.layout.manage_user_list_item, null);
                holder = new ViewHolder();
                holder.txtEmailId = (TextView) view
                        .findViewById(R.id.textViewEmailId);
                holder.imageViewUserType = (ImageView) view.findViewById(R.id.imageViewUserType);
                holder.txtStatus = (TextView) view
                        .findViewById(R.id.textViewUserStatus);
                holder.textViewUserPending = (TextView) view.findViewById(R.id.textViewUserPending);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The row's own user; the activity-level deviceUser stays the one a request was made for.
            DeviceUser deviceUser = deviceUserList.get(position);
            // Rows are recycled, so every view a pending row hides is shown again here, and the
            // pending branch below does the reverse.
            if (!deviceUser.isUserPending()) {
                holder.textViewUserPending.setVisibility(View.GONE);
                holder.imageViewUserType.setVisibility(View.VISIBLE);

                if (deviceUser.isUserMaster()) {
                    Logger.i("Manage UsersdeviceUser.isUserMaster()", "Master" + deviceUser.getUserEmailID());
                    holder.imageViewUserType
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.master_legend));
                } else {
                    Logger.i("Manage UsersdeviceUser.isUserMaster()", "child" + deviceUser.getUserEmailID());
                    holder.imageViewUserType
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.child_legend));
                }
                holder.txtStatus.setVisibility(View.VISIBLE);
                holder.txtEmailId.setTextColor(getResources().getColor(R.color.text_color));

                // Links the user to the holder currently drawing it; serverConnectionListener
                // later writes the new block state through this holder.
                deviceUser.setViewHolder(holder);

                holder.txtEmailId.setText(deviceUser.getUserEmailID());
                if (deviceUser.isUserBlockStatus() != true) {
                    holder.txtStatus.setText(getResources().getString(R.string.active));
                } else {
                    holder.txtStatus
                            .setText(getResources().getString(R.string.blocked));
                    holder.txtStatus.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                // Pending rows show only the greyed email and the pending label, with no type icon
                // or status.
                holder.txtEmailId.setText(deviceUser
                        .getUserEmailID());
                holder.txtEmailId.setTextColor(getResources()
                        .getColor(R.color.hint_color_light_grey));
                holder.imageViewUserType.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.GONE);
                holder.textViewUserPending.setVisibility(View.VISIBLE);
            }

            return view;
        }

        public class ViewHolder {

            TextView txtEmailId;
            TextView txtStatus, textViewUserPending;
            ImageView imageViewUserType;
        }
    }


    /**
     * Re-fetches every device's status on a new thread. run calls its own doInBackground, which
     * posts with the stored email, password and GCM registration ID and then calls onPostExecute
     * on that same thread; despite the names this is not an AsyncTask. The broadcast is sent
     * whatever the fetch returned.
     */
    private void updateDB() {
        new Thread(new Runnable() {

            GetDevicesParser getDevicesParser;

            @Override
            public void run() {
                doInBackground();
            }

            public void onPostExecute() {
                // Local broadcast with action "SMSLocalReciever"; its "action" extra carries
                // REFERSH_DEVICE_ACTION_PAGE.
                Intent intent = new Intent("SMSLocalReciever");

                intent.putExtra("action", REFERSH_DEVICE_ACTION_PAGE);
                intent.putExtra("message", "This is my message!");
                LocalBroadcastManager.getInstance(ManageUsersActivity.this).sendBroadcast(intent);
            }

            public String doInBackground() {
                Logger.i(TAG, "doInBackground updatedDB()");
                getDevicesParser = new GetDevicesParser(
                        ManageUsersActivity.this);
                SharedPrefDB pref = new SharedPrefDB(
                        ManageUsersActivity.this);
                String emailID = pref.getEmailId();
                String pass = pref.getPassword();
                String token = pref.getGCMDeviceRegId();
                getDevicesParser.getDataPost(emailID, pass, token,
                        ServerConstant.URL_GET_ALL_DEVICE_STATUS);
                onPostExecute();
                return null;
            }
        }).start();
    }

    /**
     * Shows a message that cannot be cancelled; its only exit, the OK button, finishes this
     * activity with the back animation, so every server result shown through it ends the screen.
     */
    public void showDialogAlert(Activity activity, String title, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(false);

        dialog.setTitle(title);
        TextView newAlertMessage = (TextView) dialog
                .findViewById(R.id.alertViewMessage);
        newAlertMessage.setText(message);
        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);

        dialog.show();

        alertOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                ManageUsersActivity.this.finish();
                overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
            }
        });
    }

    /**
     * Sends the new-user restriction. doInBackground keeps the checkbox state in
     * deviceForbidStatusNew before posting, so onPostExecute applies exactly the value sent even
     * if the box changed meanwhile. Unlike serverConnectionListener, a new parser is built on
     * every run.
     */
    private ServerConnectionListener forbidServerConnectionListener = new ServerConnectionListener() {

        ForbidUserParser forbidUserParser;
        boolean deviceForbidStatusNew;

        @Override
        public void onPostExecute() {
            if (ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE
                    .compareTo(forbidUserParser.getResponseCode()) == 0) {
                doLogout();
            } else if (forbidUserParser.getResponseCode().equals(
                    ServerConstant.ResponseCodes.DEVICE_FORBID_CHANGED)) {
                // On success the local device and database take the sent value and Save is hidden;
                // any other code shows a toast and leaves Save visible for another try.
                device.setDeviceNewUserForbid(deviceForbidStatusNew);
                new SmartPlugDB(
                        ManageUsersActivity.this).updateDevice(device);
                String message = "";
                if (deviceForbidStatusNew) {
                    message = getResources().getString(R.string.device_restricted);
                } else {
                    message = getResources().getString(R.string.device_unrestricted);
                }
                showDialogAlert(ManageUsersActivity.this,
                        getString(R.string.beconnected), message);
                txtSave.setVisibility(View.GONE);
            } else {
                Toast.makeText(
                        ManageUsersActivity.this,
                        getResources().getString(
                                R.string.restricted_failure_req)
                                + forbidUserParser.getResponseMsg(),
                        Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public String doInBackground() {
            deviceForbidStatusNew = checkBoxForbidUser.isChecked();
            forbidUserParser = new ForbidUserParser(
                    ManageUsersActivity.this,
                    ServerConstant.URL_FORBID_USER,
                    device, deviceForbidStatusNew);
            forbidUserParser.getDataPost(
                    sharedPref.getEmailId(),
                    sharedPref.getPassword());
            return null;
        }
    };

    /**
     * Confirmation for handing the master role to deviceUser. The request is sent from
     * onNegativeClick, after clearing isBlockUnblockRequest; onPositiveClick only closes the
     * dialog. Both paths end with BaseActivity.cancel().
     */
    private void showAlertDialogToAssignMaster(String msg) {
        BaseActivity.showCustomAlertDialogOptions(this, getResources().getString(R.string.beconnected), msg, "NO", "YES", new BaseActivity.AlertDialogClickListener() {

            @Override
            public void onPositiveClick() {
                BaseActivity.cancel();
            }

            @Override
            public void onNegativeClick() {
                if (BaseActivity.checkNetworkStatus(ManageUsersActivity.this)) {
                    isBlockUnblockRequest = false;
                    new CustomAsyncTask(serverConnectionListener,
                            ManageUsersActivity.this, getResources().getString(R.string.pleaseWait))
                            .execute("");

                } else {
                    BaseActivity.showNewCustomAlertDialog(ManageUsersActivity.this, getString(R.string.beconnected), getResources().getString(R.string.checkNetworkStatus));
                }
                BaseActivity.cancel();
            }
        });
    }

    /**
     * Only txtSave is handled; it is visible only while the checkbox differs from the stored
     * setting.
     */
    @Override
    public void onClick(View v) {
        if (v == txtSave) {
            if (BaseActivity.checkNetworkStatus(this)) {
                new CustomAsyncTask(forbidServerConnectionListener, this, getResources().getString(R.string.pleaseWait)).execute("");
            } else {
                BaseActivity.showNewCustomAlertDialog(this, getString(R.string.beconnected), getString(R.string.checkNetworkStatus));
            }
        }
    }

    /**
     * Runs the back animation after the default back handling, then calls finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
        finish();
    }

}
