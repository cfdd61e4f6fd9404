/*
 * Pairs a content and a background color; data-class equality and copy work field by field.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class MenuColors(
    val content: Color,
    val background: Color
)
