/*
 * Shows error toasts, either a long one that formats a numeric code into a string resource, or a
 * short one with a given message.
 */
package vn.telvazo.gamesdk.helper

import android.content.Context
import android.widget.Toast
import vn.telvazo.gamesdk.R

internal object ToastHelper {
    fun showToastError(context: Context, errorCode: Int) {
        Toast.makeText(
            context,
            String.format(context.getString(R.string.error_message), errorCode),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showToastError(context: Context?, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
