/*
 * Lists the login methods with the integer code the server uses for each, and finds a method from
 * its code by scanning the entries in order.
 */
package com.galvano.platform.common.core

/** The ways to log in; loginType is the code the server knows each by. */
enum class AuthType(val loginType: Int) {
    GUEST(1),
    JOYPLE(2),
    EMAIL(3),
    JOIN(4),
    AUTO_LOGIN(5),
    REFRESH_TOKEN(6),
    FACEBOOK(7),
    GOOGLE(8),
    GOOGLE_PLAY(9),
    APPLE(10),
    LINE(11),
    X(12),
    DISCORD(13),
    VTC(14);

    companion object {
        /** The type with this server code, e.g. 3 → EMAIL; an unknown code throws. */
        @JvmStatic
        fun valueOf(loginType: Int): AuthType = entries.first { it.loginType == loginType }
    }
}
