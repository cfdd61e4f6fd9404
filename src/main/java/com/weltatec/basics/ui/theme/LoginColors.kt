/*
 * Wraps one button-text color; as a data class, equality compares that color.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class LoginColors(
    val btnText: Color
)
