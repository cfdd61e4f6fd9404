/*
 * Draws the step of the payment-limit flow that explains the currency and offers the country
 * setting, with the text above and a full-width button below. It sets the window title through
 * CallbackManager and hands the button press to the view model, which starts the country request
 * with the current activity.
 */
package com.galvano.platform.billing.ui.limit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter

/** Tells that the limit's currency follows the player's country, and leads to the country choice. */
@Composable
fun PaymentLimitCountryScreen(modifier: Modifier = Modifier, viewModel: PaymentLimitViewModel) {
    // Read during composition, so the button's lambda captures the activity the screen is shown
    // in.
    val activity = getActivitySafely()
    val language = LanguageDataAdapter.GetInstance()
    val dim = LocalAppDimensions.current
    val colors = LocalAppColors.current
    val typo = LocalAppTypography.current
    // Being in the composable body, this runs again on every recomposition, not once per screen.
    CallbackManager.triggerCallback("TITLE_Text", language.getString("pay_limit_currency_diff", "결제 한도 통화가 다르신가요?"))
    // SpaceBetween keeps the text at the top and the button at the bottom when the column is
    // taller than both.
    Column(
        modifier = modifier.width(dim.directional.mainWidthSize).background(colors.account.background).padding(dim.common.paymentLimit.contentPadding),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = language.getString("pay_limit_currency_country", "결제 한도 통화는 국가·지역 설정을 따릅니다. (${viewModel.currencyCode})"),
            textAlign = TextAlign.Center,
            style = typo.paymentLimitContext,
        )
        CustomButton(
            text = language.getString("country_settings", "국가·지역 설정"),
            modifier = Modifier.fillMaxWidth().height(dim.common.account.bottomBtnHeight),
            color = colors.account.bottomBtnBackground,
            textStyle = typo.accountSubBottomBtn,
        ) {
            // The country lookup itself belongs to the view model; this screen only forwards the
            // activity.
            viewModel.requestUserCountryCode(activity)
        }
    }
}
