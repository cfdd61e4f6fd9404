package com.galvano.platform.iaa.model

import com.galvano.platform.iaa.AdNetworkType

/** How one ad network came out of init. */
data class AdNetworkAdapterStatus(val adNetworkType: AdNetworkType, val isReady: Boolean, val description: String)
