/*
 * Built by JoypleProfile.from from the "userkey" and "country" fields.
 */
package com.galvano.platform.account.model

data class JoypleUser(val userKey: String?, val userCountryCode: String?)
