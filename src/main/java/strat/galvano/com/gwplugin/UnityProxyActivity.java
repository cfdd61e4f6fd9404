/*
 * Short-lived activity that runs one profile-image pick for Unity and reports the outcome through
 * AndroidGallery.sendProfilePathChange. onCreate reads IsPhoto, deletes the old profileTemp.png
 * and, below Android 13, requests any missing storage or camera permissions before starting
 * ImageCapture. onActivityResult sends the capture result to the cropper. The crop result is then
 * decoded and written to profileTemp.png in internal storage. A successful save sends the file
 * path and sets profileSent. The other paths end in finish, after which onDestroy sends a cancel.
 */
package strat.galvano.com.gwplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UnityProxyActivity extends Activity {

    /**
     * These must differ from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, since
     * onActivityResult tells the three results apart only by request code.
     */
    public static final int REQUEST_CODE_GALLERY = 100;
    public static final int REQUEST_CODE_CAMERA = 300;

    /** Set once the saved profile's path is sent; onDestroy then sends no cancel. */
    private boolean profileSent = false;

    /**
     * Required below Android 13 for gallery picks; requested with code 0x65.
     */
    private static String[] storagePermissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Camera picks add CAMERA to the storage pair; requested with code 0x66.
     */
    private static String[] cameraPermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    /**
     * Copied from the IsPhoto extra; true selects the camera.
     */
    boolean isPhoto = false;

    private ImageCapture imageCapture = null;

    /**
     * permissions and grantResults are parallel arrays from the system; requiredPermissions lists
     * those that must be granted.
     */
    class PermissionResultData {
        String[] permissions;
        String[] requiredPermissions;
        int[]    grantResults;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        handleIntent();
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onDestroy sends another cancel notice, so Unity receives one after every finish that
            // saved no profile.
            notifyCancelled();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // imageCapture is created in onCreate, so it exists before any result arrives.
        if (imageCapture.isCaptureRequest(requestCode) ) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    imageCapture.handleActivityResult(requestCode, data);
                    // Stay open to receive the crop result
                    return;
                } catch (Exception e) {
                    // If starting the cropper throws, the picked image is instead scaled to
                    // 128x128 and saved directly.
                    scaleAndSaveImage(data.getData());
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri cropImgUri = cropResult.getUriContent();
                // A failed load only prints the error; the finish below then makes onDestroy send
                // the cancel.
                loadProfileImage(cropImgUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception exception = cropResult.getError();
            }

        } else {
            notifyCancelled();
        }

        // Reached after a denied or cancelled capture and after any crop result; onDestroy reports
        // a cancel unless a profile was saved.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        PermissionResultData data = new PermissionResultData();
        data.permissions = permissions;
        data.grantResults = grantResults;

        switch (requestCode) {
            // From Android 13 on, checkPermissions sends no request, so these cases only come from
            // requests made below 13, where requiredPermissions is set.
            case 0x65:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    data.requiredPermissions = storagePermissions;
                }
                // Capture starts only when every required permission was granted; on failure the
                // activity has already finished.
                if (this.handlePermissionResult(data)) {
                    this.startCapture();
                }
                break;
            case 0x66:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    data.requiredPermissions = cameraPermissions;
                }
                if (this.handlePermissionResult(data)) {
                    this.startCapture();
                }
                break;
            default:
                break;
        }
    }


    private void startCapture() {
        imageCapture.start();
    }

    private boolean checkPermissions() {
        if (isPhoto) {
            // From Android 13 on, no runtime permission is requested here, and capture starts at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return true;
            } else {
                return requestMissingPermissions(cameraPermissions, 0x66);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return true;
            } else {
                return requestMissingPermissions(storagePermissions, 0x65);
            }
        }

    }

    private void handleIntent() {
        Bundle bundle = getIntent().getExtras();
        isPhoto = bundle.getBoolean("IsPhoto", false);
        imageCapture = new ImageCapture(this, isPhoto);

        // saveProfileImage opens this file in append mode, so deleting it first keeps an older
        // image's bytes out of the new file.
        deleteFile("profileTemp.png");
        boolean havePermissions = checkPermissions();
        if (havePermissions) {
            startCapture();
        }
    }

    /**
     * Example: cameraPermissions are required, and the result grants READ but denies WRITE. The
     * denied WRITE entry sets hasNoPermission, and the activity finishes. Entries not in
     * requiredPermissions are ignored. An empty grantResults, which the system returns when the
     * request is cancelled, also counts as failure.
     */
    private boolean handlePermissionResult(PermissionResultData handlePermissionResultData) {
        boolean result = false;

        if (handlePermissionResultData.grantResults.length > 0) {
            boolean hasNoPermission = false;

            for (int j = 0; j < handlePermissionResultData.permissions.length; j++) {
                for (int i = 0; i < handlePermissionResultData.requiredPermissions.length; i++) {
                    if (handlePermissionResultData.permissions[j].equals(handlePermissionResultData.requiredPermissions[i])) {
                        if (handlePermissionResultData.grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                            hasNoPermission = true;
                            // break leaves only the inner loop; the flag stays set for the rest of
                            // the scan.
                            break;
                        }
                    }
                }
            }

            if (!hasNoPermission) {
                result = true;;
            } else {
                failAndFinish();
            }
        } else {
            failAndFinish();
        }

        return result;
    }

    private void failAndFinish() {
        notifyCancelled();
        Toast.makeText(this, R.string.needpermission, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void loadProfileImage(Uri in_croppedImgUri) {

        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), in_croppedImgUri);
            saveProfileImage(bmp);

        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
        }
    }

    private void scaleAndSaveImage(Uri imgUri) {

        Bitmap bmp;
        try {
            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);

            // 이미지 스케일 정의
            boolean filter = true;
            // A fixed 128x128 target ignores the source aspect ratio, so non-square images are
            // stretched to the cropper's output size.
            int bitmapWidth = 128;
            int bitmapHeight = 128;


            // 이미지 스케일 수행
            bmp = Bitmap.createScaledBitmap(bmp, bitmapWidth, bitmapHeight, filter);

            saveProfileImage(bmp);
        } catch (IOException e) {
            notifyCancelled();

            e.printStackTrace();
            Toast.makeText(this, R.string.profile_regist_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveProfileImage(Bitmap bitmap) throws IOException {
        // 스케일된 이미지를 byte[] 형태로 변환경
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // 프로필임시저장 디렉토리에 프로필이미지 저장
        FileOutputStream fos = openFileOutput("profileTemp.png", Context.MODE_APPEND);
        fos.write(byteArray);
        fos.close();


        File fi = new File(getFilesDir(), "profileTemp.png");
        if (fi.exists()) {
            notifySucceeded(fi.getPath());
        }
    }


    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones and returns false, and capture waits for onRequestPermissionsResult
     * with the same code. Example: with CAMERA granted and both storage permissions missing, only
     * those two are requested.
     */
    private boolean requestMissingPermissions(String[] permissions, int permissionRequestCode) {
        boolean isPassed = false;

        List<String> requiring = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                requiring.add(p);
            }
        }

        if (!requiring.isEmpty()) {
            String[] strings = new String[requiring.size()];
            ActivityCompat.requestPermissions(this, requiring.toArray(strings), permissionRequestCode);
        } else {
            isPassed = true;
        }

        return isPassed;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy that saved no profile, so a saved path is not overridden.
        if (!profileSent) {
            notifyCancelled();
        }
    }

    private void notifyCancelled() {
        // Sends "succeeded":"false", "cancelled":"true" and an empty path.
        AndroidGallery.sendProfilePathChange(false, true, "");
    }

    private void notifySucceeded(String profilePath) {
        // Set before sending so that onDestroy, which can follow right after, sends no cancel.
        profileSent = true;
        AndroidGallery.sendProfilePathChange(true, false, profilePath);
    }


}
