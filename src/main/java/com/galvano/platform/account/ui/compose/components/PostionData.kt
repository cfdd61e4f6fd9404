package com.galvano.platform.account.ui.compose.components

import androidx.compose.ui.unit.Dp

/** Where a focused text field sits, so the keyboard padding can keep it in view. */
data class PostionData(val isFocused: Boolean, val positionY: Dp)
