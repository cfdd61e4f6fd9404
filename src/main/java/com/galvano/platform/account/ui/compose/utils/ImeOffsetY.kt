/*
 * Holds the vertical shift, in dp, that lifts a focused text field above the keyboard.
 * calculateHeight recomputes it from the keyboard height and the field's distance from the bottom.
 */
package com.galvano.platform.account.ui.compose.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvano.platform.common.log.JoypleLogger

class ImeOffsetY {
    var offsetY: Dp = 0.dp


    fun calculateHeight(keyboardHeightDp: Dp, textFieldPositionY: Dp) {
        val imeMarginDp: Dp = keyboardHeightDp - textFieldPositionY
        JoypleLogger.d(
            "CustomTextField Height: ${keyboardHeightDp}" +
                    " , TextField Y: ${textFieldPositionY}" +
                    ", Caculated Height: ${
                        keyboardHeightDp - textFieldPositionY
                    }"
        )
        // Example: a 300dp keyboard and a field 200dp from the bottom give a 100dp margin and an
        // offset of -100dp. While the offset is already negative, a new 20dp margin moves it to
        // -120dp. No keyboard, or no overlap, resets it to 0.
        if (keyboardHeightDp <= 0.dp) {
            offsetY = 0.dp
        } else if (offsetY < 0.dp) {
            offsetY -= imeMarginDp
        } else if (imeMarginDp > 0.dp) {
            offsetY = -imeMarginDp
        } else {
            offsetY = 0.dp
        }
    }

}
