/*
 * Builds a profile from the account server's JSON through from, which tolerates missing sections.
 * An absent "user" or "ad_information_policy" object becomes null, and an absent array becomes an
 * empty list. Missing string fields come back as empty strings from optString.
 */
package com.galvano.platform.account.model

import org.json.JSONArray
import org.json.JSONObject

/** The logged-in user's profile as the account server gives it. */
data class JoypleProfile(
    val userInfo: JoypleUser?,
    val services: List<JoypleService>?,
    val devices: List<JoypleDevice>?,
    val games: List<JoypleGame>?,
    val adInformaionPolicy: AdInformationPolicy? = null,
) {
    /** The advertising-push consent the user gave to a Korean game: when (seconds) and how to withdraw it. */
    data class AdInformationPolicy(val gameName: String, val agreeDate: Long, val withdrawalPosition: String)

    companion object {
        /**
         * Maps every object in a JSONArray. A null array gives length 0 and an empty range, so the
         * !! is reached only when the array exists.
         */
        private fun <T> JSONArray?.each(read: (JSONObject) -> T) = (0 until (this?.length() ?: 0)).map { read(this!!.getJSONObject(it)) }

        /** {"user": {userkey, country}, "services": [{service_type, service_code, service_id, unlinkable, unlinkable_date}], "devices", "games", "ad_information_policy"} */
        fun from(json: JSONObject) = JoypleProfile(
            json.optJSONObject("user")?.let { JoypleUser(it.optString("userkey"), it.optString("country")) },
            json.optJSONArray("services").each {
                // unlinkable defaults to 1 when absent, so {"service_type":"x"} gives isUnlinkable
                // true and {"unlinkable":0} gives false. An empty or missing unlinkable_date
                // becomes null.
                JoypleService(it.optString("service_type"), it.optInt("service_code"), it.optInt("unlinkable", 1) == 1,
                    it.optString("unlinkable_date").ifEmpty { null }, it.optString("service_id"))
            },
            json.optJSONArray("devices").each { JoypleDevice() },
            json.optJSONArray("games").each { JoypleGame() },
            json.optJSONObject("ad_information_policy")?.let {
                // A missing agree_date gives 0 through optLong.
                AdInformationPolicy(it.optString("game_name"), it.optLong("agree_date"), it.optString("withdrawal_position"))
            },
        )
    }
}
