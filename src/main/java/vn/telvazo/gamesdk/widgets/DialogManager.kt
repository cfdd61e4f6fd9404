/*
 * Shows the SDK's blocking message dialogs.
 */
package vn.telvazo.gamesdk.widgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object DialogManager {
    /** A titled message with one OK button, whose tap the listener hears. */
    fun showPositiveDialog(ctx: Context, title: String, message: String, listener: DialogInterface.OnClickListener) {
        // The dialog is not cancelable, so Back and taps outside do nothing and only OK closes it.
        AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener).show()
    }
}
