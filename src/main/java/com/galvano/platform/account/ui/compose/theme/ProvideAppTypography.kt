/*
 * Builds every text style of the account screens from four base styles: title, body, note and
 * button. All four share the theme's contents colour and differ only in size and weight. Changing
 * one base style therefore changes every field assigned to it.
 */
package com.galvano.platform.account.ui.compose.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.weltatec.basics.ui.theme.AppColors

/** The text styles for a screen size, in the theme's colours: a title, body texts and small notes. */
fun provideAppTypography(isLargeScreen: Boolean, colors: AppColors, isSmallScreen: Boolean): AppTypography {
    // Large wins when both flags are set. For example, the 18 sp title becomes 21.6 sp on a large
    // screen and 16.2 sp on a small one.
    val scale = if (isLargeScreen) 1.2f else if (isSmallScreen) 0.9f else 1f
    fun style(size: Int, bold: Boolean = false) = TextStyle(
        color = colors.default.contents,
        fontSize = (size * scale).sp,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
    )
    val title = style(18, bold = true)
    val body = style(15)
    val note = style(13)
    val button = style(16, bold = true)
    // Many fields share one base: for example, accountUserKey uses the 13 sp note style before
    // scaling, and accountLinkBtn uses the bold button style.
    return AppTypography(
        title = title, menuContent = body, loginContent = body, loginBtn = button,
        emailAccount = body, emailContents = body, emailSubContents = note, emailLinkContents = note,
        emailBottomContents = note, emailBtn = button, editTitle = note, editPlaceHolder = body,
        editContents = body, editAlert = note, facebookContents = body, facebookSubContents = note,
        countrySelectContents = body, countryContents = body, policyContents = body, policyBtn = button,
        immediateContents = body, policyTitleContents = title, countryInputContents = body,
        countryInputPlaceHolderContents = body, accountContent = body, accountUserKey = note,
        accountLinkBtn = button, accountEmailChangePassword = note, accountSubBottomBtn = button,
        linkContent = body, paymentLimitContext = body, paymentLimitCountryContext = body, countryReset = note,
        dropdownItem = body, externalPaymentTitle = title, externalPaymentNamePrice = body,
        externalPaymentBtn = button, externalPaymentInAppBtn = button, externalPaymentBenefitBadge = note,
        externalPaymentBenefitDescription = note, externalPaymentOr = note
    )
}
