/*
 * Gives the line cap that Snackbar.type passes to setMaxLines; MULTI_LINE allows two.
 */
package com.galvano.platform.common.permission.snackbar.enums;

/** How many lines a snackbar's text may take. */
public enum SnackbarType {
    MULTI_LINE(2);

    public final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }
}
