package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject

/**
 * 계정 연동 해제 에러 핸들러
 * 연동 해제 처리 중 발생한 에러를 처리
 */
internal class UnlinkServiceErrorHandler(
    private val callback: (JoypleResult<Void?>) -> Unit
) : (Int, String, JSONObject?) -> Unit {
    /**
     * Unlike the other handlers, this also forwards the server's content object, which may be
     * null.
     */
    override fun invoke(errorCode: Int, errorMessage: String, content: JSONObject?) {
        JoypleResult.onError(callback, errorCode, errorMessage, content)
    }
}
