/*
 * Started with image path, device id and image name extras. It reads the saved email and password
 * from SharedPrefDB and uploads the image to the device-image URL with ImageUploader on a new
 * thread, so onStartCommand returns at once. When sendImage returns null, the device record in
 * SmartPlugDB is marked as uploaded and given the local image path; a non-null result takes the
 * toast branch. Exceptions on both threads are caught, and the worker logs their message.
 */
package in.bets.smartplug.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.db.SmartPlugDB;
import in.bets.smartplug.ui.model.Device;
import in.bets.smartplug.utility.ImageUploader;
import in.bets.smartplug.utility.Logger;

public class UploadImageService extends Service {

    public static final String IMAGENAME = "IMAGE_NAME";

    public static final String IMAGEPATH = "IMAGE_PATH";
    public static final String DEVICEID = "Device_ID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {


            // Read into final locals on the calling thread because the anonymous Runnable can
            // capture only final variables.
            final String imagePath = intent.getStringExtra(IMAGEPATH);
            final String deviceID = intent.getStringExtra(DEVICEID);
            SharedPrefDB spDB = new SharedPrefDB(this);
            final String user = spDB.getEmailId();
            final String password = spDB.getPassword();
            final String imageName = intent.getStringExtra(IMAGENAME);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = ImageUploader.sendImage(
                                ServerConstant.URL_DEVICE_IMAGE, imagePath, user, password, deviceID, "android", imageName);
                        // Null counts as success here: only then is the stored device record
                        // updated.
                        if (result != null) {
                            Toast.makeText(UploadImageService.this, "", Toast.LENGTH_SHORT).show();
                        } else {
                            SmartPlugDB db = new SmartPlugDB(UploadImageService.this);
                            Device device = db.getDevice(deviceID);
                            device.setDeviceImageUploaded(true);
                            device.setDeviceImagePath(imagePath);
                            db.updateDevice(device);
                        }
                        // Runs on both paths, so a successful upload logs the text "null" followed
                        // by the path.
                        Logger.e("UponStartCommandloadImageService", result + " " + imagePath);
                    } catch (Exception e) {
                        Logger.e("UploadImageServiceException", e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {

        }
        // Defaults to START_STICKY on modern targets, so a restart may pass a null intent; the
        // outer catch then absorbs the NullPointerException.
        return super.onStartCommand(intent, flags, startId);
    }
}
