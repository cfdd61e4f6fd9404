/*
 * Bundles the Compose text styles for the account screens into one read-only value, with one
 * TextStyle for each text role (titles, buttons, placeholders, alerts, email, country, policy,
 * account and external payment text). Screens can read a style from one shared instance instead of
 * defining it themselves.
 */
package com.galvano.platform.account.ui.compose.theme

import androidx.compose.ui.text.TextStyle

/**
 * All 41 properties are required constructor parameters with no defaults, so every style must be
 * supplied at construction. As a data class it gets a generated copy, so a variant can replace one
 * style, such as copy(title = larger), and keep the other 40. Its equality compares all 41 styles.
 */
data class AppTypography(
    val title: TextStyle,
    val menuContent: TextStyle,
    val loginContent: TextStyle,
    val loginBtn: TextStyle,
    val emailAccount: TextStyle,
    val emailContents: TextStyle,
    val emailSubContents: TextStyle,
    val emailLinkContents: TextStyle,
    val emailBottomContents: TextStyle,
    val emailBtn: TextStyle,
    val editTitle: TextStyle,
    val editPlaceHolder: TextStyle,
    val editContents: TextStyle,
    val editAlert: TextStyle,
    val facebookContents: TextStyle,
    val facebookSubContents: TextStyle,
    val countrySelectContents: TextStyle,
    val countryContents: TextStyle,
    val policyContents: TextStyle,
    val policyBtn: TextStyle,
    val immediateContents: TextStyle,
    val policyTitleContents: TextStyle,
    val countryInputContents: TextStyle,
    val countryInputPlaceHolderContents: TextStyle,
    val accountContent: TextStyle,
    val accountUserKey: TextStyle,
    val accountLinkBtn: TextStyle,
    val accountEmailChangePassword: TextStyle,
    val accountSubBottomBtn: TextStyle,
    val linkContent: TextStyle,
    val paymentLimitContext: TextStyle,
    val paymentLimitCountryContext: TextStyle,
    val countryReset: TextStyle,
    val dropdownItem: TextStyle,
    val externalPaymentTitle: TextStyle,
    val externalPaymentNamePrice: TextStyle,
    val externalPaymentBtn: TextStyle,
    val externalPaymentInAppBtn: TextStyle,
    val externalPaymentBenefitBadge: TextStyle,
    val externalPaymentBenefitDescription: TextStyle,
    val externalPaymentOr: TextStyle,
)
