/*
 * Holds the theme's drawable resource ids, one Int for each menu and policy-screen icon.
 */
package com.galvano.platform.account.ui.compose.theme

data class Drawable(
    val menuTerms: Int,
    val menuPrivacy: Int,
    val policy_checkbox_on : Int,
    val policy_checkbox_off : Int,
    val policy_arrow_up : Int,
    val policy_arrow_down : Int,
    val policy_arrow_right : Int,
    val policy_country_check : Int
)
