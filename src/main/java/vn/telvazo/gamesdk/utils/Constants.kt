/*
 * Shared constants; OS_VERSION is read from Build once, when Constants is first used.
 */
package vn.telvazo.gamesdk.utils

import android.os.Build

object Constants {
    val OS_VERSION: String = Build.VERSION.RELEASE
    const val GOPLAY_SDK_LOGIN_UPDATE = 1
}
