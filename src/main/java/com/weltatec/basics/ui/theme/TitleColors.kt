/*
 * Holds the Compose colors for a title area: its text, background, setting background and line.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class TitleColors (
    val text: Color,
    val background: Color,
    val settingBackground: Color,
    val line: Color,
)
