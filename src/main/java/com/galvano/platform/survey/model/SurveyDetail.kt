package com.galvano.platform.survey.model

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class SurveyDetail(
    val description: String,
    val endDate: String,
    var reward: Reward?,
) : Serializable {

    /**
     * Holds the full JSON used to build this object, including unparsed keys. It stays null for
     * the primary constructor and is ignored by data-class equals and hashCode, and it is not
     * serialized with the detail.
     */
    @Transient
    var rawData: JSONObject? = null
        private set

    constructor(jsonData: JSONObject) : this(
        jsonData.optString("Description"),
        jsonData.optString("EndDate"),
        jsonData.optJSONObject("reward")?.let { Reward.fromJson(it) }
    ) {
        rawData = jsonData
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().also {
            // Key casing matches what the JSON constructor reads.
            it.put("Description", description)
            it.put("EndDate", endDate)
            it.put("reward", reward?.toJson())
        }
    }

    override fun toString(): String {
        return "SurveyDetail\n{\n" +
                "description=" + description + "\n" +
                "endDate=" + endDate + "\n" +
                reward + "}\n"
    }
}
