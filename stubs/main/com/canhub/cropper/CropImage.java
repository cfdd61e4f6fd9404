/*
 * Stand-in for the CanHub image cropper's 3.x API (com.canhub.cropper), which no registry serves
 * (the served 4.x lacks this API). It offers the members the plug-in calls, under the names it
 * calls them: activity(uri) with setAspectRatio and setRequestedSize, and getActivityResult.
 * CropImageActivity does the crop for real.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_REQUESTED_WIDTH = "requested_width";
    static final String EXTRA_REQUESTED_HEIGHT = "requested_height";
    static final String EXTRA_FORMAT = "output_format";
    static final String EXTRA_RESULT = "crop_result";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that CropImageActivity put in its result intent, or null when there is none. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        return data == null ? null : (CropImageView.CropResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
            intent.putExtra(EXTRA_FORMAT, Bitmap.CompressFormat.JPEG);
        }

        /** Fixes the crop window's aspect ratio. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX).putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        /** The largest size of the output; a larger crop is scaled down to fit inside it. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra(EXTRA_REQUESTED_WIDTH, width).putExtra(EXTRA_REQUESTED_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_FORMAT, format);
            return this;
        }

        /** This stand-in draws no crop overlay, so the guidelines change nothing. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
