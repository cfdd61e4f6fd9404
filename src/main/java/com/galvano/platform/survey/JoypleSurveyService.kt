/*
 * Exposes survey queries through a lazily created singleton that loads the survey implementation
 * by reflection and forwards each request to it. Every call builds a fresh helper, and when the
 * class cannot be loaded or cast, the callback gets a fail result with code -999 instead.
 */
package com.galvano.platform.survey

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.model.SurveyDetail

class JoypleSurveyService
{
    // region 싱글턴 처리

    companion object
    {
        private val TAG = JoypleUtil.GetClassTagName(JoypleSurveyService::class.java)

        @JvmStatic
        val instance: JoypleSurveyService by lazy {
            JoypleSurveyService()
        }

        // 설문조사 구현 클래스 경로
        private const val JOYPLE_SURVEY_CORE_PATH = "com.galvano.platform.survey.SurveyImpl"
    }

    private var _joypleSurveyHelper : IJoypleSurveyHelper? = null

    // 호출할 때마다 구현 클래스의 새 인스턴스를 생성
    private fun getJoypleSurveyHelper(): IJoypleSurveyHelper? {
        // Any exception from the class lookup or construction is swallowed, so a missing
        // implementation shows up only as null.
        try {
            return Class.forName(JOYPLE_SURVEY_CORE_PATH).getConstructor()
                .newInstance() as? IJoypleSurveyHelper
        } catch (e:Exception) {
        }
        return null
    }

    // 사용 가능한 설문조사 ID 리스트 반환
    fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit)
    {
        // With no helper the elvis branch sends the -999 failure straight to the callback.
        getJoypleSurveyHelper()?.getSurveyAvailableList(activity) { result ->
            callback(result)
        } ?: callback(JoypleResult.GetFailResult(-999, "Not Found Survey!!!"))
    }

    // 설문조사 상세 내용 조회
    fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit)
    {
        getJoypleSurveyHelper()?.getSurveyDetail(activity, surveyId) { result ->
            callback(result)
        } ?: callback(JoypleResult.GetFailResult(-999, "Not Found Survey!!!"))
    }
}
