/*
 * Lets the user pick one of their stored smart-plug devices, enter several email addresses to
 * invite to it, and send them to the invite endpoint. Each email row is a StringBuilder in list;
 * InviteUserAdapter shows and edits these builders in place, and a TextWatcher copies each row's
 * text back. Only the last row offers an add button. Pressing Send validates the rows, joins them
 * into one comma-separated string and runs InviteUserParser on a CustomAsyncTask, whose
 * onPostExecute turns the response code into a forced logout, a reset form or a plain alert.
 * deviceList must be loaded by isAllDeviceRestricted before the device dialog reads it.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.buissnesslogic.CustomAsyncTask;
import in.bets.smartplug.ui.buissnesslogic.ServerConnectionListener;
import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.common.BaseFragment;
import in.bets.smartplug.ui.common.CustomSplitActionBarFrag;
import in.bets.smartplug.ui.constants.ConstantsTags;
import in.bets.smartplug.ui.constants.InputValidation;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.ui.parser.InviteUserParser;
import in.bets.smartplug.utility.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that is also the click listener for the header's save and share views, the device label
 * and the device icon; onClick dispatches on the view id.
 */
public class InviteUserFrag extends BaseFragment implements OnClickListener{

    private View view;
    private ListView listView;
    private TextView txtSave, txtDeviceName, txtHeader;
    private String deviceId;
    /**
     * Device rows read from SmartPlugDB. Each isAllDeviceRestricted call reloads them, and that
     * call runs in onResume and before the selection dialog opens, so the dialog sees the current
     * database.
     */
    private ArrayList<Device> deviceList ;
    private ImageView imgVDeviceIcon;
    private RelativeLayout rlPlugIcon;
    private Activity activity;
    /**
     * One StringBuilder per email row, in display order; the adapter's row count is its size, and
     * the text watcher edits the builders in place rather than replacing them. Every path that
     * removes rows leaves at least one, which isEnteredEmailVaild relies on when it reads the last
     * entry.
     */
    private ArrayList<StringBuilder> list = new ArrayList<StringBuilder>();
    private InviteUserAdapter adapter = null;
    private String emaildID;
    /**
     * Comma-separated addresses built by inviteFriends and handed to InviteUserParser on the
     * background thread.
     */
    private String emails;
    private String TAG ="InviteUserFragment";
    private String []arrDevice;
    /**
     * Device the invitation is sent for; onClick refuses to send while it is null.
     */
    private Device tempDevice;
    ImageView share;

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity for the dialogs, toasts and validation calls made later.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite, container, false);
        initComponents(view);
        return view;
    }

    /**
     * Wires the header views, gives the save view the add-device background and seeds the list
     * with one empty row. addUser runs after the adapter is created, because it notifies that
     * adapter.
     */
    private void initComponents(View view) {
        // Pan instead of resize, so the keyboard does not shrink the list while an address is
        // typed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader2);
        share = (ImageView) view.findViewById(R.id.share1);
        txtHeader.setText("Invite");
        txtHeader.setVisibility(View.VISIBLE);
        txtSave = (TextView) view.findViewById(R.id.txtSave);
        txtSave.setBackgroundResource(R.drawable.add_device);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        txtDeviceName = (TextView) view.findViewById(R.id.txtDeviceName);   
        txtDeviceName.setOnClickListener(this);
        imgVDeviceIcon = (ImageView) view.findViewById(R.id.imgVDeviceIcon);
        imgVDeviceIcon.setOnClickListener(this);
        rlPlugIcon = (RelativeLayout)view.findViewById(R.id.rlPlugIcon);
        // The label's text doubles as the "nothing chosen" marker: the add-row button compares
        // against this same string.
        txtDeviceName.setText(getString(R.string.select_device));
        txtDeviceName.setTextColor(getResources().getColor(R.color.text_color));
        listView = (ListView) view.findViewById(R.id.listViewInviteUser);
        adapter = new InviteUserAdapter();
        addUser();
        listView.setAdapter(adapter);
    }

    /**
     * Shared device reference; the loops in selectDeviceForInvite and isAllDeviceRestricted
     * overwrite it with each row they visit.
     */
    private Device device;

    /**
     * Returns the shared device field, which holds whichever row one of those loops visited last.
     */
    public Device getDeviceInvite(){
        return device;
    }

    private void setDeviceFromAddDevice(){
        if (getDeviceInvite()!=null){
            ArrayList<Device> deviceList=new SmartPlugDB(getActivity()).getDeviceList();
            for (Device d:deviceList){
                if (d.getDeviceMSISDN().equalsIgnoreCase(getDeviceInvite().getDeviceMSISDN())){
                    device=getDeviceInvite();
                    return;
                }
            }
        }
    }

    /**
     * Shows a cancelable dialog listing the eligible devices. Picking one fills the label and
     * circular icon, records tempDevice, turns the save view into a text button labelled "Send"
     * and hides share.
     */
    private void selectDeviceForInvite(){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);
        dialog.setCancelable(true);
        TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);
        titleMessage.setText(getString(R.string.select_device_name));
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        ArrayList<String> arrDevice = new ArrayList<String>();
        // devices in the same order as the names shown in the dialog
        final ArrayList<Device> shownDevices = new ArrayList<Device>();
        // Only devices that are neither reset nor forbidding new users are offered. shownDevices
        // keeps the same order as deviceNames, so a dialog position maps straight back to its
        // device.
        for(int i=0;i<deviceList.size();i++){
            device = deviceList.get(i);
            Logger.e(TAG,"Device Reset"+device.isDeviceResetIP());
            if(device.isDeviceResetIP() == false && device.isDeviceNewUserForbid() == false){
                arrDevice.add(device.getDeviceName());
                shownDevices.add(device);
                tempDevice = deviceList.get(i);
            }
        }
        // Copies the names into an array for ArrayAdapter. For example, if devices A (reset), B
        // and C are stored, deviceNames is {B, C}, and position 1 maps to C in shownDevices.
        final String[] deviceNames = new String[arrDevice.size()];
        for(int i=0;i<arrDevice.size();i++){
            deviceNames[i] = arrDevice.get(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,deviceNames);
        list.setAdapter(adapter);
        dialog.show();
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                txtDeviceName.setText(deviceNames[position]);
                txtDeviceName.setTextColor(getResources().getColor(R.color.text_color));
                /**
                 * add image to circular image view
                 */
                addImage(shownDevices.get(position));
                tempDevice = shownDevices.get(position);
                addImage(tempDevice);
                dialog.dismiss();
                txtSave.setText("Send");
                txtSave.setBackgroundDrawable(null);
                txtSave.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Looks the image up by the device's image name under ConstantsTags.BASEPATH. The default
     * deviceicon resource is used both when the file is missing and when it cannot be decoded.
     */
    private void addImage(Device selectedDevice) {

        // show the stored device image, or the default image if there is none
        rlPlugIcon.setVisibility(View.VISIBLE);
        File file = new File(ConstantsTags.BASEPATH, selectedDevice.getDeviceImageName());
        if (file.exists()) {
            Logger.i(TAG, "Image Exists --> " + selectedDevice.getDeviceImageName());
            final String file_loc = file.toString();
            Logger.i(TAG, file_loc);
            Bitmap bm = BitmapFactory.decodeFile(file_loc);
            if (bm != null)
                imgVDeviceIcon.setImageBitmap(getCircleBitmap(bm));
            else {
                Logger.i(TAG, "no bitmap");
                imgVDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
            }
            Logger.i(TAG, "Imabitmapt" + bm);

        }else{
            Logger.i(TAG, "Image not Exists");
            imgVDeviceIcon.setImageBitmap(getCircleBitmap(R.drawable.deviceicon));
        }

    }

    /**
     * Masks the bitmap to an ellipse inscribed in its bounds. A red oval is drawn first as an
     * opaque mask, then the bitmap is drawn with SRC_IN, so only pixels over the oval survive and
     * the rest stay transparent. A 200x100 source yields a 200x100 ellipse, so only square images
     * come out circular. The input is recycled, so callers must not reuse it; a null input is
     * caught and null is returned.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {

        Bitmap output=null;
        try{
        output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the corners outside the oval stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination, the oval, already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        }catch(NullPointerException e){
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Applies the same masking as the bitmap overload to a decoded drawable resource, but does not
     * recycle the decoded bitmap. If decoding yields null, the exception is caught before output
     * is created and null is returned.
     */
    public Bitmap getCircleBitmap(int resId){
        Bitmap output = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

        }catch(Exception e){
            e.printStackTrace();
        }

        return output;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txtDeviceName:
            case R.id.imgVDeviceIcon:
                // Reloads deviceList as a side effect, so the dialog opened next lists the current
                // devices.
                if(isAllDeviceRestricted()){
                    BaseActivity.showNewCustomAlertDialog(getActivity(), getString(R.string.alert), getResources().getString(R.string.all_device_restricted));
                }else{
                    selectDeviceForInvite();
                }
                break;
            case R.id.txtSave:
                // call send method
                if(tempDevice == null){
                    Toast.makeText(getActivity(), getString(R.string.pls_select_device), Toast.LENGTH_SHORT).show();
                }else if(list.toString().substring(1, list.toString().length()-1).trim().length() < 2){
                    Toast.makeText(getActivity(), getString(R.string.email_invite_validation), Toast.LENGTH_SHORT).show();
                }else if(isEnteredEmailVaild(true)){
                    boolean isAllEmailIdValid = true;
                    // Stops before the last row because isEnteredEmailVaild has already checked
                    // it, and an empty last row is allowed.
                    for(int i=0;i<list.size()-1;i++){
                        if(!InputValidation.isEmailValid(list.get(i), activity)){
                            Toast.makeText(getActivity(), "email id "+list.get(i)+" is not valid", Toast.LENGTH_SHORT).show();
                            isAllEmailIdValid = false;
                            break;
                        }
                    }
                    if(isAllEmailIdValid){
                        inviteFriends(tempDevice);
                    }

                }
                break;

            case R.id.share1:
                // Offers a plain-text message through the system chooser; it does not depend on
                // the selected device or the typed addresses.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String msg = " Hi, Try this awesome app to control and monitor home appliances remotely from anywhere. Try it now.\n"+"Android :- http://share.example/android\niOS :- http://share.example/ios";
                shareIntent.putExtra(Intent.EXTRA_TEXT,msg);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "be-connected ");
                startActivity(Intent.createChooser(shareIntent, "Share via"));

                break;

            default:
                Logger.e("Invite", "Invite");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called only for its side effect of reloading deviceList; the returned flag is ignored
        // here.
        isAllDeviceRestricted();
    }

    /**
     * Returns true when no stored device allows new users, including when the database holds no
     * devices. Unlike the selection dialog, it ignores the reset flag, so a device that is reset
     * but not forbidding keeps this false even though the dialog does not list that device.
     */
    private boolean isAllDeviceRestricted(){
        deviceList = new SmartPlugDB(getActivity()).getDeviceList();
        ArrayList<String> arrDevice = new ArrayList<>();
        for(int i=0;i<deviceList.size();i++){
            device = deviceList.get(i);
            if(!device.isDeviceNewUserForbid()){
                arrDevice.add(device.getDeviceName());
            }
        }
        if(arrDevice.size() == 0){
            return true;
        }
        return false;
    }

    /**
     * Appends an empty row for a new address and redraws the list. Any exception from the scroll
     * is swallowed, so it cannot undo the added row.
     */
    private void addUser() {
        list.add(new StringBuilder(""));
        adapter.notifyDataSetChanged();
        try {
            listView.smoothScrollByOffset(2);
        } catch (Exception e) {

        }
    }

    /**
     * Rows after position shift down by one; getView updates each holder's position and
     * close-button tag on redraw, so these keep matching their rows.
     */
    private void removeUser(int position) {
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        ((CustomSplitActionBarFrag)getActivity()).showDeviceAction(true);
    }


    /**
     * Shows one email row per entry in list. Every row but the last has a delete button and the
     * last row has an add button, so a row is only removed while another row remains.
     */
    class InviteUserAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's builder.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // ViewHolder pattern: views are looked up once per inflated row and reused when the
            // list recycles convertView.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.invite_item_layout, null);
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                holder = new ViewHolder();
                holder.btnAdd = (ImageButton) convertView.findViewById(R.id.imageButtonAddInviteUser);
                holder.btnClose = (ImageButton) convertView.findViewById(R.id.imageButtonDeleteInviteUser);
                holder.edtEmailID = (EditText) convertView.findViewById(R.id.editTextInviteUserEmailID);
                convertView.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) convertView.getTag();
            }
            // Set again on every bind because a recycled view may now show a different row; the
            // text watcher reads it to know which builder to update.
            holder.position = position;

            // The last row gets the add button and no delete button. The size-one test is already
            // covered by the first condition, since with one row position 0 is the last.
            if (position + 1 == list.size() || list.size() == 1) {
                holder.btnAdd.setVisibility(View.VISIBLE);
                holder.btnClose.setVisibility(View.GONE);
            } else {
                holder.btnAdd.setVisibility(View.GONE);
                holder.btnClose.setVisibility(View.VISIBLE);
            }
            holder.edtEmailID.requestFocus();
            // setText fires the text watchers, which write the same text back into this row's
            // builder, so rebinding leaves list unchanged.
            holder.edtEmailID.setText(list.get(position).toString());

            holder.btnAdd.setTag(holder);

            holder.btnAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label still showing the placeholder string means no device has been
                    // picked yet.
                    if(txtDeviceName.getText().toString().equalsIgnoreCase(getString(R.string.select_device))){
                        Toast.makeText(getActivity(), getString(R.string.pls_select_device_addemail),Toast.LENGTH_SHORT).show();
                    }else if(isEnteredEmailVaild(false)){
                        String emailid = holder.edtEmailID.getText().toString();
                        // The signed-in user's own address, read from SharedPrefDB, may not be
                        // invited; the field is cleared instead of adding a row.
                        if (holder.edtEmailID.getText().toString().equals(
                                new SharedPrefDB(getContext()).getEmailId())) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.inviteidasemailid),
                                    Toast.LENGTH_SHORT).show();
                            holder.edtEmailID.setText("");
                        }
                        else {
                            Logger.i(TAG,"list size "+list.size());
                            if(list.size()>1) {
                                for (int i = 0; i < list.size() - 1; i++) {
                                    Logger.i(TAG, list.get(i).toString());
                                    if (list.get(i).toString().contains(emailid)) {
                                        Logger.i(TAG, "it exists");
                                        Toast.makeText(getActivity(), "Invite email id cannot be same.", Toast.LENGTH_SHORT).show();
                                        holder.edtEmailID.setText("");
                                        return;
                                    }
                                }
                                addUser();
                            }else{
                                addUser();
                            }
                        }
                    }
                }

            });

            // The position is stored as the tag so that the listener, created on each bind,
            // removes the row this view currently shows.
            holder.btnClose.setTag(position);
            holder.btnClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int taggedPosition = Integer.parseInt(v.getTag().toString());
                    removeUser(taggedPosition);

                }
            });

            holder.edtEmailID.setTag(holder);

            holder.edtEmailID.requestFocus();
            // A new watcher is added on each bind, including for recycled views; all watchers on a
            // view share this holder, so each one writes to the row in holder.position.
            holder.edtEmailID.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int rowPosition = holder.position;
                    EditText edt = holder.edtEmailID;
                    emaildID = edt.getText().toString();
                    try {
                        // Replaces the whole builder content instead of creating a new builder, so
                        // list keeps the same objects. An index no longer in list, for example
                        // after a removal, is caught and logged.
                        list.get(rowPosition).replace(
                                0,
                                list.get(rowPosition).toString().length(),
                                emaildID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            holder.edtEmailID.requestFocus();
            return convertView;
        }

        /**
         * Per-row view cache; position is the index in list that the row currently displays.
         */
        class ViewHolder {
            int position;
            EditText edtEmailID;
            ImageButton btnClose;
            ImageButton btnAdd;
        }

    }


    private void inviteFriends(final Device tempDevice) {

        emails = list.toString().substring(1, list.toString().length()-1);
        emails=emails.trim();
        if(emails.charAt(emails.length() - 1)==','){
            emails=emails.substring(0,emails.length()-1);
        }
        Logger.i("InviteFriends", emails);
        // Without a network the request is not started and only an alert is shown.
        if (BaseActivity.checkNetworkStatus(getActivity())) {
            new CustomAsyncTask(new ServerConnectionListener() {

                // Assigned in doInBackground and read in onPostExecute, so onPostExecute depends
                // on the background step having run first.
                InviteUserParser parser;

                @Override
                public void onPostExecute() {

                    // A session taken over by another device logs the user out and restarts at
                    // Splash.
                    if(ServerConstant.ResponseCodes.USER_LOGGED_IN_FROM_OTHER_DEVICE.compareTo(parser.getResponceCode())==0){
                        BaseActivity.doLogout(getActivity());
                        Intent intent = new Intent(getActivity(),Splash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Clearing the task leaves Splash as the only activity, so back cannot
                        // return to the logged-out screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        Toast.makeText(activity, getResources().getString(R.string.force_logout), Toast.LENGTH_LONG).show();
                    }else {
                        // The five recognised invite codes reset the form before the server's
                        // message is shown. Any other code shows the message but keeps the device
                        // and the addresses, so the user can retry.
                        if (ServerConstant.ResponseCodes.USER_INVITED.compareTo(parser.getResponceCode()) == 0) {
                            clearAllFields();
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        } else if (ServerConstant.ResponseCodes.USER_INVITED_SELF_INVITE.compareTo(parser.getResponceCode()) == 0) {
                            clearAllFields();
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        } else if (ServerConstant.ResponseCodes.USER_INVITED_SELF_INVITE_WITH_NEW_USER.compareTo(parser.getResponceCode()) == 0) {
                            clearAllFields();
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        } else if (ServerConstant.ResponseCodes.USER_INVITED_ALREADY_ADDED_USER.compareTo(parser.getResponceCode()) == 0) {
                            clearAllFields();
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        }else if(ServerConstant.ResponseCodes.DEVICE_ALREADY_RESTRICTED.compareTo(parser.getResponceCode())==0){
                            clearAllFields();
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        } else {
                            showAlertDialogBack(getString(R.string.beconnected), parser.getResponceMsg());
                        }

                    }
                }

                @Override
                public String doInBackground() {
                    // Runs off the UI thread; getDataPost sends the request with the device and
                    // the joined address string, and the response code and message are read
                    // afterwards in onPostExecute.
                    parser = new InviteUserParser(ServerConstant.URL_INVITE_USERS,tempDevice, getActivity(),emails);
                    parser.getDataPost();
                    return null;

                }
            }, getActivity(), getResources().getString(R.string.pleaseWait)).execute("");
        } else {
            showAlertDialogBack(getString(R.string.beconnected),
                    getString(R.string.checkNetworkStatus));
        }


    }

    /**
     * Non-cancelable alert. The only way out is OK, which also sends the host back to its device
     * action view, as onBackPressed does.
     */
    public void showAlertDialogBack(String title, String msg) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        TextView newAlertMessage = (TextView) dialog.findViewById(R.id.alertViewMessage);
        newAlertMessage.setText(msg);
        Button alertOk = (Button) dialog.findViewById(R.id.alertButton);
        dialog.show();

        alertOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((CustomSplitActionBarFrag)getActivity()).showDeviceAction(true);
            }
        });
    }

    /**
     * Resets the label and icon and leaves exactly one empty row; addUser already notifies the
     * adapter, so the second notify only redraws again.
     */
    private void clearAllFields() {
        txtDeviceName.setText(getString(R.string.select_device));
        imgVDeviceIcon.setImageResource(R.drawable.deviceicon);
        list.clear();
        addUser();
        adapter.notifyDataSetChanged();
    }


    /**
     * Validates only the last row. With isLastFiels true (send), a blank last row passes because
     * the caller checks the earlier rows; with false (add row), a blank row fails. A non-blank row
     * must pass InputValidation.isEmailValid, and each failure shows the same toast. list must
     * hold at least one row.
     */
    private boolean isEnteredEmailVaild(boolean isLastFiels) {

        Logger.showSampleToast(getActivity(), "list size " + list.size());
        String email = list.get(list.size() - 1).toString();
        Logger.showSampleToast(getActivity(), email+" agdgtj");
        boolean validation=false;
        if (email.trim().length() == 0 && isLastFiels) {
            validation=true;
        }else if (email != null && email.length() > 0) {
            if (InputValidation.isEmailValid(email, activity)) {
                validation=true;
            }else{
                validation=false;
                Toast.makeText(getActivity(), getString(R.string.dialogValidEmail), Toast.LENGTH_SHORT).show();
            }
        }else{
            validation=false;
            Toast.makeText(getActivity(), getString(R.string.dialogValidEmail), Toast.LENGTH_SHORT).show();

        }
        return validation;
    }

}
