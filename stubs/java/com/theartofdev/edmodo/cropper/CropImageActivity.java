/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity of Android-Image-Cropper, which no
 * reachable registry serves. Instead of letting the user drag a crop frame, it crops the image at
 * CropImage.CROP_IMAGE_EXTRA_SOURCE to its centred square, writes that as a PNG to the app's cache
 * folder and returns RESULT_OK with the file's Uri in CropImage.CROP_IMAGE_EXTRA_RESULT. An image
 * it cannot read or write ends with RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri result = crop((Uri) getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Returns the Uri of the cropped copy, or null when the source cannot be read or written. */
    private Uri crop(Uri source) {
        if (source == null) {
            return null;
        }
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int size = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - size) / 2,
                (image.getHeight() - size) / 2, size, size);
        File file;
        try {
            file = File.createTempFile("cropped", ".png", getCacheDir());
        } catch (IOException e) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!square.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
