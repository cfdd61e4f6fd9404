/*
 * Runs one email-account request chosen by operationType: password change, password check,
 * duplicate-email check or password lookup. It reports success only after that request returns.
 * Each server result passes through JoypleUtils.throwException, so a failure leaves as an
 * exception and skips the success call.
 */
package com.galvano.platform.account

import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject

/**
 * 이메일 계정 관리 내부 로직.
 * 
 * 비밀번호 변경, 비밀번호 확인, 이메일 중복 체크, 비밀번호 찾기.
 */
internal class ManagementEmailAccountAction(
    private val operationType: EmailOperationType,
    private val password: String?,
    private val email: String?,
    private val callback: ((JoypleResult<Void?>) -> Unit)
) : (() -> Unit) {
    
    override fun invoke() {
        when (operationType) {
            EmailOperationType.EMAIL_CHANGE_PASSWORD -> {
                val result = JoypleAccountAPINew.requestEditPassword(password)
                JoypleUtils.throwException(result)
            }
            EmailOperationType.EMAIL_CHECK_PASSWORD -> {
                val result = JoypleAccountAPINew.requestCheckPassword(password)
                JoypleUtils.throwException(result)
            }
            EmailOperationType.EMAIL_DUPLICATE -> {
                // The request sends login_type 3 with the email, and a null email goes out as an
                // empty string.
                val param = hashMapOf<String, Any>()
                param["login_type"] = 3
                param["email"] = email ?: ""
                
                val result = JoypleUtils.throwException(JoypleAccountAPINew.requestCheckAccount(HttpRequestType.COMMON, param))
                val jsonObject = result.content as? JSONObject
                // Counts as a duplicate only when the content is a JSONObject with game_exists
                // equal to 1. A missing field reads as 0 through optInt, so the email counts as
                // free.
                if (jsonObject != null && jsonObject.optInt("game_exists") == 1) {
                    throw JoypleException(-113, "DUPLICATED_EMAIL")
                }
            }
            EmailOperationType.EMAIL_FIND_PASSWD -> {
                val result = JoypleAccountAPINew.requestFindPassword(email)
                JoypleUtils.throwException(result)
            }
            else -> {}
        }
        // Any other operation type also reaches this line without sending a request.
        JoypleResult.onSuccess(callback)
    }
}
