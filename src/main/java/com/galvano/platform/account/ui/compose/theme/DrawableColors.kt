package com.galvano.platform.account.ui.compose.theme

import com.galvano.platform.R

/** The icons of the dark theme. */
val darkDrawableColor = Drawable(
    menuTerms = R.drawable.menu_terms,
    menuPrivacy = R.drawable.menu_privacy,
    policy_checkbox_on = R.drawable.policy_checkbox_on,
    policy_checkbox_off = R.drawable.policy_checkbox_off,
    policy_arrow_up = R.drawable.policy_arrow_up,
    policy_arrow_down = R.drawable.policy_arrow_down,
    policy_arrow_right = R.drawable.policy_arrow_right,
    policy_country_check = R.drawable.policy_country_check
)

/** The icons of the light theme. */
val lightDrawableColor = Drawable(
    menuTerms = R.drawable.menu_terms_light,
    menuPrivacy = R.drawable.menu_privacy_light,
    policy_checkbox_on = R.drawable.policy_checkbox_on_light,
    policy_checkbox_off = R.drawable.policy_checkbox_off_light,
    policy_arrow_up = R.drawable.policy_arrow_up_light,
    policy_arrow_down = R.drawable.policy_arrow_down_light,
    policy_arrow_right = R.drawable.policy_arrow_right_light,
    policy_country_check = R.drawable.policy_country_check_light
)
