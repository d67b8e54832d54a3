package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;

import in.bets.smartplug.ui.constants.ConstantsTags;

/**
 * Crops the image Uri in extra ConstantsTags.CROP_URI through CropImage and returns the cropped
 * image's Uri in extra ConstantsTags.CROPPED_URI with RESULT_OK, or RESULT_CANCELED when the crop
 * was cancelled.
 */
public class ActivityCrop extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated screen is already waiting for the crop it started
        if (savedInstanceState == null) {
            Uri uri = getIntent().getParcelableExtra(ConstantsTags.CROP_URI);
            // Only on a fresh start. The cropper answers through onActivityResult under
            // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(uri).start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, including backing out of the cropper, answers
        // RESULT_CANCELED. The screen always finishes after one result.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(ConstantsTags.CROPPED_URI, CropImage.getActivityResult(data).getUri()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
