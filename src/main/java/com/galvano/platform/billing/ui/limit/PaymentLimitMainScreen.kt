/*
 * Shows the payment-limit flow as one Compose column: a title bar over a body chosen from the last
 * entry of the view model's screen stack. PaymentLimitViewModel provides the title text and
 * whether the back arrow shows. System back and the title's back arrow both call screenBack. Each
 * body gets the same height: the larger of a measured content height and the space left below the
 * title. Choosing Country first loads a PolicyAndCountryViewModel with the payment view model's
 * country data, then shows the shared country picker.
 */
package com.galvano.platform.billing.ui.limit

import android.content.Intent
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.MainTitle
import com.galvano.platform.account.ui.compose.TitleType
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.ui.PolicyAndCountryMainScreen
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel

@Composable
fun PaymentMainScreen(
    modifier: Modifier = Modifier,
    paymentViewModel: PaymentLimitViewModel,
) {
    // While this composable is in the composition, system back calls screenBack instead of the
    // default handling.
    BackHandler {
        paymentViewModel.screenBack()
    }

    val density = LocalDensity.current
    val commonDimens = LocalAppDimensions.current
    val colors = LocalAppColors.current
    LanguageDataAdapter.GetInstance()

    val policyTitle by paymentViewModel.titleText.collectAsState()
    val isBack by paymentViewModel.enableBack.collectAsState()

    // An empty stack gives null, which the next line maps to PaymentLimit, so the limit screen is
    // the starting body.
    val screen = paymentViewModel.screenStack.collectAsState().value.lastOrNull()

    val screenType: PaymentLimitScreenType =
        screen ?: PaymentLimitScreenType.PaymentLimit

    // Space below the title: the directional minimum height minus the title bar height.
    var paymentMainScreenHeight =
        commonDimens.directional.mainMinHeight - commonDimens.common.title.heightSize

    val logoWeight = commonDimens.common.policyMainSize
    val logoHeight = commonDimens.common.policyMainSize

    // Height in pixels, starting at 0; the derived height below converts it to dp.
    var containerHeight by remember { mutableStateOf(0) }

    // Never shorter than the space left below the title.
    val extraValueHeightDp by remember {
        // Example: with 400.dp below the title and a containerHeight that converts to 520.dp, the
        // result is 520.dp; at 0 px the result is 400.dp.
        derivedStateOf {
            val contentHeightDp = with(density) { containerHeight.toDp() }
            if (paymentMainScreenHeight < contentHeightDp) {
                contentHeightDp
            } else {
                paymentMainScreenHeight
            }
        }
    }

    Column(
        modifier = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            modifier
                .background(color = colors.account.background)
                .width(logoWeight)
                .height(logoHeight)
        } else {
            modifier
                .background(color = colors.account.background)
                .width(logoWeight)
                .defaultMinSize(minHeight = logoHeight)
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back arrow appears only while enableBack is true, and the Country branch sets it to
        // false.
        MainTitle(
            title = policyTitle,
            titleType = if (isBack) TitleType.Back else TitleType.None,
            background = colors.title.background,
            onBackClick = { paymentViewModel.screenBack() },
            onCloseClick = {
                // Closing the screen reports a user cancellation.
                val activityData =
                    ActivityData(
                        15022,
                        Intent().apply {
                            // Listeners registered for "Activity_Close" receive this error code
                            // and message in the Intent.
                            putExtra("error_code", -501)
                            putExtra("error_msg", "User canceled")
                        },
                    )

                CallbackManager.triggerCallback("Activity_Close", activityData)
            },
        )

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Any other screen type leaves the body empty below the title.
            when (screenType) {
                PaymentLimitScreenType.Country -> {
                    // viewModel() returns the instance held by the current ViewModelStoreOwner, so
                    // the same object is reconfigured each time this branch recomposes.
                    val policyViewModel: PolicyAndCountryViewModel = viewModel()

                    policyViewModel.policyType = PolicyAndCountryViewModel.PolicyScreen.CountrySelect
                    policyViewModel.ChangeScreen(PolicyAndCountryViewModel.PolicyScreen.CountrySelect)
                    // Copies the payment country and, on the next line, the country list into the
                    // picker's state; the cast throws ClassCastException if policy holds anything
                    // other than a JoyplePolicy.
                    policyViewModel.country.value = paymentViewModel.country.value
                    (policyViewModel.policy.value as JoyplePolicy).countryList = paymentViewModel.countryList
                    // Hides the title's back arrow during country selection; system back still
                    // reaches screenBack through BackHandler.
                    paymentViewModel.setEnableBack(false)

                    PolicyAndCountryMainScreen(
                        modifier = Modifier.height(extraValueHeightDp).align(Alignment.CenterHorizontally),
                        policyViewModel,
                    )
                }

                PaymentLimitScreenType.PaymentLimit -> {
                    // The limit screen gets the same derived height as the other bodies, so
                    // switching screens keeps the body size.
                    PaymentLimitScreen(modifier = Modifier.height(extraValueHeightDp), paymentViewModel)
                }

                PaymentLimitScreenType.PaymentLimitCountry -> {
                    PaymentLimitCountryScreen(
                        modifier = Modifier.height(extraValueHeightDp),
                        paymentViewModel,
                    )
                }

                else -> {}
            }
        }
    }
}
