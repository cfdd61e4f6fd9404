/*
 * Adapts an (error code, message) failure into the nullable-String image URL callback, passing
 * both values unchanged to JoypleResult.onError.
 */
package com.galvano.platform.account

import com.galvano.platform.common.core.JoypleResult

/**
 * IDP 이미지 URL 조회 에러 처리 핸들러
 */
internal class GetIdpImageUrlErrorHandler(
    private val callback: ((result: JoypleResult<String?>) -> Unit)
) : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorMsg: String) {
        JoypleResult.onError(callback, errorCode, errorMsg)
    }
}
