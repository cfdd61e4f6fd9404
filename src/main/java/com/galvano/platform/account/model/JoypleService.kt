package com.galvano.platform.account.model

/** A login service linked to the account, e.g. serviceType "facebook". */
data class JoypleService(val serviceType: String, val serviceCode: Int)
