/*
 * fromString matches constant names ignoring case, so "external_offers" gives EXTERNAL_OFFERS.
 * Null or an unknown name gives null, not NONE.
 */
package com.galvano.platform.billing.model

import androidx.annotation.Keep

/** The store's program for payments outside it. */
@Keep
enum class ExternalExposureType {
    NONE,
    EXTERNAL_OFFERS,
    EXTERNAL_PAYMENT_LINKS,
    EXTERNAL_CONTENT_LINKS;

    companion object {
        fun fromString(s: String?): ExternalExposureType? =
            values().firstOrNull { it.name.equals(s, ignoreCase = true) }
    }
}
