/*
 * Stand-in for the CanHub image cropper's crop screen. It shows the image and a Crop button; the
 * crop window is the largest centred one of the requested aspect ratio. Crop cuts the bitmap to
 * that window, scales it down to fit the requested size, writes it in the requested format to the
 * cache folder and returns its Uri. Back returns RESULT_CANCELED; a failure returns
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            source = BitmapFactory.decodeStream(in);
            image.setImageBitmap(source);
        } catch (IOException e) {
            source = null;
        }
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndFinish());
        layout.addView(image);
        layout.addView(crop);
        setContentView(layout);
    }

    private void cropAndFinish() {
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            if (source == null) {
                throw new IOException("cannot read an image from " + request.getData());
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                // The window is fixed and centred, unlike the library's movable one: a 4000×3000
                // image at 1:1 gives 3000×3000 starting at x 500.
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            int maxWidth = request.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
            int maxHeight = request.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
            if (maxWidth > 0 && maxHeight > 0) {
                float scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) request.getSerializableExtra(CropImage.EXTRA_FORMAT);
            File out = File.createTempFile("cropped", "." + format.name().toLowerCase(), getCacheDir());
            try (FileOutputStream os = new FileOutputStream(out)) {
                // The quality is fixed at 100, while the library's default is 90.
                cropped.compress(format, 100, os);
            }
            result.putExtra(CropImage.EXTRA_RESULT, new CropImageView.CropResult(Uri.fromFile(out), null));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_RESULT, new CropImageView.CropResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
