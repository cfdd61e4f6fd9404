/*
 * Builds authorized HTTP requests for the survey server and returns each response as a
 * JoypleResult holding a JSONObject. Every method reads surveyUrl at call time and appends a fixed
 * path or the survey id. It then passes the built request to JoypleHttpCallNew.get, whose callback
 * wraps the raw reply in SyncResponse before getJoypleResult converts it. The list and detail
 * calls post JSON parameters. Fetching and submitting one survey address it by id and carry the
 * character in a Game-User-Info header. Results come back as the method's return value, not
 * through a listener.
 */
package com.galvano.platform.survey.net

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.SyncResponse
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import org.json.JSONObject

object JoypleSurveyAPI {
    /**
     * Fallback bases, used only when the configured survey server URL is empty; both already end
     * in "/".
     */
    private const val LIVE_SURVEY_URI = "https://survey-api.example/api/surveys/"
    private const val QA_SURVEY_URI = "https://qa.survey-api.example/api/surveys/"

    /**
     * Read on every access: the survey server that the config names, else the live or QA base by
     * the live-server flag. Each base ends in "/" because paths and survey ids are appended directly.
     */
    val surveyUrl: String
        get() = JoypleServer.getInstance().surveyServerUrl.takeIf { it.isNotEmpty() }?.let { "$it/" }
            ?: if (JoypleGameInfoManager.GetInstance().isLiveServer) LIVE_SURVEY_URI else QA_SURVEY_URI

    /**
     * Posts the character id, game code and language as a JSON body to info/available-list.
     */
    fun getSurveyAvailableList(characterId: String): JoypleResult<JSONObject> {
        val parameters: MutableMap<String, Any> = HashMap()
        parameters["character_id"] = characterId
        parameters["gamecode"] = JoypleGameInfoManager.GetInstance().gameCode
        parameters["language-joyple"] = JoypleGameInfoManager.GetInstance().getJoypleLanguage()

        val request: JoypleHttpRequest = JoypleHttpRequest.Builder(surveyUrl + "info/available-list")
            .method(HttpMethod.POST)
            .contentType(HttpContentType.JSON)
            .requestType(HttpRequestType.AUTHORIZATION)
            .parameters(parameters)
            .build()

        return JoypleHttpCallNew.get(request) {
            SyncResponse(it)
        }.getJoypleResult()
    }

    /**
     * Unlike the list call, this sends no character id or game code, so the survey is picked only
     * by its id and the language.
     */
    fun getSurveyDetail(surveyId: String): JoypleResult<JSONObject> {
        val parameters: MutableMap<String, Any> = HashMap()
        parameters["survey_id"] = surveyId
        parameters["language-joyple"] = JoypleGameInfoManager.GetInstance().getJoypleLanguage()

        val request: JoypleHttpRequest = JoypleHttpRequest.Builder(surveyUrl + "info/detail")
            .method(HttpMethod.POST)
            .contentType(HttpContentType.JSON)
            .requestType(HttpRequestType.AUTHORIZATION)
            .parameters(parameters)
            .build()

        return JoypleHttpCallNew.get(request) {
            SyncResponse(it)
        }.getJoypleResult()
    }

    /**
     * The survey id is the last path segment, so an id of 42 gives surveyUrl followed by "42". The
     * character is sent only in the header, with a trailing semicolon, and a GET sends no body.
     */
    fun requestSurvey(characterId: String, surveyId: String): JoypleResult<JSONObject> {
        val request: JoypleHttpRequest = JoypleHttpRequest.Builder(surveyUrl + surveyId)
            .method(HttpMethod.GET)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addHeader("Game-User-Info", "character_id=$characterId;")
            .build()

        return JoypleHttpCallNew.get(request) {
            SyncResponse(it)
        }.getJoypleResult()
    }

    /**
     * Uses the same address as requestSurvey but POSTs the answers map as the JSON body. The id
     * comes before the character here, the reverse of requestSurvey's argument order.
     */
    fun updateSurvey(
        surveyId: String,
        characterId: String,
        survey: Map<String, Any>
    ): JoypleResult<JSONObject> {
        val request: JoypleHttpRequest = JoypleHttpRequest.Builder(surveyUrl + surveyId)
            .method(HttpMethod.POST)
            .contentType(HttpContentType.JSON)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addHeader("Game-User-Info", "character_id=$characterId;")
            .parameters(survey)
            .build()

        return JoypleHttpCallNew.get(request) {
            SyncResponse(it)
        }.getJoypleResult()
    }
}
