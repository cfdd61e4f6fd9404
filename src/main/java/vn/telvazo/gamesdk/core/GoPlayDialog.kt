/*
 * Tracks at most one dialog at a time in the shared loading field.
 */
package vn.telvazo.gamesdk.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/** The SDK's simple message dialog, and the loading dialog that a screen shows while it waits. */
object GoPlayDialog {
    /** The loading dialog on screen, if any. */
    var loading: Dialog? = null

    /** A message that the screen shows while it waits, so hideLoading closes it too. */
    @JvmStatic
    fun showSimple(ctx: Context, msg: String) {
        loading = AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
    }

    @JvmStatic
    fun hideLoading() {
        loading?.takeIf { it.isShowing }?.dismiss()
        // Dismisses the dialog only if it is still showing, then always forgets it, so a call with
        // nothing open does nothing.
        loading = null
    }
}
