/*
 * Asks the account API synchronously whether a guest exists, then reports a Boolean to the
 * callback based on the response's game_exists field.
 */
package com.galvano.platform.account

import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject

/**
 * 게스트 존재 확인 액션
 */
internal class CheckExistGuestAction(
    private val callback: ((result: JoypleResult<Boolean>) -> Unit)
) : () -> Unit {
    override fun invoke() {
        val jResultSync = JoypleUtils.throwException(
            JoypleAccountAPINew.requestCheckExistGuest()
        )
        // Null content gives false, and optInt returns 0 for a missing or non-numeric key, so only
        // exactly 1 counts (for example, 2 gives false).
        val res = jResultSync.content as JSONObject?
        val exists = res != null && (res.optInt("game_exists") == 1)
        JoypleResult.onSuccess(callback, exists)
    }
}
