/*
 * Runs the synchronous JDID existing-user check and hands the callback, as a success, an ExistUser
 * built from the response content.
 */
package com.galvano.platform.account

import com.galvano.platform.account.model.ExistUser
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject

/**
 * JDID 기준 기존 사용자 존재 확인 액션
 */
internal class CheckExistUserWithJdidAction(
    private val callback: ((result: JoypleResult<ExistUser>) -> Unit)
) : () -> Unit {
    override fun invoke() {
        val jResultSync = JoypleUtils.throwException(
            JoypleAccountAPINew.requestCheckExistUserWithJdid()
        )
        // The content is cast to a nullable JSONObject, so a null body still builds an ExistUser
        // and the callback still receives a success.
        val data = ExistUser(jResultSync.content as JSONObject?)
        JoypleResult.onSuccess(callback, data)
    }
}
