/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage of Android-Image-Cropper, which no
 * reachable registry serves. Only the members the app uses: activity(Uri).start(Activity) opens
 * CropImageActivity for result with CROP_IMAGE_ACTIVITY_REQUEST_CODE, and
 * getActivityResult(Intent).getUri() reads the cropped image's Uri from its result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Extra of the starting intent: the Uri of the image to crop. */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";

    /** Extra of the result intent: the Uri of the cropped image. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when there is no result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)) : null;
    }

    public static final class ActivityBuilder {

        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
