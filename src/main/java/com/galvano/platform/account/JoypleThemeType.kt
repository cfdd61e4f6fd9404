package com.galvano.platform.account

import android.content.Context

import com.galvano.platform.account.ui.common.DarkTheme
import com.galvano.platform.account.ui.common.LightTheme
import com.galvano.platform.account.ui.common.ThemeColors

/**
 * 조이플 SDK UI 테마 타입
 */
enum class JoypleThemeType {
    /** 다크 테마 */
    DARK,

    /** 라이트 테마 */
    LIGHT;

    companion object {
        /**
         * 테마 타입에 따른 색상 테마 반환
         *
         * @param type    - 테마 타입
         * @param context - 앱 컨텍스트
         * @return ThemeColors
         */
        @JvmStatic
        fun getThemeColors(type: JoypleThemeType, context: Context): ThemeColors {
            // A new theme object is built on every call, and nothing is cached.
            return when (type) {
                DARK -> DarkTheme(context)
                LIGHT -> LightTheme(context)
            }
        }

        /**
         * 문자열로 테마 타입 반환
         *
         * @param themeType - "DARK" 또는 "LIGHT"
         * @return 해당 테마 타입 또는 기본값 DARK
         */
        @JvmStatic
        fun valueOfTheme(themeType: String): JoypleThemeType {
            // Unlike valueOfDisplay, matching is case-sensitive. "dark", "Light" and any unknown
            // string all fall back to DARK.
            return when (themeType) {
                "DARK" -> DARK
                "LIGHT" -> LIGHT
                else -> DARK
            }
        }
    }
}
