/*
 * Called when the action is tapped, just before the snackbar dismisses itself.
 */
package com.galvano.platform.common.permission.snackbar.listeners;

import com.galvano.platform.common.permission.snackbar.Snackbar;

/** Hears a tap on a snackbar's action. */
public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
