/*
 * Bundles five immutable Compose colors, including a bottom button's background and text pair.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class EmailColors(
    val account: Color,
    val findCheck: Color,
    val subContents: Color,
    val bottomBtnBackground: Color,
    val bottomBtnText: Color,
)
