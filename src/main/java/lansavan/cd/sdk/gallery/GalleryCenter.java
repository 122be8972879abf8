/*
 * Lets the game pick an image from the gallery. openGallery stores the target size, tag and
 * listener and starts the picker; onActivityResult decodes the chosen image, scales it, writes it
 * as a PNG into the cache directory and hands a GalleryResult to the listener. Only one pick is
 * tracked at a time, so a second openGallery before the answer replaces the first one's size, tag
 * and listener.
 */
package lansavan.cd.sdk.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lansavan.cd.sdk.log.LogCenter;

/**
 * Picks an image from the system gallery; the answer arrives through the activity's
 * onActivityResult, which SDKManager forwards here.
 */
public class GalleryCenter {
    private static final int kGalleryRequestCode = 9010;

    private int mWidth;
    private int mHeight;
    private String mTag;
    private IGalleryResult mListener;

    public void openGallery(Activity activity, int width, int height, String tag, IGalleryResult listener) {
        mWidth = width;
        mHeight = height;
        mTag = tag;
        mListener = listener;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, kGalleryRequestCode);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other features; a null listener means no pick is pending
        // or its answer was already delivered.
        if (requestCode != kGalleryRequestCode || mListener == null) {
            return;
        }
        IGalleryResult listener = mListener;
        // Cleared before decoding, so a repeated result for the same request is ignored.
        mListener = null;
        GalleryResult result = new GalleryResult();
        result.tag = mTag;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && activity != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                if (picked != null) {
                    // Scales to exactly the requested size without keeping the aspect ratio, e.g.
                    // a 1000x500 image asked for at 256x256 is stretched square; a zero or
                    // negative size throws here, and the catch leaves code at 0.
                    Bitmap scaled = Bitmap.createScaledBitmap(picked, mWidth, mHeight, true);
                    // The timestamp gives each pick its own file, so an earlier pick's file is not
                    // overwritten.
                    File file = new File(activity.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".png");
                    try (OutputStream out = new FileOutputStream(file)) {
                        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    result.code = 1;
                    result.path = file.getAbsolutePath();
                    result.width = scaled.getWidth();
                    result.height = scaled.getHeight();
                }
            } catch (Exception e) {
                LogCenter.e("gallery pick failed: " + e);
            }
        }
        // Reached on every path, including cancel and failure, where code stays 0 and path stays
        // null.
        listener.onGalleryResultListener(result);
    }
}
