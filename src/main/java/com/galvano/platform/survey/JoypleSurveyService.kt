/*
 * Exposes survey-list and survey-detail lookups that hand work to an implementation found at
 * runtime by class name. Callers get their results through callbacks. Each call repeats the
 * reflective lookup and builds a new instance through the public no-arg constructor. If that
 * fails, the callback receives a failure result with code -999 and is never passed to an
 * implementation. Instance supplies a shared object that is created on first access.
 */
package com.galvano.platform.survey

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.model.SurveyDetail

import kotlin.jvm.JvmStatic

class JoypleSurveyService {
    public fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit) {
        // The run branch fires only when the helper lookup returned null. Otherwise the helper's
        // result is forwarded unchanged.
        getJoypleSurveyHelper()?.getSurveyAvailableList(activity) { result -> callback(result) }
            ?: run {
                callback(JoypleResult.GetFailResult(-999, "Not Found Survey!!!"))
            }
    }

    public fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit) {
        getJoypleSurveyHelper()?.getSurveyDetail(activity, surveyId) { result -> callback(result) }
            ?: run {
                callback(JoypleResult.GetFailResult(-999, "Not Found Survey!!!"))
            }
    }

    // 설문 구현 클래스는 리플렉션으로 찾으며, 없으면 null 을 반환한다.
    private fun getJoypleSurveyHelper(): IJoypleSurveyHelper? {
        // A missing class or a missing no-arg constructor is caught here and yields null. So does
        // a class that does not implement IJoypleSurveyHelper, through the as? cast.
        return try {
            val clazz = Class.forName(JOYPLE_SURVEY_CORE_PATH)
            val constructor = clazz.getConstructor()
            val instance = constructor.newInstance()
            instance as? IJoypleSurveyHelper
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleSurveyService::class.java)
        private const val JOYPLE_SURVEY_CORE_PATH = "com.galvano.platform.survey.SurveyImpl"

        @JvmStatic
        val Instance: JoypleSurveyService by lazy { JoypleSurveyService() }
    }
}
