/*
 * Draws the card on which the player picks a payment way for one product: title and close icon,
 * name and price, an optional benefit badge and text, then the external button, an "or" line and
 * the store button. Every press only calls the view model, which decides what follows; the screen
 * holds no state of its own. The alignment argument only shapes the corners, while placing the
 * card is left to the caller's modifier.
 */
package com.galvano.platform.billing.ui.select

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.billing.ui.select.model.PaymentProductInfo
import com.galvano.platform.common.database.LanguageDataAdapter

/** The product with its price, and the choice between the external payment and the store's. */
@Composable
fun PaymentSelectScreen(modifier: Modifier, vm: PaymentSelectViewModel, alignment: Alignment, productInfo: PaymentProductInfo) {
    val colors = LocalAppColors.current.payment
    val typo = LocalAppTypography.current
    val language = LanguageDataAdapter.GetInstance()
    // Docked at the bottom, only the top corners are rounded.
    val shape = if (alignment == Alignment.BottomCenter) RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp) else RoundedCornerShape(16.dp)
    // The card is always 360 dp wide with 20 dp of padding, whatever the screen size.
    Column(modifier.width(360.dp).background(colors.background, shape).padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the close icon leaves, pushing the icon to
            // the right edge.
            Text(language.getString("payment_select_title", "결제 수단 선택"), Modifier.weight(1f), style = typo.externalPaymentTitle.copy(color = colors.title))
            // With no content description, accessibility services give the close icon no label.
            Image(
                painter = painterResource(id = R.drawable.title_close),
                contentDescription = null,
                modifier = Modifier.size(32.dp).clickable { vm.onClose() },
                colorFilter = ColorFilter.tint(colors.btnClose),
            )
        }
        // Two spaces separate name and price, e.g. name "Gems" and price "1.99" show as "Gems
        // 1.99".
        Text("${productInfo.productName}  ${productInfo.productPrice}", Modifier.padding(vertical = 12.dp), style = typo.externalPaymentNamePrice.copy(color = colors.productNamePrice))
        // An empty badge or description string leaves its line out, so the layout closes up.
        if (productInfo.externalBenefitBadge.isNotEmpty()) {
            Text(productInfo.externalBenefitBadge, Modifier.background(colors.externalBenefitBadgeBg, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp), style = typo.externalPaymentBenefitBadge.copy(color = colors.externalBenefitBadge))
        }
        if (productInfo.externalBenefitDescription.isNotEmpty()) {
            Text(productInfo.externalBenefitDescription, Modifier.padding(top = 4.dp), style = typo.externalPaymentBenefitDescription.copy(color = colors.externalBenefitDescription))
        }
        // The external-payment button reports through onGalvanoPaymentSelected.
        CustomButton(Modifier.fillMaxWidth().padding(top = 12.dp), language.getString("payment_select_external", "외부 결제"), colors.btnExternalBackground, typo.externalPaymentBtn.copy(color = colors.btnExternalText)) {
            vm.onGalvanoPaymentSelected()
        }
        // The "or" line spans the full width so its centred text sits between the two buttons.
        Text(language.getString("payment_select_or", "또는"), Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = typo.externalPaymentOr.copy(color = colors.orText))
        // The store button takes colors.iconBg as its background colour.
        CustomButton(Modifier.fillMaxWidth(), language.getString("payment_select_inapp", "스토어 결제"), colors.iconBg, typo.externalPaymentInAppBtn.copy(color = colors.btnInappText)) {
            vm.onInAppPaymentSelected()
        }
    }
}
