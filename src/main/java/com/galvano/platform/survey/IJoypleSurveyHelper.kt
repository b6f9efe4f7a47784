package com.galvano.platform.survey

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.survey.model.SurveyDetail

/**
 * What JoypleSurveyService asks of the survey module, which it finds by name (SurveyImpl).
 */
interface IJoypleSurveyHelper {
    fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit)

    fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit)
}
