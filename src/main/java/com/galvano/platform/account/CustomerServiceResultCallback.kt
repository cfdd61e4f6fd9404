/*
 * Reports success to the wrapped callback for every activity result, ignoring the request code,
 * the result code and the returned data.
 */
package com.galvano.platform.account

import android.content.Intent
import com.galvano.platform.common.core.JoypleResult

internal class CustomerServiceResultCallback(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        JoypleResult.onSuccess(callback)
    }
}
