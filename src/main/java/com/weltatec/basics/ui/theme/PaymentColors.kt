/*
 * Holds the Compose colors a payment view paints with: background, lines, title, price text, the
 * external-benefit badge, the external and in-app buttons, and the close button.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class PaymentColors(
    val background: Color,
    val line: Color,
    val title: Color,
    val iconBg: Color,
    val productNamePrice: Color,
    val externalBenefitBadge: Color,
    val externalBenefitBadgeBg: Color,
    val externalBenefitDescription: Color,
    val btnExternalBackground: Color,
    val btnExternalText: Color,
    val btnInappText: Color,
    val orText: Color,
    val btnClose: Color,
)
