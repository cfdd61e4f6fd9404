/*
 * Maps integer codes to external link kinds through findByValue.
 */
package com.galvano.platform.common.webview.model

/**
 * 외부링크의 타입 값이다.
 */
enum class ExternalLinkType(val value: Int) {
    /*
     * 웹상점
     */
    WEBSHOP(0),

    /**
     * 라운지
     */
    LOUNGE(1);

    companion object {
        @JvmStatic
        fun findByValue(value: Int): ExternalLinkType {
            // Unknown codes, such as 5 or -1, yield WEBSHOP rather than failing.
            return values().firstOrNull { it.value == value } ?: WEBSHOP
        }
    }
}
