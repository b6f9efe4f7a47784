/*
 * Fetches, submits and lists surveys for the current game character through JoypleSurveyAPI. Each
 * call runs inside JoypleUtils.runApi, and runApi failures are passed to the callback's onError.
 * The character id is read on every call and becomes an empty string when no character info
 * exists. Fetched surveys gain an appended user-input option whose id is SURVEY_USER_INPUT. The
 * submit path strips that id again, so both methods depend on the same constant.
 */
package com.galvano.platform.survey

import android.app.Activity

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.survey.model.Option
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.model.SurveyDetail
import com.galvano.platform.survey.net.JoypleSurveyAPI

import org.json.JSONObject

import kotlin.jvm.JvmStatic

class SurveyService {
    companion object {
        /**
         * This value is the id of the appended "other" option and is never sent in option_ids.
         */
        @JvmStatic
        val SURVEY_USER_INPUT = -1

        @JvmStatic
        fun GetInstance(): SurveyService = SurveyServiceHolder.INSTANCE
    }

    /**
     * INSTANCE is created when this holder is first loaded, which happens on the first GetInstance
     * call.
     */
    private object SurveyServiceHolder {
        val INSTANCE: SurveyService = SurveyService()
    }

    internal val localize = LanguageDataAdapter.GetInstance()
    fun getSurveyData(activity: Activity, surveyId: String, callback: (JoypleResult<Survey>) -> Unit) {
        val characterId = JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId ?: ""
        JoypleUtils.runApi(activity, {
            val content = JoypleUtils.throwException(JoypleSurveyAPI.requestSurvey(characterId, surveyId)).content as JSONObject?
            if (content != null) {
                val survey = Survey(content)
                // 라디오/체크박스 문항 중 직접 입력이 가능한 경우 "기타" 선택지를 마지막에 추가한다.
                for (question in survey.questions) {
                    if ((question.questionType != Question.QuestionType.RADIO_BUTTON
                                && question.questionType != Question.QuestionType.CHECKBOX) || !question.isUserInput) {
                        continue
                    }
                    val options = question.options
                    val otherText = localize.getString("survey_other", "기타")
                    // The new option sorts last; for example, existing sortOrderNumbers 1, 2, 3
                    // give the added option 4.
                    val sortOrderNumber = question.options.last().sortOrderNumber + 1
                    // This adds to the question's own option list, so the returned Survey carries
                    // the extra option.
                    options.add(Option(SURVEY_USER_INPUT, otherText, sortOrderNumber))
                }
                JoypleResult.onSuccess(callback, survey)
            } else {
                JoypleResult.onError(callback, -700, "Survey Data Not Exist")
            }
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun updateSurveyData(activity: Activity, survey: Survey, callback: (JoypleResult<Void>) -> Unit){
        val characterId = JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId ?: ""
        // Example: optionIds [3, -1] with optionText "abc" and questionID "12" give
        // {question_id=12, option_ids=[3], option_text=abc}. optionIds [-1] with blank text give
        // only question_id. A non-numeric questionID is sent as an empty string.
        val choice = survey.questions.map { question ->
            // USER_INPUT(-1) 은 option_ids 에서 제외하고, 남는 값이 없으면 option_ids 를 보내지 않는다.
            val optionIds = question.optionIds.filter {
                it != SURVEY_USER_INPUT
            }

            hashMapOf<String, Any>(
                "question_id" to (question.questionID.toIntOrNull() ?: ""),
                ).apply {
                if(optionIds.isNotEmpty()){
                    this["option_ids"] = optionIds }

                if(question.optionText.isNotBlank()){
                    this["option_text"] = question.optionText
                }
            }
        }
        // auth_account_name falls back to an empty string when userFirebaseId is null.
        val params = hashMapOf(
            "auth_account_name" to (JoypleGameInfoManager.GetInstance().userFirebaseId ?: ""),
            "choices" to choice
        )
        JoypleUtils.runApi(activity, {
            JoypleUtils.throwException(JoypleSurveyAPI.updateSurvey(survey.surveyID, characterId, params))
            // The callback gets success with a null payload because the result type is Void.
            JoypleResult.onSuccess(callback, null)
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun getSurveyAvailableList(activity: Activity, callback: (JoypleResult<ArrayList<String>>) -> Unit) {
        val characterId = JoypleGameInfoManager.GetInstance().curGameCharacterInfo?.characterId ?: ""
        JoypleUtils.runApi(activity, {
            // The survey_ids array is copied into an ArrayList of strings. A missing content
            // object or key gives an empty list rather than an error.
            val surveyIds = JoypleUtils.throwException(JoypleSurveyAPI.getSurveyAvailableList(characterId)).content?.optJSONArray("survey_ids")?.let { ids -> ArrayList(List(ids.length()) { ids.getString(it) }) }
            JoypleResult.onSuccess(callback, surveyIds ?: arrayListOf())
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }

    fun getSurveyDetail(activity: Activity, surveyId: String, callback: (JoypleResult<SurveyDetail>) -> Unit) {
        JoypleUtils.runApi(activity, {
            // The response content is wrapped in a SurveyDetail, which is passed to the callback.
            val content = JoypleUtils.throwException(JoypleSurveyAPI.getSurveyDetail(surveyId)).content as JSONObject
            JoypleResult.onSuccess(callback, SurveyDetail(content))
        }, { errorCode, errorMessage ->
            JoypleResult.onError(callback, errorCode, errorMessage)
        })
    }
}
