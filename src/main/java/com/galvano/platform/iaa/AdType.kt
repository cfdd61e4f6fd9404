/*
 * Maps integer codes to ad kinds, and fromInt falls back to MEDIATION for any code outside 1 to 3.
 */
package com.galvano.platform.iaa

enum class AdType(val typeValue: Int) {
    DEFAULT(1),
    JOYPLE_IN_HOUSE(2),
    MEDIATION(3);
    companion object {
        @JvmStatic
        fun fromInt(value: Int) = when(value) {
            1 -> DEFAULT
            2 -> JOYPLE_IN_HOUSE
            3 -> MEDIATION
            else -> MEDIATION
        }
    }
}
