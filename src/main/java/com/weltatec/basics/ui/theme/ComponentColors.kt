/*
 * Groups the Compose colors for edit text fields and dropdown menus into one immutable value; as a
 * data class it compares by value, and copy() makes variants.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class ComponentColors(
    val editTextBg: Color,
    val editTextPlaceholder: Color,
    val editTitle: Color,
    val editAlert: Color,
    val editContents: Color,
    val editVisibilityIcon: Color,
    val dropdownItemBg: Color,
    val dropdownHeader: Color,
    val dropdownItem: Color,
    val dropdownItemCheck: Color,
    val dropdownArrow: Color,
    val email: Color // 입력 오류 테두리와 제목
)
