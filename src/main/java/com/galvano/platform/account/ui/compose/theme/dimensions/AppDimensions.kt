package com.galvano.platform.account.ui.compose.theme.dimensions

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Sizes that the Compose screens read: common ones by screen size, directional ones by orientation too. */
data class AppDimensions(val common: CommonDimensions, val directional: DirectionalDimensions)

data class CommonDimensions(
    val title: TitleDimensions,
    val login: LoginDimensions,
    val email: EmailDimensions,
    val account: AccountDimensions,
    val component: ComponentDimensions,
    val policyPaddingStartEnd: Dp,
    val policyDefaultRadius: Dp,
    val countryBtnHeight: Dp
)

data class TitleDimensions(val btnsize: Dp, val heightSize: Dp)
data class LoginDimensions(val landscapeTopPadding: Dp)
data class EmailDimensions(
    val contentWidthSize: Dp,
    val contentPadding: Dp,
    val btnHeight: Dp,
    val bottomContentSize: Dp,
    val bottomContentPadding: Dp,
    val findScreenPadding: Dp,
    val joinPasswordScreen: Dp
)
data class AccountDimensions(
    val mainTopPadding: Dp,
    val subContentPadding: Dp,
    val subContentSpacing: Dp,
    val linkContentPadding: Dp,
    val emailJoinTopPadding: Dp,
    val emailJoinSubPadding: Dp,
    val bottomBtnHeight: Dp
)
data class ComponentDimensions(val textFieldMargin: Dp)

data class DirectionalDimensions(
    val mainWidthSize: Dp,
    val mainMinHeight: Dp,
    val loginTopPadding: Dp,
    val loginTopEtc: Dp,
    val loginSubEtc: Dp
)

/** The phone sizes, scaled by [scale] for small and large screens. */
private fun commonDimensions(scale: Float) = CommonDimensions(
    title = TitleDimensions(btnsize = 40.dp * scale, heightSize = 56.dp * scale),
    login = LoginDimensions(landscapeTopPadding = 16.dp * scale),
    email = EmailDimensions(
        contentWidthSize = 320.dp * scale, contentPadding = 16.dp * scale, btnHeight = 48.dp * scale,
        bottomContentSize = 56.dp * scale, bottomContentPadding = 12.dp * scale, findScreenPadding = 24.dp * scale,
        joinPasswordScreen = 24.dp * scale
    ),
    account = AccountDimensions(
        mainTopPadding = 16.dp * scale, subContentPadding = 12.dp * scale, subContentSpacing = 8.dp * scale,
        linkContentPadding = 12.dp * scale, emailJoinTopPadding = 24.dp * scale, emailJoinSubPadding = 12.dp * scale,
        bottomBtnHeight = 52.dp * scale
    ),
    component = ComponentDimensions(textFieldMargin = 8.dp * scale),
    policyPaddingStartEnd = 20.dp * scale,
    policyDefaultRadius = 8.dp * scale,
    countryBtnHeight = 52.dp * scale
)

val mobileCommonDimensions = commonDimensions(1f)
val mobilePortraitDirectionalDimensions = DirectionalDimensions(
    mainWidthSize = 360.dp, mainMinHeight = 480.dp, loginTopPadding = 48.dp, loginTopEtc = 24.dp, loginSubEtc = 12.dp
)
private val mobileLandscapeDirectionalDimensions = DirectionalDimensions(
    mainWidthSize = 480.dp, mainMinHeight = 320.dp, loginTopPadding = 16.dp, loginTopEtc = 12.dp, loginSubEtc = 8.dp
)

fun getAppropriateDimensions(isLargeScreen: Boolean, isPortrait: Boolean, isSmallScreen: Boolean): AppDimensions {
    val scale = if (isLargeScreen) 1.3f else if (isSmallScreen) 0.85f else 1f
    val directional = if (isPortrait) mobilePortraitDirectionalDimensions else mobileLandscapeDirectionalDimensions
    return AppDimensions(
        common = if (scale == 1f) mobileCommonDimensions else commonDimensions(scale),
        directional = directional.copy(mainWidthSize = directional.mainWidthSize * scale, mainMinHeight = directional.mainMinHeight * scale)
    )
}
