/*
 * Lays out a payment-limit prompt with a centered message and dropdown above a bottom OK button
 * and a currency link. Both blocks report their measured heights through onSizeChanged into local
 * state. The bottom column's height pads the centered area so the two don't overlap. The text
 * block's height, with one dropdown item size, caps how tall the dropdown may open. The dropdown
 * choice stays local until OK hands it to requestPaymentLimitChange, and the link asks the view
 * model to push the country screen.
 */
package com.galvano.platform.billing.ui.limit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.ExposedDropdown
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
fun PaymentLimitScreen(
    modifier: Modifier = Modifier,
    viewModel: PaymentLimitViewModel = viewModel()
) {
    // Context and Adapter
    val context = getActivitySafely()
    val language = LanguageDataAdapter.GetInstance()

    // Theme
    val dim = LocalAppDimensions.current
    val colors = LocalAppColors.current
    val typo = LocalAppTypography.current

    // State
    var selectedIndex by remember { mutableIntStateOf(viewModel.selectedIndex) }

    // Layout Heights
    var bottomHeight by remember { mutableStateOf(dim.common.account.bottomBtnHeight + 10.dp) }
    var textBlockHeight by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current

    // Header
    val titleText = language.getString("pay_limit_set_flex", "결제 한도 설정")
    // Sits directly in the composable body, so the title callback fires again on every
    // recomposition of this screen.
    CallbackManager.triggerCallback("TITLE_Text", titleText)

    // Main Content
    Box(
        modifier = modifier
            .size(dim.directional.mainWidthSize)
            .background(colors.account.background)
            .padding(dim.common.paymentLimit.contentPadding)
    ) {
        // Center Content (Text + Dropdown)
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = bottomHeight),
            contentAlignment = Alignment.Center
        ) {
            val availableHeight = maxHeight
            // Space left for the dropdown after the message block and one item size. For example,
            // maxHeight 400dp, text block 60dp and item size 48dp give 292dp. Until the text block
            // is first measured, textBlockHeight is 0dp and the cap is larger.
            val dropdownMaxHeight = availableHeight - textBlockHeight - dim.common.component.dropdownItemSize

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Column(
                    modifier = Modifier.onSizeChanged {
                        // onSizeChanged reports pixels, so density converts them to dp. Writing
                        // the state schedules a recomposition that recomputes dropdownMaxHeight.
                        textBlockHeight = with(density) { it.height.toDp() }
                    },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val rawMessage = language.getString(
                        "pay_limit_set_flex_month", "이번 달 결제 한도를 설정해 주세요.()"
                    )
                    // Every "()" in the message becomes the currency code wrapped in parentheses,
                    // so a code of KRW yields "(KRW)". A message without "()" is shown unchanged.
                    val formattedMsg = rawMessage.replace("()", "(${viewModel.currencyCode})")

                    Text(
                        text = formattedMsg,
                        textAlign = TextAlign.Center,
                        style = typo.paymentLimitContext
                    )

                    Spacer(modifier = Modifier.height(10.dp))
                }

                ExposedDropdown(
                    items = viewModel.paymentTextList,
                    selectedIndex = selectedIndex,
                    onSelectedIndexChange = { selectedIndex = it },
                    maxHeight = dropdownMaxHeight
                )
            }
        }

        // Bottom button and currency link
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .onSizeChanged {
                    // Measured height of the button plus the link, plus a 10dp gap. It feeds the
                    // bottom padding of the centered area, so that area shrinks whenever this
                    // column grows.
                    bottomHeight = with(density) { it.height.toDp() } + 10.dp
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CustomButton(
                text = language.getString("pay_limit_ok", "OK"),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dim.common.account.bottomBtnHeight),
                color = colors.account.bottomBtnBackground,
                textStyle = typo.accountSubBottomBtn
            ) {
                // Sends the locally held selectedIndex, which is the dropdown's current choice
                // rather than the view model's starting value.
                viewModel.requestPaymentLimitChange(context, selectedIndex)
            }

            Text(
                text = language.getString("pay_limit_currency_diff",
                    "결제 한도 통화가 다르신가요?"),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 4.dp)
                    .clickable{
                        // The currency link only navigates; it does not submit the current
                        // selection.
                        viewModel.pushMainScreen(PaymentLimitScreenType.PaymentLimitCountry)
                    },
                textAlign = TextAlign.Center ,
                style = typo.paymentLimitCountryContext
            )
        }
    }
}
