package com.galvano.platform.account

/**
 * @param ui JoypleUIInfo
 * [JoypleUIInfo]
 *
 * @param theme JoypleThemeType
 * [JoypleThemeType]
 */
data class JoypleAuthInfo(
    val lineChannelId: String?,
    val ui: List<JoypleUIInfo>,
    val theme: JoypleThemeType = JoypleThemeType.DARK,
)
