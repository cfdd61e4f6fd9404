/*
 * Describes every size the Compose account screens read, split into screen-size sizes and
 * orientation sizes. commonDimensions builds the common set from phone values times a scale.
 * directional builds an orientation set from five base sizes and derives the per-button-count
 * paddings from them. getAppropriateDimensions picks the orientation set and the scale for the
 * current screen and combines them into one AppDimensions. The layout scale here is 1.3 or 0.85,
 * not the 1.2 or 0.9 used for text.
 */
package com.galvano.platform.account.ui.compose.theme.dimensions

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Sizes that the Compose screens read: common ones by screen size, directional ones by orientation too. */
data class AppDimensions(val common: CommonDimensions, val directional: DirectionalDimensions)

/**
 * Holds sizes that vary only with screen size, grouped by screen. Every Dp in it is multiplied by
 * the same scale when it is built.
 */
data class CommonDimensions(
    val title: TitleDimensions,
    val login: LoginDimensions,
    val email: EmailDimensions,
    val account: AccountDimensions,
    val component: ComponentDimensions,
    val paymentLimit: PaymentLimitDimensions,
    val policyMainSize: Dp,
    val policyPaddingStartEnd: Dp,
    val policyDefaultRadius: Dp,
    val countryBtnHeight: Dp
)

data class TitleDimensions(val btnsize: Dp, val heightSize: Dp)
data class LoginDimensions(val landscapeTopPadding: Dp, val longEtcBtnWidth: Dp, val shortEtcBtnSize: Dp)
data class EmailDimensions(
    val contentWidthSize: Dp,
    val contentPadding: Dp,
    val btnHeight: Dp,
    val bottomContentSize: Dp,
    val bottomContentPadding: Dp,
    val findScreenPadding: Dp,
    val joinPasswordScreen1Padding: Dp,
    val joinPasswordScreen2Padding: Dp,
    val loginScreen1Padding: Dp,
    val loginScreen2Padding: Dp
)
data class AccountDimensions(
    val mainTopPadding: Dp,
    val subContentPadding: Dp,
    val subContentSpacing: Dp,
    val linkContentPadding: Dp,
    val emailJoinTopPadding: Dp,
    val emailJoinSubPadding: Dp,
    val bottomBtnHeight: Dp,
    val helpIconSize: Dp,
    val iconPadding: Dp,
    val linkIconContentHeight: Dp,
    val linkIconSmallSize: Dp,
    val linkIconLargeSize: Dp,
    val linkIconSmallColumnSpace: Dp,
    val linkIconLargeColumnSpace: Dp,
    val linkIconRow1Space: Dp,
    val linkIconRow2Space: Dp,
    val linkEmailLayoutWidth: Dp,
    val linkEmailIconSpace: Dp,
    val linkEmailIconSize: Dp,
    val linkEmailChangeLayoutWidth: Dp
)
/**
 * dropdownItemSize is the row height ExposedDropdown uses for both its header and its items, 44.dp
 * on a phone.
 */
data class ComponentDimensions(val textFieldMargin: Dp, val dropdownItemSize: Dp)
data class PaymentLimitDimensions(val contentPadding: Dp)

/**
 * Holds the sizes for one orientation. getAppropriateDimensions scales only mainWidthSize and
 * mainMinHeight, so the button sizes and paddings here stay at phone values on every screen size.
 */
data class DirectionalDimensions(
    val mainWidthSize: Dp,
    val mainMinHeight: Dp,
    val loginTopPadding: Dp,
    val loginPaddingStartEnd: Dp,
    val loginPadding: Dp,
    val loginLognBtnHeight: Dp,
    val loginLongBtnWidth: Dp,
    val loginLongBtnPadding: Dp,
    val loginShortBtnSize: Dp,
    val loginShortBtn1Padding: Dp,
    val loginShortBtn2Padding: Dp,
    val loginShortBtn3Padding: Dp,
    val loginLongShortBtnPadding: Dp,
    /** Space above the buttons and below the guide text, by how many long and short buttons there are (see LoginScreen). */
    val loginTopEtc1Padding: Dp, val loginSubEtc1Padding: Dp,
    val loginTopEtc2Padding: Dp, val loginSubEtc2Padding: Dp,
    val loginTopEtc3Padding: Dp, val loginSubEtc3Padding: Dp,
    val loginTopEtc4Padding: Dp, val loginSubEtc4Padding: Dp,
    val loginTopEtc5Padding: Dp, val loginSubEtc5Padding: Dp,
    val loginTopEtc6Padding: Dp, val loginSubEtc6Padding: Dp
)

/** The phone sizes, scaled by [scale] for small and large screens. */
private fun commonDimensions(scale: Float) = CommonDimensions(
    title = TitleDimensions(btnsize = 40.dp * scale, heightSize = 56.dp * scale),
    login = LoginDimensions(landscapeTopPadding = 16.dp * scale, longEtcBtnWidth = 150.dp * scale, shortEtcBtnSize = 40.dp * scale),
    email = EmailDimensions(
        contentWidthSize = 320.dp * scale, contentPadding = 16.dp * scale, btnHeight = 48.dp * scale,
        bottomContentSize = 56.dp * scale, bottomContentPadding = 12.dp * scale, findScreenPadding = 24.dp * scale,
        joinPasswordScreen1Padding = 24.dp * scale, joinPasswordScreen2Padding = 24.dp * scale,
        loginScreen1Padding = 24.dp * scale, loginScreen2Padding = 24.dp * scale
    ),
    account = AccountDimensions(
        mainTopPadding = 16.dp * scale, subContentPadding = 12.dp * scale, subContentSpacing = 8.dp * scale,
        linkContentPadding = 12.dp * scale, emailJoinTopPadding = 24.dp * scale, emailJoinSubPadding = 12.dp * scale,
        bottomBtnHeight = 52.dp * scale, helpIconSize = 24.dp * scale, iconPadding = 8.dp * scale,
        linkIconContentHeight = 160.dp * scale, linkIconSmallSize = 40.dp * scale, linkIconLargeSize = 52.dp * scale,
        linkIconSmallColumnSpace = 12.dp * scale, linkIconLargeColumnSpace = 16.dp * scale,
        linkIconRow1Space = 12.dp * scale, linkIconRow2Space = 12.dp * scale, linkEmailLayoutWidth = 280.dp * scale,
        linkEmailIconSpace = 8.dp * scale, linkEmailIconSize = 24.dp * scale, linkEmailChangeLayoutWidth = 280.dp * scale
    ),
    component = ComponentDimensions(textFieldMargin = 8.dp * scale, dropdownItemSize = 44.dp * scale),
    paymentLimit = PaymentLimitDimensions(contentPadding = 20.dp * scale),
    policyMainSize = 360.dp * scale,
    policyPaddingStartEnd = 20.dp * scale,
    policyDefaultRadius = 8.dp * scale,
    countryBtnHeight = 52.dp * scale
)

/**
 * Built once at scale 1 and reused whenever no scaling applies, so all phone-sized screens share
 * one instance.
 */
val mobileCommonDimensions = commonDimensions(1f)
/** The login screen's sizes; [top] and [sub] are the spaces above the buttons and below the guide text. */
private fun directional(mainWidthSize: Dp, mainMinHeight: Dp, longBtnWidth: Dp, top: Dp, sub: Dp) = DirectionalDimensions(
    mainWidthSize = mainWidthSize, mainMinHeight = mainMinHeight, loginTopPadding = top,
    loginPaddingStartEnd = 20.dp, loginPadding = sub, loginLognBtnHeight = 44.dp, loginLongBtnWidth = longBtnWidth,
    loginLongBtnPadding = 8.dp, loginShortBtnSize = 44.dp, loginShortBtn1Padding = 16.dp, loginShortBtn2Padding = 12.dp,
    loginShortBtn3Padding = 8.dp, loginLongShortBtnPadding = 16.dp,
    loginTopEtc1Padding = top, loginSubEtc1Padding = sub, loginTopEtc2Padding = top * 1.5f, loginSubEtc2Padding = sub,
    loginTopEtc3Padding = top * 1.5f, loginSubEtc3Padding = sub * 1.5f, loginTopEtc4Padding = top * 2, loginSubEtc4Padding = sub * 2,
    loginTopEtc5Padding = top * 2, loginSubEtc5Padding = sub * 1.5f, loginTopEtc6Padding = top, loginSubEtc6Padding = sub
)

/**
 * In portrait, top 48.dp and sub 24.dp give, for example, loginTopEtc2Padding 72.dp and
 * loginSubEtc4Padding 48.dp.
 */
val mobilePortraitDirectionalDimensions = directional(360.dp, 480.dp, 300.dp, 48.dp, 24.dp)
/**
 * Landscape is wider but shorter, with 210.dp long buttons and smaller gaps; top 16.dp gives
 * loginTopEtc4Padding 32.dp.
 */
private val mobileLandscapeDirectionalDimensions = directional(480.dp, 320.dp, 210.dp, 16.dp, 12.dp)

/**
 * When both flags are set, isLargeScreen wins, as in provideAppTypography.
 */
fun getAppropriateDimensions(isLargeScreen: Boolean, isPortrait: Boolean, isSmallScreen: Boolean): AppDimensions {
    val scale = if (isLargeScreen) 1.3f else if (isSmallScreen) 0.85f else 1f
    // Orientation only picks the base set; the scale is applied afterwards, so portrait and
    // landscape scale alike.
    val directional = if (isPortrait) mobilePortraitDirectionalDimensions else mobileLandscapeDirectionalDimensions
    // A large landscape screen gets mainWidthSize 480 × 1.3 = 624.dp and mainMinHeight 320 × 1.3 =
    // 416.dp. A small portrait screen gets 306.dp by 408.dp.
    return AppDimensions(
        common = if (scale == 1f) mobileCommonDimensions else commonDimensions(scale),
        directional = directional.copy(mainWidthSize = directional.mainWidthSize * scale, mainMinHeight = directional.mainMinHeight * scale)
    )
}
