/*
 * Converts the restriction screen's activity result into a JoypleResult. An error extra yields a
 * failure, and anything else yields success, including a null Intent.
 */
package com.galvano.platform.account

import android.content.Intent
import com.galvano.platform.common.core.JoypleResult

internal class FacebookRestrictionResultCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data?.hasExtra("error") == true) {
            val error = data.takeIf { it.hasExtra("error") }

            error?.let {
                val errorBundle = it.extras?.getBundle("error")
                // A missing bundle or missing keys fall back to defaults. For example, an error
                // extra that holds no Bundle gives onError(-500, "CLIENT_ON_ERROR").
                val errorCode = errorBundle?.getInt("errorCode", -500) ?: -500
                val errorMessage = errorBundle?.getString("errorMsg", "CLIENT_ON_ERROR") ?: "CLIENT_ON_ERROR"

                JoypleResult.onError(callback, errorCode, errorMessage)
            }

            return
        }

        // The result code is not checked, so a result without an error extra reports success
        // whatever its code.
        JoypleResult.onSuccess(callback)
    }
}
