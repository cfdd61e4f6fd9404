/*
 * Forwards an error code and message from the profile-image flow to JoypleResult.onError for a
 * callback typed on JSONObject.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/**
 * 프로필 이미지 업데이트 에러 시 JoypleResult로 변환하는 콜백.
 */
internal class PickImageAndUpdateProfileErrorCallback(
    private val callback: ((JoypleResult<JSONObject?>) -> Unit)
) : ((Int, String) -> Unit) {
    override fun invoke(errorCode: Int, errorMessage: String) {
        JoypleResult.onError(callback, errorCode, errorMessage)
    }
}
