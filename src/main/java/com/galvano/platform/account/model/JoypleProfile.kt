package com.galvano.platform.account.model

/** The logged-in user's profile as the account server gives it. */
data class JoypleProfile(
    val userInfo: JoypleUser?,
    val services: List<JoypleService>?,
    val devices: List<JoypleDevice>?,
    val games: List<JoypleGame>?,
)
