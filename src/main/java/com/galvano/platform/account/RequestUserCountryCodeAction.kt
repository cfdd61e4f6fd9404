/*
 * Fetches the "country" tag from the account API and returns its tag_value to the callback. When a
 * value is present, it is also saved in JoypleGameInfoManager. Errors from the request throw
 * rather than reaching the callback.
 */
package com.galvano.platform.account

import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject

/**
 * 사용자 국가 코드 요청 내부 로직.
 * 
 * 태그 API로 국가 코드를 조회하고 JoypleGameInfoManager에 저장.
 */
internal class RequestUserCountryCodeAction(
    private val callback: IJoypleResultCallback<String>
) : (() -> Unit) {
    
    override fun invoke() {
        val result = JoypleUtils.throwException(JoypleAccountAPINew.requestTag("country"))
        val content = result.content as? JSONObject
        val countryCode = content?.optString("tag_value")
        
        // optString gives "" for a missing key and the text "null" for a JSON null. Null content
        // gives null. All of these report success with "" and leave the stored code untouched.
        if (countryCode.isNullOrEmpty() || countryCode == "null") {
            callback.onResult(JoypleResult.GetSuccessResult(""))
        } else {
            JoypleGameInfoManager.GetInstance().setUserCountryCode(countryCode)
            callback.onResult(JoypleResult.GetSuccessResult(countryCode))
        }
    }
}
