/*
 * Renders a consent screen where the user picks a country or region, can open the service and
 * privacy policy pages, and presses a play button to accept and close the policy UI.
 * ImmediatePolicyAndCountryScreen reads and writes state held in PolicyAndCountryViewModel, mainly
 * its country and policy values, and asks it to change screens or finish. When no country is set
 * yet, it tries to fill one in during composition from the MCC-based code or the device language.
 * LocalizedClickableText turns the localized description into tappable spans and reports taps back
 * as a PolicyType through a callback.
 */
package com.galvano.platform.common.policy.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.galvano.platform.Joyple
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppDrawable
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.CountryDataAdapter
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.model.PolicyType
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtils

@Composable
fun ImmediatePolicyAndCountryScreen(
    modifier: Modifier = Modifier,
    viewModel: PolicyAndCountryViewModel
) {
    val activity = getActivitySafely()
    val localizeLang = LanguageDataAdapter.GetInstance()
    val localizeCountry = CountryDataAdapter.GetInstance()
    
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current
    val colors = LocalAppColors.current
    val drawable = LocalAppDrawable.current
    // Local error flag, kept across recompositions by remember; it only ever becomes true, when
    // play is pressed with no country chosen, and then drives the red border and title colour.
    var isCountryError by remember { mutableStateOf(false) }

    // Runs on every composition while the country is empty, so a detected code that
    // isCountryIncluded rejects leaves the value empty and detection runs again on the next
    // recomposition.
    if(viewModel.country.value.isEmpty()) {
        val detectedCountry = JoypleGameInfoManager.GetInstance().getCountryCodeByMcc()

        // The MCC-derived code wins; the value from getDeviceLanguage is used only when it comes
        // back empty.
        val countryCode = if(detectedCountry.isNotEmpty()) {
            detectedCountry
        } else {
            DeviceUtilsManager.getDeviceLanguage(activity)
        }
        // A detected code is stored only if the view model accepts it, so the country button shows
        // the prompt text until the user chooses.
        if(viewModel.isCountryIncluded(countryCode)) {
            viewModel.country.value = countryCode
        }
    }

    Column(
        modifier = modifier.background(colors.policyAndCountryBackground).wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        Column(
            modifier = modifier.width(dimensions.common.email.contentWidthSize).wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {

            // This weighted spacer and the one after the country button share the spare height
            // equally, so the prompt and button sit between them.
            Spacer(modifier = Modifier.weight(1f, true))
            Text(
                text = localizeLang.getString("country_region_description", "국가·지역을 선택해 주세요."),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                style = typography.immediateContents
            )

            Spacer(modifier = Modifier.height(dimensions.common.policyPaddingStartEnd))

            val defaultRadius = RoundedCornerShape(dimensions.common.policyDefaultRadius)
            // Tapping the whole button asks the view model to switch to the country picker screen;
            // the border is added only while isCountryError is set.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensions.common.countryBtnHeight)
                    .padding(start = dimensions.common.policyPaddingStartEnd, end = dimensions.common.policyPaddingStartEnd, bottom = 0.dp, top = 0.dp)
                    .then(if(isCountryError) Modifier.border(1.dp, colors.component.email, RoundedCornerShape(dimensions.common.policyDefaultRadius)) else Modifier),
                onClick = {
                    viewModel.ChangeScreen(PolicyAndCountryViewModel.PolicyScreen.Country)
                },
                shape = defaultRadius,
                colors = ButtonDefaults.buttonColors(containerColor = colors.policyContents),
                contentPadding = PaddingValues(10.dp)
            ) {

                Row(
                    modifier = Modifier.padding(1.dp).fillMaxWidth().wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a country set, the code is upper-cased to form the lookup key, so a
                    // stored "kr" is looked up as "KR", and "KR" is also the fallback text; with
                    // no country the generic prompt title is shown.
                    val title = if(viewModel.country.value.isNotEmpty()) localizeCountry.getString(viewModel.country.value.uppercase(), "KR") else localizeLang.getString("country_region_title", "국가·지역 선택")
                    // The error colour is checked first, so it overrides the selected-country
                    // colour until the flag changes.
                    val titleColor = if(isCountryError) colors.component.email else if (viewModel.country.value.isNotEmpty()) colors.policySelectCountryTitle else colors.policyTitle
                    // Shows the check icon once a country is stored and the down arrow otherwise.
                    val icon = if (viewModel.country.value.isNotEmpty()) drawable.policy_country_check else drawable.policy_arrow_down

                    Text(
                        text = title,
                        color = titleColor,
                        style = typography.countryContents
                    )

                    Spacer(modifier = Modifier.weight(1f, true))

                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier
                            .height(25.dp)
                            .padding(5.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.weight(1f, true))


            // 국제화 지원을 위한 문자열 가져오기
            val serviceText = localizeLang.getString("country_region_policy_service")
            // Unlike the description, these two lookups pass no default, so they must match a
            // substring of descriptionText exactly for the links to become tappable.
            val privacyText = localizeLang.getString("country_region_privacy")
            val descriptionText = localizeLang.getString("country_region_play_description", "플레이를 누름으로써 서비스 이용약관에 동의하고 개인정보 취급방침을 읽고 이해하였음을 표시합니다.")

            // 국제화 지원 클릭 가능한 텍스트
            LocalizedClickableText(
                serviceText = serviceText,
                privacyText = privacyText,
                descriptionText = descriptionText,
                modifier = Modifier
                    .padding(
                        start = dimensions.common.policyPaddingStartEnd,
                        end = dimensions.common.policyPaddingStartEnd,
                        bottom = 0.dp,
                        top = 0.dp
                    )
                    .fillMaxWidth(),
                style = typography.immediateContents.copy(textAlign = TextAlign.Center),
                color = colors.policySelectCountryTitle,
                onPolicyClick = { policyType ->
                    val policy = (viewModel.policy.value as JoyplePolicy)
                    val link = when (policyType) {
                        // Assumes viewModel.policy.value holds a JoyplePolicy; the cast throws
                        // otherwise.
                        PolicyType.SERVICE -> policy.serviceLink
                        // The chosen link is rewritten for the current country by replacePolicyUrl
                        // before it is opened in the web view.
                        PolicyType.PRIVACY -> policy.privacyLink
                        else -> policy.serviceLink
                    }
                    Joyple.Common.ShowWebview(
                        activity,
                        false,
                        JoypleUtils.replacePolicyUrl(
                            viewModel.country.value,
                            link
                        ),
                        null
                    )
                }
            )

            Spacer(modifier = Modifier.height(dimensions.common.policyPaddingStartEnd))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = dimensions.common.policyPaddingStartEnd, end = dimensions.common.policyPaddingStartEnd, bottom = 0.dp, top = 0.dp)
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Takes a weight of 3 inside the row; as the only weighted child it fills the
                // row's width after padding.
                Button(
                    modifier = Modifier
                        .wrapContentHeight()
                        .weight(3f, true),
                    onClick = {
                        if(viewModel.isCountrySelected()) {
                            // Consent is recorded with checkPolicy(true) before
                            // finishJoyplePolicyUI closes the flow, so the accepted state is set
                            // before the UI goes away.
                            viewModel.checkPolicy(true)
                            viewModel.finishJoyplePolicyUI(activity)
                        } else {
                            // Setting the flag triggers recomposition, which adds the error border
                            // and recolours the country title.
                            isCountryError = true
                        }
                    },
                    shape = RoundedCornerShape(dimensions.common.policyDefaultRadius),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1569E6))
                ) {
                    Text(
                        text = localizeLang.getString("country_region_play_title", "플레이"),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = typography.policyBtn
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

/**
 * Shows descriptionText with the first occurrence of serviceText and of privacyText underlined in
 * the given colour, and calls onPolicyClick with the matching PolicyType when a tap lands inside
 * either span.
 */
@Composable
fun LocalizedClickableText(
    serviceText: String,
    privacyText: String,
    descriptionText: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    color: Color,
    onPolicyClick: (PolicyType) -> Unit
) {
    // Builds the styled text with one tagged range per phrase; a phrase not found in
    // descriptionText simply gets no style and no tag.
    fun buildAnnotatedStringWithClickableText(): AnnotatedString {
        // indexOf gives the first match or -1; for "Agree to Terms and Privacy" with serviceText
        // "Terms", start is 9 and end is 14, while a miss gives -1 and the if below skips that
        // span.
        val termStartIndex = descriptionText.indexOf(serviceText)
        val termEndIndex = termStartIndex + serviceText.length
        val policyStartIndex = descriptionText.indexOf(privacyText)
        // An empty privacyText matches at index 0, which gives a zero-length range that cannot be
        // tapped.
        val policyEndIndex = policyStartIndex + privacyText.length
        
        return buildAnnotatedString {
            // The whole description is appended first, so the span indices computed above refer
            // directly to positions in the built string.
            append(descriptionText)

            if (termStartIndex >= 0) {
                addStyle(
                    style = SpanStyle(
                        color = color,
                        textDecoration = TextDecoration.Underline
                    ),
                    start = termStartIndex,
                    end = termEndIndex
                )

                // The tag must be exactly "service" because the click handler below dispatches on
                // this literal.
                addStringAnnotation(
                    tag = "service",
                    annotation = "service",
                    start = termStartIndex,
                    end = termEndIndex
                )
            }

            if (policyStartIndex >= 0) {
                addStyle(
                    style = SpanStyle(
                        color = color,
                        textDecoration = TextDecoration.Underline
                    ),
                    start = policyStartIndex,
                    end = policyEndIndex
                )

                // Tagged "privacy" to match the second branch of the click handler; if the two
                // phrases overlap, both annotations cover the shared offsets.
                addStringAnnotation(
                    tag = "privacy",
                    annotation = "privacy",
                    start = policyStartIndex,
                    end = policyEndIndex
                )
            }
        }
    }

    // Not wrapped in remember, so the annotated string is rebuilt on every recomposition of this
    // composable.
    val annotatedText = buildAnnotatedStringWithClickableText()

    // onClick receives the character offset that was tapped; the handler looks for annotations
    // covering exactly that offset, takes only the first one, and ignores taps outside the tagged
    // spans and any unknown tag.
    ClickableText(
        text = annotatedText,
        modifier = modifier,
        style = style,
        onClick = { offset ->
            annotatedText.getStringAnnotations(start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    when (annotation.tag) {
                        "service" -> onPolicyClick(PolicyType.SERVICE)
                        "privacy" -> onPolicyClick(PolicyType.PRIVACY)
                    }
                }
        }
    )
}
