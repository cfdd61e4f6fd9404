package com.galvano.platform.common.log

/**
 * value is the integer passed to and read back from native code.
 */
enum class LogLevel(val value: Int) {
    DEBUG(1),
    RELEASE(2);

    companion object {
        // Unknown values fall back to RELEASE
        @JvmStatic
        fun fromInt(intValue: Int): LogLevel {
            return values().find { it.value == intValue } ?: RELEASE
        }
    }
}
