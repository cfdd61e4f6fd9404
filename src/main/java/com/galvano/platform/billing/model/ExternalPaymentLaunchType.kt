/*
 * fromString matches names ignoring case, so "external_browser" gives EXTERNAL_BROWSER. Null or
 * any other text gives null.
 */
package com.galvano.platform.billing.model

import androidx.annotation.Keep

/** Where the external payment page opens. */
@Keep
enum class ExternalPaymentLaunchType {
    IN_APP_WEBVIEW,
    EXTERNAL_BROWSER;

    companion object {
        fun fromString(s: String?): ExternalPaymentLaunchType? =
            values().firstOrNull { it.name.equals(s, ignoreCase = true) }
    }
}
