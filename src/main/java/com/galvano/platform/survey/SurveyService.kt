/*
 * Loads survey id lists, survey content and survey details from the survey API, and submits
 * answers, reporting each outcome to the caller's callback as a JoypleResult. Each call runs its
 * request through JoypleUtils.runApi with a success block and an error block that forwards the
 * code and message. A missing response body is reported as error -700. Fetched surveys gain an
 * extra "other" option with id SURVEY_USER_INPUT, and submission filters that id back out, so both
 * paths must agree on it.
 */
package com.galvano.platform.survey

import android.app.Activity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException
import com.galvano.platform.survey.model.Option
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.model.SurveyDetail
import com.galvano.platform.survey.net.JoypleSurveyAPI
import org.json.JSONObject

class SurveyService {
    companion object {
        // Option id of the "other" choice whose text the user types in
        @JvmStatic
        val SURVEY_USER_INPUT = -1
        @JvmStatic
        fun GetInstance(): SurveyService = CommonImplHolder.instance
    }

    /**
     * The instance is built when the holder is first touched, which is the first GetInstance call;
     * every later call gets that same object.
     */
    private object CommonImplHolder {
        val instance = SurveyService()
    }

    private val localize = LanguageDataAdapter.GetInstance()

    fun getSurveyAvailableList(activity: Activity, callback: ((result: JoypleResult<ArrayList<String>>) -> Unit)) {
        // With no current character, an empty string is sent as the character id.
        val characterId =
            JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId.orEmpty()
        JoypleUtils.runApi(activity, {
            JoypleSurveyAPI.getSurveyAvailableList(characterId).throwException().content?.let {
                val listArray = ArrayList<String>()
                // The body is re-parsed from its string form, and getJSONArray throws if
                // "surveyIdList" is absent; ["a","b"] becomes a list holding "a" then "b".
                val listJson = JSONObject(it.toString()).getJSONArray("surveyIdList")
                (0 until listJson.length()).forEach { inx -> listArray.add(listJson.getString(inx)) }
                JoypleResult.onSuccess(callback, listArray)
            } ?: run {
                JoypleResult.onError(callback, -700, "Survey Data Not Exist")
            }
        }, {
                errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun getSurveyData(activity: Activity, surveyId: String, callback: ((result: JoypleResult<Survey>) -> Unit)) {
        val characterId =
            JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId.orEmpty()
        JoypleUtils.runApi(activity, {
            JoypleSurveyAPI.requestSurvey(characterId, surveyId).throwException().content?.let { it ->
                val survey = Survey(it)

                // Only radio-button or checkbox questions flagged for user input get the extra
                // option; other question types are left as returned.
                survey.questions.forEach {
                    if ((it.questionType == Question.QuestionType.RADIO_BUTTON || it.questionType == Question.QuestionType.CHECKBOX)
                        && it.isUserInput
                    ) {
                        // The "other" entry sorts after the existing choices: if the last option
                        // has sortOrderNumber 3, this one gets 4. The text falls back to the given
                        // default when no localized string is found.
                        it.options.add(Option(SURVEY_USER_INPUT, localize.getString("survey_other", "기타"), it.options.last().sortOrderNumber+1))
                    }
                }
                JoypleResult.onSuccess(callback, survey)
            } ?: run {
                JoypleResult.onError(callback, -700, "Survey Data Not Exist")
            }
        }, {
                errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun getSurveyDetail(
        activity: Activity,
        surveyId: String,
        callback: ((result: JoypleResult<SurveyDetail>) -> Unit)
    ) {
        JoypleUtils.runApi(activity, {
            JoypleSurveyAPI.getSurveyDetail(surveyId).throwException().content?.let {
                val survey = SurveyDetail(JSONObject(it.toString()))
                JoypleResult.onSuccess(callback, survey)
            } ?: run {
                JoypleResult.onError(callback, -700, "Survey Data Not Exist")
            }
        }, {
                errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    /**
     * Success carries no value, so the callback receives only the outcome.
     */
    fun updateSurveyData(activity: Activity, survey: Survey, callback:(result: JoypleResult<Void?>) -> Unit) {
        val characterId =
            JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId.orEmpty()
        // Each question becomes one choice map. For example, optionIds [2, -1] with optionText
        // "foo" yields option_ids [2] and option_text "foo". The "other" id is never sent; its
        // typed text travels as option_text.
        val questions = survey.questions.map { it ->
            val selectedOptionIds = it.optionIds.filter { id -> 
                id != SURVEY_USER_INPUT
            }
            val choice = HashMap<String, Any>()
            // A question id that is not numeric is sent as an empty string rather than failing.
            choice["question_id"] = it.questionID.toIntOrNull() ?: ""
            // Keys are omitted rather than sent empty, so a question with no picks and blank text
            // carries only question_id.
            if (selectedOptionIds.isNotEmpty()) choice["option_ids"] = selectedOptionIds
            if (it.optionText.isNotBlank()) choice["option_text"] = it.optionText
            choice
         }
        val params = hashMapOf<String, Any>(
            "auth_account_name" to (JoypleGameInfoManager.GetInstance().userFirebaseId.orEmpty()),
            "choices" to questions
        )
        JoypleUtils.runApi(activity, {
            JoypleSurveyAPI.updateSurvey(survey.surveyID, characterId, params).throwException()
            JoypleResult.onSuccess(callback)
            // The SURVEY_END status is raised only after the success callback has run; the error
            // block never raises it.
            JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_END)
        }, {
                errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }
}
