/*
 * Implements the survey helper that is loaded by reflection, passing both queries and their
 * callbacks unchanged to the SurveyService singleton.
 */
package com.galvano.platform.survey

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.survey.model.SurveyDetail

/**
 * Must keep a no-argument constructor, because JoypleSurveyService creates it through
 * getConstructor().
 */
internal class SurveyImpl : IJoypleSurveyHelper {

    override fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit)
    {
        SurveyService.GetInstance().getSurveyAvailableList(activity, callback)
    }

    override fun getSurveyDetail(activity: Activity, surveyId:String, callback: (JoypleResult<SurveyDetail>) -> Unit)
    {
        SurveyService.GetInstance().getSurveyDetail(activity, surveyId, callback)
    }
}
