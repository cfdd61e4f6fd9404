/*
 * Maps integer codes to ad network types, and fromInt returns JOYPLE for any code it does not
 * recognise.
 */
package com.galvano.platform.iaa

enum class AdNetworkType(val typeValue: Int) {
    JOYPLE(0x21),
    ADMOB(0x28),
    MAX(0x29);

    companion object {
        @JvmStatic
        fun fromInt(value: Int) = when(value) {
            0x21 -> JOYPLE
            0x28 -> ADMOB
            0x29 -> MAX
            else -> JOYPLE
        }
    }
}
