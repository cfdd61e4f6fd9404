/*
 * Defines the palette contract that DarkTheme and LightTheme implement, so screens can style
 * themselves without knowing which theme is active. Every entry is an Int, but the implementations
 * return three kinds of value.
 */
package com.galvano.platform.account.ui.common

interface ThemeColors {
    /**
     * In both implementations, the entries from here to registerFocusTextColor are resolved ARGB
     * colors.
     */
    val textColor: Int
    val bgColor: Int
    val titleColor: Int
    val menuBgColor: Int
    val dividerColor: Int
    val normalButton: Int
    val normalDisableTextColor: Int
    val normalButtonTextColor: Int
    val normalButtonDisableColor: Int
    val policyRequiredTextColor: Int
    val registerFocusTextColor: Int

    /**
     * From here the kinds mix. dialogContentColor, dialogButtonColor and dialogConfirmButtonColor
     * are resolved colors, and the rest up to dialogBgColor are drawable resource ids.
     */
    val closeImage: Int
    val backImage: Int
    val menuImage: Int
    val webViewBackImage: Int
    val webViewCloseImage: Int
    val customerCloseImage: Int
    val helpImage: Int
    val clausesImage: Int
    val progressImage: Int
    val policyBgColor: Int
    val policyContentBgColor: Int
    val policyCheckBox: Int
    val policyAllAgreeColor: Int
    val policyAgreeColor: Int
    val dialogContentColor: Int
    val dialogCancelColor: Int
    val dialogConfirmColor: Int
    val dialogButtonColor: Int
    val dialogConfirmButtonColor: Int
    val dialogBgColor: Int
    /**
     * Both implementations return color resource ids here, not resolved colors.
     */
    val toastBgColor: Int
    val toastTextColor: Int
}
