package com.galvano.platform.common.age

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * The defaults describe no data: UNKNOWN state, both bounds -1, and no approval date or id.
 */
data class AgeRange(
    /** The state of the current user. */
    val userState: UserState = UserState.UNKNOWN,

    /** The minimum age of the user. */
    val ageLower: Int = -1,

    /** The maximum age of the user. */
    val ageUpper: Int = -1,

    /** The date of the user's most recent approval. */
    val mostRecentApprovalDate: Date? = null,

    /** Identifier for this approval. */
    val ageRangeId: String? = null
    ) {
    fun getInfoJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("user_state", userState.name)
            jsonObject.put("age_lower", ageLower)
            jsonObject.put("age_upper", ageUpper)
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            val dateFormat: DateFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.US
            ).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val dateStr = if (mostRecentApprovalDate != null) dateFormat.format(
                mostRecentApprovalDate
            ) else null
            // A null date or id is written as an empty string, so both keys are always present.
            jsonObject.put("most_recent_approval_date", dateStr ?: "")
            jsonObject.put("age_range_id", ageRangeId ?: "")
        } catch (e: JSONException) {
            // Ignored; the fields put so far are returned
        }
        return jsonObject
    }
}
