/*
 * Builds the app's Compose theme from the given theme type and the current screen configuration,
 * and passes its colors, drawables, typography and dimensions to content through composition
 * locals. Colors are chosen first because typography is built from them together with the
 * screen-size flags. The top-level locals hold defaults, which composables see only when they read
 * them outside a JoypleTheme call.
 */
package com.galvano.platform.account.ui.compose.theme

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.weltatec.basics.ui.theme.darkAppColors
import com.weltatec.basics.ui.theme.lightAppColors
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.JoypleThemeType.DARK
import com.galvano.platform.account.JoypleThemeType.LIGHT
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.getAppropriateDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.mobileCommonDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.mobilePortraitDirectionalDimensions

/**
 * These are static locals, so providing a new value recomposes the whole content subtree rather
 * than only its readers, which suits values set once per theme.
 */
val LocalAppColors = staticCompositionLocalOf { lightAppColors }
val LocalAppDrawable = staticCompositionLocalOf { darkDrawableColor }
val LocalAppDimensions = staticCompositionLocalOf {
    AppDimensions(
        common = mobileCommonDimensions,
        directional = mobilePortraitDirectionalDimensions
    )
}
val LocalAppTypography = staticCompositionLocalOf {
    provideAppTypography(
        isLargeScreen = false,
        colors = lightAppColors,
        isSmallScreen = false
    )
}

@Composable
fun JoypleTheme(
    type: JoypleThemeType? = DARK,
    content: @Composable () -> Unit
) {
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Smallest width does not change with orientation, so a 600dp tablet counts as large either
    // way. A 360dp phone is neither large nor small, a 320dp phone is small, and both flags are
    // never true together.
    val isLargeScreen = LocalConfiguration.current.smallestScreenWidthDp >= 580
    val isSmallScreen = LocalConfiguration.current.smallestScreenWidthDp <= 350

    // type must not be null even though its type allows it, because the !! throws on null.
    val colors = when(type!!) {
        DARK -> lightAppColors
        LIGHT -> darkAppColors
    }

    val drawable = when(type!!) {
        DARK -> darkDrawableColor
        LIGHT -> lightDrawableColor
    }


    val typography = provideAppTypography(
        isLargeScreen = isLargeScreen,
        colors = colors,
        isSmallScreen = isSmallScreen
    )

    val dimensions = getAppropriateDimensions(isLargeScreen, isPortrait, isSmallScreen)
    CompositionLocalProvider(
        LocalDensity provides Density(LocalDensity.current.density, fontScale = 1f), // 기기의 접근성에 따라 변동되는 폰트 사이즈를 고정시킵니다
        LocalAppDimensions provides dimensions,
        LocalAppTypography provides typography,
        LocalAppColors provides colors,
        LocalAppDrawable provides drawable,

        content = content
    )
}
