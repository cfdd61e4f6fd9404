package com.galvano.platform.account.model

/**
 * A login service linked to the account, e.g. serviceType "facebook". An unlinkable service may not be
 * unlinked before unlinkableDataString (the date it may be).
 */
data class JoypleService(
    val serviceType: String,
    val serviceCode: Int,
    val isUnlinkable: Boolean = true,
    val unlinkableDataString: String? = null,
    val serviceId: String? = null,
)
