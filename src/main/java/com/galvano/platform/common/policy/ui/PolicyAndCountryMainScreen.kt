/*
 * Composes the policy flow's UI from one shared view model. The main function switches on the
 * model's screen state, and the country list writes the chosen code back into the same model.
 * Because screen and country are Compose states, changing either recomposes this switch and moves
 * the checkmark with no further calls. Country and CountrySelect share one list and differ only in
 * what a tap does next.
 */
package com.galvano.platform.common.policy.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppDrawable
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.CountryDataAdapter
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel.PolicyScreen

/** The policy and country screens, one at a time as the view model says. */
@Composable
fun PolicyAndCountryMainScreen(modifier: Modifier = Modifier, viewModel: PolicyAndCountryViewModel) {
    // Reading screen.value here subscribes this composable to it, so a ChangeScreen call swaps the
    // screen shown.
    when (viewModel.screen.value) {
        PolicyScreen.Immediate -> ImmediatePolicyAndCountryScreen(modifier, viewModel)
        PolicyScreen.Country, PolicyScreen.CountrySelect -> CountryListScreen(modifier, viewModel)
    }
}

/** The countries of the policy by name; a tap picks one, back on the policy or, when only a country is asked for, done. */
@Composable
private fun CountryListScreen(modifier: Modifier, viewModel: PolicyAndCountryViewModel) {
    // Read during composition because a tap in CountrySelect needs the activity to finish the
    // flow.
    val activity = getActivitySafely()
    val colors = LocalAppColors.current
    val dimensions = LocalAppDimensions.current
    val drawable = LocalAppDrawable.current
    // A null policy or a missing list shows an empty column.
    val countries = viewModel.policy.value?.countryList.orEmpty()
    LazyColumn(modifier = modifier.background(colors.policyAndCountryBackground).width(dimensions.common.email.contentWidthSize)) {
        items(countries) { code ->
            Row(
                modifier = Modifier.fillMaxWidth().height(dimensions.common.countryBtnHeight)
                    .clickable {
                        viewModel.country.value = code
                        // CountrySelect ends the whole flow at once with the picked code; Country
                        // returns to the policy screen with that code set.
                        if (viewModel.screen.value == PolicyScreen.CountrySelect) viewModel.finishJoyplePolicyUI(activity)
                        else viewModel.ChangeScreen(PolicyScreen.Immediate)
                    }
                    .padding(horizontal = dimensions.common.policyPaddingStartEnd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Looks up the name by upper-case code, e.g. "kr" asks for "KR", passing the raw
                // code as the default.
                Text(text = CountryDataAdapter.GetInstance().getString(code.uppercase(), code), style = LocalAppTypography.current.countrySelectContents, color = colors.policyTitle)
                // The weighted spacer pushes the checkmark to the end of the row.
                Spacer(modifier = Modifier.weight(1f, true))
                // Case is ignored, so a stored "KR" still marks the row for "kr".
                if (code.equals(viewModel.country.value, ignoreCase = true)) {
                    Image(painter = painterResource(id = drawable.policy_country_check), contentDescription = null, modifier = Modifier.height(25.dp).padding(5.dp))
                }
            }
        }
    }
}
