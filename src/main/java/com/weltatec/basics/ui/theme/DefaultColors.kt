/*
 * Pairs a background color with a contents color as one immutable value.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class DefaultColors(
    val background: Color,
    val contents: Color
)
