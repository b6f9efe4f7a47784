/*
 * Implements IJoypleSurveyHelper by forwarding both calls, with their callbacks, to the shared
 * SurveyService. JoypleSurveyService names exactly this class when it builds its helper by
 * reflection.
 */
package com.galvano.platform.survey

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.survey.model.SurveyDetail

class SurveyImpl : IJoypleSurveyHelper {
    public override fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit) {
        SurveyService.GetInstance().getSurveyAvailableList(activity, callback)
    }
    public override  fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit){
        SurveyService.GetInstance().getSurveyDetail(activity, surveyId, callback)
    }
}
