package com.galvano.platform.common.utils

/** What the app that embeds the SDK carries. */
object ApplicationUtils {
    /** Whether Google Play services' client library is in the app. */
    @JvmStatic
    fun existsGoogleLib(): Boolean = runCatching { Class.forName("com.google.android.gms.common.GoogleApiAvailability") }.isSuccess
}
