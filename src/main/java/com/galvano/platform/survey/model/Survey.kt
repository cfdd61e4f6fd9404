/*
 * Models a survey with its reward, questions and display settings, and converts it to and from
 * JSON. The secondary constructor reads each key with the lenient opt getters, passes question
 * parsing to the companion's parseQuestions and feeds the primary constructor, while toJson writes
 * the same keys back. Properties are mutable, so callers can change a parsed survey before
 * serializing it again.
 */
package com.galvano.platform.survey.model

import java.io.Serializable
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class Survey(
    var surveyID: String,
    var description: String,
    var reward: Reward?,
    var questions: List<Question>,
    var languageCode: String,
    var hasPersonalData: Boolean,
    var themeType: Theme,
    var orientationType: OrientationType,
    var questionDisplayType: DisplayType,
    var isShowWelcome : Boolean = false,
    var isShowPolicy : Boolean = false,
    var isTabletMode : Boolean = false
) : Serializable {

    enum class DisplayType {
        ALL,
        SINGLE,
    }

    enum class OrientationType {
        VERTICAL,
        HORIZONTAL,
    }

    enum class Theme {
        LIGHT,
        DARK
    }

    constructor(jsonData: JSONObject) : this(
        jsonData.optString("survey_id"),
        jsonData.optString("description"),
        jsonData.optJSONObject("reward")?.let { Reward.fromJson(it) },
        jsonData.optJSONArray("questions")?.let { parseQuestions(it) } ?: emptyList(),
        jsonData.optString("language_code"),
        jsonData.optBoolean("has_personal_data"),
        Theme.valueOf(jsonData.optString("theme_type").uppercase(Locale.ROOT)),
        OrientationType.valueOf(jsonData.optString("orientation_type").uppercase(Locale.ROOT)),
        DisplayType.valueOf(jsonData.optString("question_display_type").uppercase(Locale.ROOT)),
        jsonData.optBoolean("is_show_welcome"),
        jsonData.optBoolean("is_show_policy"),
        jsonData.optBoolean("is_tablet_mode")
    )

    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("survey_id", surveyID)
            it.put("description", description)
            // Putting a null reward removes the key, and the JSON constructor then reads it back
            // as a null reward.
            it.put("reward", reward?.toJson())
            it.put("questions", JSONArray(this.questions.map { question -> question.toJson() }))
            it.put("language_code", languageCode)
            it.put("has_personal_data", hasPersonalData)
            it.put("theme_type", themeType)
            it.put("orientation_type", orientationType)
            it.put("question_display_type", questionDisplayType)
            it.put("is_show_welcome", isShowWelcome)
            it.put("is_show_policy", isShowPolicy)
            it.put("is_tablet_mode", isTabletMode)
        }
    }

    companion object {
        private fun parseQuestions(array: JSONArray): List<Question> {
            val result = mutableListOf<Question>()
            for (i in 0 until array.length()) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse.
                val questionJsonObject = array.getJSONObject(i)
                result.add(Question.fromJson(questionJsonObject))
            }
            // Orders the questions by Question's natural ordering, so they need not follow their
            // order in the array.
            result.sort()
            return result
        }
    }
}
