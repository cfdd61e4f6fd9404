/*
 * Wraps an API reply of any payload type with its status code and message, plus helpers that
 * classify the code.
 */
package vn.telvazo.gamesdk.models

import com.google.gson.annotations.SerializedName
import vn.telvazo.gamesdk.enums.GoErrorCode

data class GoPlayApiResponse<T>(
    val code: Int = 99,
    val message: String = "Có lỗi trong quá trình thực hiện",
    @SerializedName("data")
    val rawData: T,
    val mustActive: Int?,
    val nextStep: Int?,
) {
    val data: T get() = rawData
    fun haveError() = code != 0
    val isMustActive get() = mustActive == 1
    val isSuccess: Boolean get() = code == GoErrorCode.Authen.OK.value
    /**
     * Expiry needs both the EXPIRED code and the exact message token_expired.
     */
    fun tokenExpired(): Boolean = code == GoErrorCode.Authen.EXPIRED.value && message == "token_expired"
}
