/*
 * Stand-in for the CanHub image cropper's 3.x CropImageView types that the plug-in uses: the
 * guidelines option and the crop result (getUriContent(), getError()).
 */
package com.canhub.cropper;

import android.net.Uri;

import java.io.Serializable;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * Only ON exists here; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    public static class CropResult implements Serializable {
        private final String uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        /** The cropped image. */
        public Uri getUriContent() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }
}
