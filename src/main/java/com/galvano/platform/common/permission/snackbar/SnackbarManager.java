/*
 * Keeps the last shown snackbar statically and dismisses it before the next shows; an already-gone
 * one ignores this.
 */
package com.galvano.platform.common.permission.snackbar;

/** Shows one snackbar at a time: a new one replaces the one on screen. */
public class SnackbarManager {
    private static Snackbar current;

    public static void show(Snackbar snackbar) {
        if (current != null) current.dismiss();
        current = snackbar;
        snackbar.show();
    }
}
