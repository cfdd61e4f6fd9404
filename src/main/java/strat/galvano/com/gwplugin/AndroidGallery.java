/*
 * Turns an image file into PNG bytes, and also sends profile-path results to Unity as a JSON
 * string. loadPngBytes opens the file and passes it to decodeSampledBitmap. That method reads the
 * image bounds and then decodes at a power-of-two sample size chosen by calculateInSampleSize.
 * rotateByExif then reads the orientation again from the path, and the upright bitmap is
 * compressed to PNG. The result is both returned and kept in the static pngBytes, where it stays
 * until clearPngBytes or the next load replaces it.
 */
package strat.galvano.com.gwplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AndroidGallery {
    /**
     * Last result of loadPngBytes: PNG data, an empty array on any failure, or null after
     * clearPngBytes.
     */
    static byte[] pngBytes;

    public static void clearPngBytes() {
        pngBytes = null;
    }

    public static byte[] loadPngBytes(String path, int maxWidth) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(path);
            FileDescriptor fd = fis.getFD();

            // The same limit is passed for width and height, so each side of the decoded image
            // ends at most maxWidth before rotation.
            Bitmap bitmap = decodeSampledBitmap(fd, maxWidth, maxWidth);
            // A file that is not an image decodes to null and gives the empty array too.
            if (bitmap == null) {
                pngBytes = new byte[0];
                return pngBytes;
            }
            bitmap = rotateByExif(bitmap, path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            pngBytes = bos.toByteArray();
        } catch (FileNotFoundException e) {
            pngBytes = new byte[0];
        } catch (IOException e) {
            pngBytes = new byte[0];
        } finally {
            if (fis != null) {
                try {
                    // Close errors are ignored; pngBytes is already set by then.
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return pngBytes;
    }

    public static void sendProfilePathChange(boolean hasError, boolean canceled, String path) {
        // The JSON is built by plain concatenation. The first flag goes under "succeeded" and the
        // second under "cancelled", each as the string "true" or "false" rather than a JSON
        // boolean.
        String value = "{ \"path\":\"" + path + "\"" + ", \"succeeded\":\"" + (hasError ? "true" : "false") + "\", \"cancelled\":\"" + (canceled ? "true" : "false")+ "\"" + " }";
        // Unity delivers this string to the method CallUpdateProfilepathChange on its object named
        // Starter.
        UnityPlayer.UnitySendMessage("Starter", "CallUpdateProfilepathChange", value);
    }

    /**
     * Example: for a 4000x3000 image with both limits at 1024, s goes 1, 2, 4. At 4 the sides are
     * 1000 and 750, both below 1024, so 4 is returned. An image already within both limits keeps
     * 1. A failed bounds read sets negative sizes, which also give 1.
     */
    static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int s = 1;

        if (height > maxHeight || width > maxWidth) {

            // Double the sample size (a power of 2) until both scaled
            // dimensions are smaller than the requested width and height.
            while ((width / s) >= maxWidth
                    || (height / s) >= maxHeight) {
                s *= 2;
            }
        }

        return s;
    }

    public static Bitmap decodeSampledBitmap(FileDescriptor fd,
                                             int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth,
                options.outHeight, maxWidth, maxHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferQualityOverSpeed = false;
        // Returns null when the data cannot be decoded as an image.
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Maps the three pure rotation tags to degrees. Every other value, including the mirrored and
     * transposed tags, gives 0, so those images are left unchanged.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static Bitmap rotateByExif(Bitmap bm, String imageUrl) {
        try {
            ExifInterface exifReader = new ExifInterface(imageUrl);
            // A file without the orientation tag reads as ORIENTATION_NORMAL, which maps to 0.
            int exifOrientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationDegrees = exifToDegrees(exifOrientation);
            if (rotationDegrees != 0) {
                Matrix matrix = new Matrix();
                if (exifOrientation != 0) {
                    matrix.preRotate(rotationDegrees);
                }

                // Makes a rotated copy. For 90 or 270 degrees the sides swap, so 300x200 becomes
                // 200x300; filter=true smooths the resample.
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            return bm;
        }
        return bm;
    }
}
