package com.galvano.platform.account.model

/** The account server's tokens for a session. */
data class JoypleToken(val accessToken: String?, val refreshToken: String?)
