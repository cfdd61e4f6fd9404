/*
 * Drives one image pick for UnityProxyActivity. start launches either the camera, which writes to
 * a new temp file shared through FileProvider, or the gallery picker. The activity's
 * onActivityResult passes the result back into handleActivityResult. That method hands the picked
 * Uri, or the saved camera Uri, to the cropper, which reports to the same activity under its own
 * request code. captureUri is the state carried from the camera launch to its result, so both
 * calls must use the same instance.
 */
package strat.galvano.com.gwplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCapture {

    /**
     * Pairs the launch intent with the request code that the activity later matches in
     * onActivityResult.
     */
    public class CaptureItentData {
        Intent intent;
        int requestCode;

        public CaptureItentData(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }


    private Activity activity;
    private boolean useCamera;
    /**
     * Set on the first start call so that later calls launch nothing.
     */
    private boolean started;
    private Uri captureUri;

    public ImageCapture(Activity activity, boolean willUseCamera) {
        this.activity = activity;
        this.useCamera = willUseCamera;
        this.started = false;
    }


    private void startCrop(Uri uri) {
        // The crop frame is fixed to a square, and the output is resized to 128x128 and saved as
        // PNG; the result returns to activity with the cropper's request code.
        CropImage.activity(uri)
                .setAspectRatio(1,1)
                .setRequestedSize(128, 128)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(activity);
    }

    /**
     * Returns null when the temp file cannot be created. start() then launches nothing and
     * closes the proxy.
     */
    private CaptureItentData createCameraIntentData () {
        CaptureItentData captureItentData = null;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            // An IOException leaves photoFile null, and the method then returns null.
            photoFile = createImageFile();
        } catch (IOException ex) {
        }
        if (photoFile != null) {
            Uri photoURI = FileProvider.getUriForFile(activity,
                    GWPlugin.providerAuthirities, photoFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The camera writes into this Uri and returns no data, so the crop reads it from here.
            captureUri = photoURI;

            captureItentData = new CaptureItentData(takePictureIntent, UnityProxyActivity.REQUEST_CODE_CAMERA);
        }

        return captureItentData;
    }

    private CaptureItentData createGalleryIntentData () {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        return new CaptureItentData(intent, UnityProxyActivity.REQUEST_CODE_GALLERY);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PNG_" + timeStamp + "_";
        // Files in the cache dir may be removed by the system when space is low. If this returns
        // null, createTempFile falls back to the default temp directory.
        File storageDir = activity.getExternalCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Only the two codes this class launches with count; the cropper's result is told apart by the
     * activity.
     */
    public boolean isCaptureRequest(int requestCode) {
        return UnityProxyActivity.REQUEST_CODE_GALLERY == requestCode
                || UnityProxyActivity.REQUEST_CODE_CAMERA == requestCode;
    }

    /**
     * The gallery branch reads data.getData(), so data must be non-null there.
     */
    public void handleActivityResult(int requestCode, Intent data) {

        if (UnityProxyActivity.REQUEST_CODE_GALLERY == requestCode) {
            startCrop(data.getData());
        } else if (UnityProxyActivity.REQUEST_CODE_CAMERA == requestCode) {
            // captureUri is set only in createCameraIntentData, so this branch depends on start
            // having run on this same instance.
            startCrop(captureUri);
        }

    }

    public void start() {

        if (started == false) {
            started = true;
            CaptureItentData captureItentData = null;
            if (useCamera) {
                captureItentData = createCameraIntentData();
            } else {
                captureItentData = createGalleryIntentData();
            }

            if (captureItentData != null ) {
                activity.startActivityForResult(captureItentData.intent, captureItentData.requestCode);
            } else {
                // No temp file for the camera: the proxy closes, and its onDestroy reports the cancel.
                activity.finish();
            }
        }
    }

}
