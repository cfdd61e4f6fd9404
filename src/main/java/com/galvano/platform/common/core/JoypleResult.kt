/*
 * Represents the outcome of an API call as a status flag plus either a typed content value or an
 * error code, message and optional JSON payload. Instances are made only through Builder, whose
 * mutable fields are copied once into read-only properties at build time. The companion factories
 * GetFailResult and GetSuccessResult fix the status and fill the builder. The onError and
 * onSuccess helpers wrap those factories to hand a result straight to a JoypleCallback when one is
 * given, and once guards a callback so it fires for its first result only.
 */
package com.galvano.platform.common.core

import org.json.JSONObject

class JoypleResult<T> private constructor(builder: Builder<T>) {
    val status: Int = builder.status
    val content: T? = builder.content
    val errorCode: Int = builder.errorCode
    val errorMessage: String = builder.errorMessage
    val errorData: JSONObject? = builder.errorData
    /**
     * Only status 1 counts as success; every other value reads as failed.
     */
    val isSuccess: Boolean = (status == API_SUCCESS)

    class Builder<T> {
        // Defaults to 0, which equals API_FAILED, so a builder built without calling status()
        // yields a failed result.
        var status = 0
        var content: T? = null
        var errorCode = 0
        var errorMessage = ""
        var errorData: JSONObject? = null

        fun status(status: Int) = apply {
            this.status = status
        }

        fun content(content: T) = apply {
            this.content = content
        }

        fun error(errorCode: Int, errorMessage: String) = apply {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
        }

        fun error(errorCode: Int, errorMessage: String, errorData: JSONObject?) = apply {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            this.errorData = errorData
        }

        // Sets content as well as the error, so a failure can still carry a value; errorData is
        // left as it was.
        fun error(content: T, errorCode: Int, errorMessage: String) = apply {
            this.content = content
            this.errorCode = errorCode
            this.errorMessage = errorMessage
        }

        fun build() = JoypleResult(this)
    }

    companion object {
        const val API_FAILED = 0
        const val API_SUCCESS = 1

        // [ 실패 객체 생성 ]
        /**
        - 실패한 "JoypleResult" 객체를 생성합니다.
        @param errorCode 에러코드
        @param errorMessage 에러메시지
        @return JoypleResult 객체
         */
        @JvmStatic
        fun <T> GetFailResult(errorCode: Int, errorMessage: String?): JoypleResult<T> {
            // A null message is stored as an empty string, since errorMessage is non-null.
            return Builder<T>()
                .status(API_FAILED)
                .error(errorCode, errorMessage ?: "")
                .build()
        }

        /**
         - 실패한 "JoypleResult" 객체를 생성합니다.
         @param errorCode 에러코드
         @param errorMessage 에러메시지
         @return JoypleResult 객체
         */
        @JvmStatic
        fun <T> GetFailResult(
            errorCode: Int,
            errorMessage: String?,
            errorData: JSONObject?
        ): JoypleResult<T> {
            return Builder<T>()
                .status(API_FAILED)
                .error(errorCode, errorMessage ?: "", errorData)
                .build()
        }

        /**
         - 실패한 "JoypleResult" 객체를 생성합니다.
         @param errorResult 에러 객체
         @return JoypleResult 객체
         */
        @JvmStatic
        fun <T, V> GetFailResult(errorResult: JoypleResult<V>): JoypleResult<T> {
            // Copies only code, message and data from a result of another type V, so a failure can
            // be forwarded to a callback of a different content type; the source content is
            // dropped.
            return Builder<T>()
                .status(API_FAILED)
                .error(errorResult.errorCode, errorResult.errorMessage, errorResult.errorData)
                .build()
        }

        /**
         - 실패한 "JoypleResult" 객체를 생성합니다.
         @param content 컨텐트 객체
         @param errorCode 에러코드
         @param errorMessage 에러메시지
         @return JoypleResult 객체
         */
        @JvmStatic
        fun <T> GetFailResult(content: T, errorCode: Int, errorMessage: String?): JoypleResult<T> {
            return Builder<T>()
                .status(API_FAILED)
                .error(content, errorCode, errorMessage ?: "")
                .build()
        }

        /**
         - 성공한 "JoypleResult" 객체를 생성한다.
         @return JoypleResult 객체
         */
        @JvmStatic
        fun GetSuccessResult(): JoypleResult<Void?> {
            // Typed as Void? so the content stays null.
            return Builder<Void?>()
                .status(API_SUCCESS)
                .build()
        }

        /**
         - 성공한 "JoypleResult" 객체를 생성합니다.
         @param content 컨텐트 객체
         @return JoypleResult 객체
         */
        @JvmStatic
        fun <T> GetSuccessResult(content: T): JoypleResult<T> {
            return Builder<T>()
                .status(API_SUCCESS)
                .content(content)
                .build()
        }

        /** 최초 실행된 콜백만 호출하고 이후로는 콜백을 호출하지 않는 콜백 */
        fun <T> once(callback: (T) -> Unit): (T) -> Unit
        {
            // Captured by the returned lambda, so each call to once gets its own flag; invoking
            // the wrapper with A and then B runs callback(A) only.
            var isCalled = false

            return {
                if(!isCalled) {
                    // Set before callback runs, so a re-entrant call made from inside callback is
                    // also ignored.
                    isCalled = true
                    callback(it)
                }
            }
        }

        /** JoypleCallback helpers: the callback comes first */
        @JvmStatic fun <T> onError(callback: JoypleCallback<T>?, errorCode: Int, errorMessage: String) { callback?.invoke(JoypleResult.GetFailResult(errorCode, errorMessage)) }
        /**
         * Like every helper here, this does nothing when callback is null; a null message becomes
         * an empty string.
         */
        @JvmStatic fun <T> onError(callback: JoypleCallback<T>?, errorCode: Int, errorMessage: String?, errorData: JSONObject?) { callback?.invoke(JoypleResult.GetFailResult(errorCode, errorMessage, errorData)) }
        @JvmStatic fun <T, V> onError(callback: JoypleCallback<T>?, errorResult: JoypleResult<V>) { callback?.invoke(JoypleResult.GetFailResult(errorResult)) }
        /**
         * A null errorCode becomes 0.
         */
        @JvmStatic fun <T> onError(callback: JoypleCallback<T>?, errorCode: Int?, errorMessage: String?) { callback?.invoke(JoypleResult.GetFailResult(errorCode ?: 0, errorMessage)) }
        @JvmStatic fun <T> onError(callback: JoypleCallback<T>?, content: T, errorCode: Int, errorMessage: String?) { callback?.invoke(JoypleResult.GetFailResult(content, errorCode, errorMessage)) }

        /**
         * Unlike GetSuccessResult(), this keeps the caller's type T and leaves content null.
         */
        @JvmStatic fun <T> onSuccess(callback: JoypleCallback<T>?) { callback?.invoke(Builder<T>().status(API_SUCCESS).build()) }
        @JvmStatic fun <T> onSuccess(callback: JoypleCallback<T>?, content: T) { callback?.invoke(JoypleResult.GetSuccessResult(content)) }

        /** 예외처리를 포함한 block을 실행하는 method */
        fun joypleRunCatching(block: () -> Exception): Result<Exception> = try {
            // The block's return value goes into Result.success; any Exception it throws becomes
            // Result.failure, while Errors still propagate.
            Result.success(block())
        } catch (cause: Exception) {
            Result.failure(cause)
        }
    }
}

/** JoypleResult를 실행 후 에러인지 성공인지 확인용 콜백 */
typealias JoypleCallback<T> = (JoypleResult<T>) -> Unit
