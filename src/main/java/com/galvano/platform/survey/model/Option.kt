/*
 * Answer option that sorts by its order number and converts to and from JSON under snake_case
 * keys.
 */
package com.galvano.platform.survey.model

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class Option(
        val optionID: Int,
        val optionText: String,
        val sortOrderNumber: Int,
        val isError: String = ""
) : Serializable, Comparable<Option> {
    /**
     * Only sortOrderNumber is compared, so two different options with equal numbers rank as equal
     * even though equals tells them apart.
     */
    override fun compareTo(other: Option): Int {
        return sortOrderNumber.compareTo(other.sortOrderNumber)
    }

    /**
     * isError is not written, so it is lost when the JSON is read back.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = with(JSONObject()) {
        put("option_id", optionID)
        put("option_text", optionText)
        put("sort_order_number", sortOrderNumber)
    }

    companion object {
        /**
         * Missing or non-numeric int keys become 0 via optInt, and isError always takes its
         * default.
         */
        fun fromJson(jsonObject: JSONObject): Option = with(jsonObject) {
            val optionId = optInt("option_id")
            val optionText = optString("option_text")
            val sortOrderNumber = optInt("sort_order_number")

            Option(optionId, optionText, sortOrderNumber)
        }
    }
}
