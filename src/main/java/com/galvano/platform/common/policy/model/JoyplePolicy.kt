/*
 * Parses the policy response JSON into a list of policies, two page links and a country list.
 * Missing keys are tolerated: absent arrays give empty lists and absent links give empty strings.
 * Being Serializable lets the whole object travel as an intent extra to the policy screen.
 */
package com.galvano.platform.common.policy.model

import org.json.JSONObject
import java.io.Serializable

/**
 * The game's policies as the account server gives them: each policy with whether it is required
 * and agreed, the service and privacy pages, and the countries a player may choose.
 */
class JoyplePolicy(json: JSONObject) : Serializable {
    val policyInfo = ArrayList<PolicyInfo>()
    val serviceLink: String = json.optString("service_link")
    val privacyLink: String = json.optString("privacy_link")
    var countryList: List<String> = ArrayList<String>().apply {
        // Reads each array element as a string, keeping the server's order and any duplicates.
        json.optJSONArray("country_list")?.let { list -> (0 until list.length()).forEach { add(list.getString(it)) } }
    }

    init {
        json.optJSONArray("policy_info")?.let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.forEach {
                // A policy is required only when required is exactly 1; a missing or other value
                // makes it optional. Every policy starts unagreed.
                policyInfo.add(PolicyInfo(it.optString("type"), it.optString("title"), it.optInt("required") == 1))
            }
        }
    }

    class PolicyInfo(val type: String, val title: String, val isRequired: Boolean) : Serializable {
        var isAgreed = false
    }
}
