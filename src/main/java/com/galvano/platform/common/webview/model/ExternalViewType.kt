/*
 * Maps integer codes to external view kinds through findByValue.
 */
package com.galvano.platform.common.webview.model

/**
 * 외부링크의 뷰타입 값이다.
 */
enum class ExternalViewType(val value: Int) {
    /**
     * 외부 브라우저
     */
    EXTERNAL(0),

    /**
     * 내부 웹뷰
     */
    WEBVIEW(1);

    companion object {
        @JvmStatic
        fun findByValue(value: Int): ExternalViewType {
            // Unknown codes, such as 2, yield EXTERNAL, so the external browser is the default.
            return values().firstOrNull { it.value == value } ?: EXTERNAL
        }
    }
}
