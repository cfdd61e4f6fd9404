/*
 * Obtains a profile picture for the Unity side. On creation it reads the "IsPhoto" extra, deletes
 * any earlier profileTemp.png, checks runtime permissions, and then opens either the camera or a
 * gallery picker. The chosen image goes to CropImage for a 1:1, 128×128 PNG crop, and the result
 * is re-encoded into the app-private profileTemp.png, whose path is reported through
 * AndroidGallery.sendProfilePathChange(true, false, path). Permission denial, the back key and
 * failed saves report (false, true, ""), and onDestroy reports the same unless profileSent was set
 * first.
 */
package strat.galvano.com.gwplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class UnityProxyActivity_Old extends Activity {
    /**
     * Requested with code 101 for the gallery path; onRequestPermissionsResult matches grant
     * results against this same array.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requested with code 102 for the camera path.
     */
    private static String[] cameraPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Only saveGalleryResult reads this; every save path and onActivityResult reset it and
     * captureUri to null.
     */
    private Uri pendingUri = null;
    private Uri captureUri = null;
    /**
     * Chooses both the permission set (camera or storage) and the launcher (camera or gallery).
     */
    boolean isPhoto = false;
    /**
     * Set before an intent is started, so a second launch attempt returns at once.
     */
    boolean pickerLaunched = false;
    /** Set once the saved profile's path is sent; onDestroy then sends no failure. */
    boolean profileSent = false;

    /**
     * Returns true only when nothing is missing. When it returns false a permission request is
     * pending and onRequestPermissionsResult continues the launch.
     */
    private boolean checkPermissions() {
        if (isPhoto)
            return requestMissingPermissions(cameraPermissions, 102);

        return requestMissingPermissions(storagePermissions, 101);
    }

    private void startCrop(Uri uri) {
        // Its result returns to onActivityResult in the CROP_REQUEST_CODE branch. Callers return
        // right after this so the activity stays alive to receive it.
        CropImage.activity(uri)
                .setAspectRatio(1, 1) //가로 세로 비율 설정.
                .setRequestedSize(128, 128) //원하는 사진 크기
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG) //확장자 설정
                .start(UnityProxyActivity_Old.this);
    }

    private void launchCamera() {
        if (pickerLaunched) return;

        pickerLaunched = true;

        // The camera writes the full image to captureUri given as EXTRA_OUTPUT, so the result
        // intent carries no image and captureUri is what later gets cropped.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            // If creation fails, finish() runs and photoFile stays null, so no camera intent is
            // started.
            photoFile = createImageFile();
        } catch (IOException e) {
            e.getMessage();
            finish();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority must name a FileProvider registered for this app. The content URI lets
            // the camera app write into this app's file.
            captureUri = FileProvider.getUriForFile(UnityProxyActivity_Old.this,
                    "strat.galvano.com.gwplugin.provider_googlejoy",
                    photoFile);
            photoFile.getPath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

            startActivityForResult(takePictureIntent, CAPTURE_REQUEST_CODE);
        }
    }

    private void launchGalleryPicker() {
        if (pickerLaunched) return;

        pickerLaunched = true;

        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("vnd.android.cursor.dir/image");
        startActivityForResult(gallery, GALLERY_REQUEST_CODE);
    }

    /**
     * Checks only the results whose permission also appears in requiredPermissions. For example,
     * requested [READ, CAMERA] with results [GRANTED, DENIED] fails at i=1 against
     * cameraPermissions. An empty grantResults, as Android sends when the request is interrupted,
     * also counts as denial. Both failure paths call onPermissionDenied, which finishes the
     * activity.
     */
    private boolean allPermissionsGranted(PermissionResultData data) {
        if (data.grantResults.length > 0) {
            for (int i = 0; i < data.requestedPermissions.length; i++) {
                for (int j = 0; j < data.requiredPermissions.length; j++) {
                    if (data.requestedPermissions[i].equals(data.requiredPermissions[j]) && data.grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //권한 체크에서 하나라도 false가 나오면 동작을 하지 않음.
                        onPermissionDenied();
                        return false;
                    }
                }
            }
        } else {
            onPermissionDenied();
            return false;
        }
        return true;
    }

    /**
     * Runs only for TEMP_REQUEST_PICTURE and decodes pendingUri rather than an intent URI; a
     * non-OK result saves nothing.
     */
    private void saveGalleryResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            Uri uri = pendingUri;

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] byteArray = bs.toByteArray();

                // MODE_PRIVATE truncates, so the file holds only this image.
                FileOutputStream outputStream = openFileOutput("profileTemp.png", Context.MODE_PRIVATE);//파일생성 및 불러오기
                outputStream.write(byteArray);
                outputStream.close();

                String[] fileList = fileList();//파일리스트를 받아온다.
                for (int i = 0; i < fileList.length; i++) {
                    String file = fileList[i];
                }
                File newfile = new File(getFilesDir(), "profileTemp.png");
                String path = newfile.getPath();
                if (newfile.exists()) {
                    // Set before sending so onDestroy does not follow the success with a failure
                    // report.
                    profileSent = true;
                    AndroidGallery.sendProfilePathChange(true, false, "" + newfile.getPath());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            pendingUri = null;
            captureUri = null;
        }
    }

    /**
     * Re-encodes the crop output as a PNG at quality 100. It does not finish the activity;
     * onActivityResult does that afterwards.
     */
    private void saveCroppedProfile(Uri uri) {

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            byte[] byteArray = bs.toByteArray();

            FileOutputStream outputStream = openFileOutput("profileTemp.png", Context.MODE_PRIVATE);//파일생성 및 불러오기
            outputStream.write(byteArray);
            outputStream.close();

            String[] fileList = fileList();//파일리스트를 받아온다.
            for (int i = 0; i < fileList.length; i++) {
                String file = fileList[i];
            }
            File newfile = new File(getFilesDir(), "profileTemp.png");
            String path = newfile.getPath();
            if (newfile.exists()) {
                profileSent = true;
                AndroidGallery.sendProfilePathChange(true, false, "" + newfile.getPath());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        pendingUri = null;
        captureUri = null;
    }

    /**
     * Fallback used when startCrop throws. It scales straight to 128×128 without keeping the
     * aspect ratio, so a 400×300 image is squeezed to 128×128.
     */
    private void saveScaledProfile(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true);

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            byte[] byteArray = bs.toByteArray();

            // MODE_APPEND does not truncate; the deleteFile call in onCreate is what makes the
            // file start empty.
            FileOutputStream outputStream = openFileOutput("profileTemp.png", Context.MODE_APPEND);//파일생성 및 불러오기
            outputStream.write(byteArray);
            outputStream.close();

            String[] fileList = fileList();//파일리스트를 받아온다.

            File newfile = new File(getFilesDir(), "profileTemp.png");
            String path = newfile.getPath();
            if (newfile.exists()) {
                profileSent = true;
                AndroidGallery.sendProfilePathChange(true, false, "" + newfile.getPath());
            }

            pendingUri = null;
            captureUri = null;

        } catch (IOException e) {
            // On a read or write failure it reports failure and shows a toast, then still clears
            // state and finishes below.
            AndroidGallery.sendProfilePathChange(false, true, "");
            e.printStackTrace();
            Toast.makeText(UnityProxyActivity_Old.this, R.string.profile_regist_fail, Toast.LENGTH_SHORT).show();
        }

        pendingUri = null;
        captureUri = null;
        finish();
    }

    /**
     * Requests only the permissions not yet granted. If only CAMERA is missing, just [CAMERA] is
     * requested with the given code. A false return means the caller must wait for the callback.
     */
    private boolean requestMissingPermissions(String[] required, int requestCode) {
        List<String> permissions = new ArrayList();
        for (String permission : required) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), requestCode);
            return false;
        }

        return true;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds random characters between this prefix and ".png", so two captures in
        // the same second still get distinct files.
        String imageFileName = "PNG_" + timeStamp + "_";
        File storageDir = UnityProxyActivity_Old.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Reports failure to Unity and ends the activity; allPermissionsGranted relies on this when it
     * returns false.
     */
    private void onPermissionDenied() {
        AndroidGallery.sendProfilePathChange(false, true, "");
        Toast.makeText(UnityProxyActivity_Old.this, R.string.needpermission, Toast.LENGTH_SHORT).show();

        finish();
    }

    private final static int GALLERY_REQUEST_CODE = 100;
    private final static int CAPTURE_REQUEST_CODE = 300;
    private final static int TEMP_REQUEST_PICTURE = 200;

    // Request and error result codes used by the crop activity
    private final static int CROP_REQUEST_CODE = 203;
    private final static int CROP_ERROR_RESULT_CODE = 204;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Objects.toString(data);
        // A successful gallery or camera result starts cropping and returns. If startCrop throws,
        // it saves a scaled copy instead. Non-OK results fall through to the finish at the end.
        if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                try {
                    startCrop(uri);
                    return;
                } catch (Exception e) {
                    saveScaledProfile(uri);
                }
            }
        } else if (requestCode == CAPTURE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    startCrop(captureUri);
                    return;
                } catch (Exception e) {
                    saveScaledProfile(captureUri);
                }
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            // Parsed before the result code is checked. RESULT_OK saves the crop output; the error
            // code and a cancel just finish, leaving onDestroy to report failure.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUriContent();
                saveCroppedProfile(uri);
            } else if (resultCode == CROP_ERROR_RESULT_CODE) {
                result.getError();
            }
        } else {
            // TEMP_REQUEST_PICTURE finishes on its own path. Any unrecognised request code reports
            // failure before finishing.
            if (requestCode == TEMP_REQUEST_PICTURE) {
                saveGalleryResult(resultCode);

                UnityProxyActivity_Old.this.finish();
                return;
            } else {
                AndroidGallery.sendProfilePathChange(false, true, "");
            }

            pendingUri = null;
            captureUri = null;
        }

        // Every branch that did not return ends here, so a cancelled picker or camera clears state
        // and closes. onDestroy then sends the failure because profileSent is still false.
        pendingUri = null;
        captureUri = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must be started with an extras bundle; "IsPhoto" defaults to false, which
        // means gallery.
        isPhoto = getIntent().getExtras().getBoolean("IsPhoto", false);
        pickerLaunched = false;
        // Removes a previous profile so an old file is never reported and appends start from an
        // empty file.
        deleteFile("profileTemp.png");
        if (isPhoto) {
            // When permissions are missing, the launch is deferred to onRequestPermissionsResult.
            if (checkPermissions()) {
                launchCamera();
            }
        } else {
            if (checkPermissions()) {
                launchGalleryPicker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Catches every exit that did not save a profile, including finish() calls from error
        // paths.
        if (!profileSent) {
            AndroidGallery.sendProfilePathChange(false, true, "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reports failure and finishes before passing the key event on to the default
                // handling.
                AndroidGallery.sendProfilePathChange(false, true, "");
                UnityProxyActivity_Old.this.finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultData data = new PermissionResultData();
        data.requestedPermissions = permissions;
        data.grantResults = grantResults;
        // On a denial, allPermissionsGranted has already finished the activity, so the method just
        // returns.
        switch (requestCode) {
            case 102: {
                data.requiredPermissions = cameraPermissions;
                if (allPermissionsGranted(data)) {
                    launchCamera();
                } else {
                    return;
                }
                break;
            }
            case 101: {
                data.requiredPermissions = storagePermissions;
                if (allPermissionsGranted(data)) {
                    launchGalleryPicker();
                } else {
                    return;
                }
                break;
            }
        }
    }

    /**
     * requestedPermissions and grantResults are parallel arrays from the permission callback;
     * requiredPermissions is the set this activity needs for the chosen path.
     */
    class PermissionResultData {
        String[] requestedPermissions;
        String[] requiredPermissions;
        int[] grantResults;
    }
}
