/*
 * Snackbar calls onShow before attaching itself, onShown after, onDismiss before detaching and
 * onDismissed after.
 */
package com.galvano.platform.common.permission.snackbar.listeners;

import com.galvano.platform.common.permission.snackbar.Snackbar;

/** Hears a snackbar appear and go. */
public interface EventListener {
    void onShow(Snackbar snackbar);

    void onShown(Snackbar snackbar);

    void onDismiss(Snackbar snackbar);

    void onDismissed(Snackbar snackbar);
}
