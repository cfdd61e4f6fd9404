/*
 * Declares two survey lookups that report through callbacks taking a JoypleResult: a list of
 * strings for the available surveys, and one survey's details.
 */
package com.galvano.platform.survey

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.survey.model.SurveyDetail

/** The survey calls that JoypleSurveyService hands to the implementation it loads by name. */
interface IJoypleSurveyHelper {
    fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit)
    fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit)
}
