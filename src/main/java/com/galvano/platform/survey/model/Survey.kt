/*
 * Models a survey that is built from a JSON object and written back to one. The secondary
 * constructor reads each key with the opt accessors and hands the reward and each question to
 * their own fromJson. toJson writes the same snake_case keys. Serializable lets a whole instance
 * be passed as one object.
 */
package com.galvano.platform.survey.model

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

class Survey (
    var surveyID: String,
    var description: String,
    var reward: Reward?,
    var questions: List<Question>,
    var languageCode: String,
    var hasPersonalData: Boolean,
    var themeType: Theme,
    var orientationType: OrientationType,
    var questionDisplayType: DisplayType,
    var isShowWelcome: Boolean = false,
    var isShowPolicy: Boolean = false,
    var isTabletMode: Boolean = false,
): Serializable {

    companion object {
        private fun parseQuestions(jsonArray: JSONArray): List<Question> {
            val questionList = mutableListOf<Question>()
            jsonArray.let {
                val length: Int = it.length()
                // getJSONObject throws JSONException if an element is not an object, so one bad
                // entry fails the whole survey.
                for (i in 0 until length) {
                    val jsonObject = it.getJSONObject(i)
                    questionList.add(Question.fromJson(jsonObject))
                }
            }
            // Sorts by Question's natural order, so the list order does not depend on the order of
            // the input array.
            questionList.sort()
            return questionList
        }
    }

    enum class Theme {
        LIGHT,  // 라이트 모드
        DARK    // 다크 모드
    }

    enum class OrientationType {
        VERTICAL,
        HORIZONTAL
    }

    enum class DisplayType {
        ALL,
        SINGLE
    }

    /**
     * A missing reward becomes null and missing questions become an empty list. The enums come
     * from uppercased text, so "dark" maps to DARK. A missing or unknown enum string makes valueOf
     * throw IllegalArgumentException.
     */
    constructor(jsonData: JSONObject) : this(
        surveyID = jsonData.optString("survey_id"),
        description = jsonData.optString("description"),
        reward = jsonData.optJSONObject("reward")?.let { Reward.fromJson(it) },
        questions = jsonData.optJSONArray("questions")?.let { parseQuestions(it) } ?: emptyList(),
        languageCode = jsonData.optString("language_code"),
        hasPersonalData = jsonData.optBoolean("has_personal_data"),
        themeType = Theme.valueOf(jsonData.optString("theme_type").uppercase()),
        orientationType = OrientationType.valueOf(jsonData.optString("orientation_type").uppercase()),
        questionDisplayType = DisplayType.valueOf(jsonData.optString("question_display_type").uppercase()),
        isShowWelcome = jsonData.optBoolean("is_show_welcome"),
        isShowPolicy = jsonData.optBoolean("is_show_policy"),
        isTabletMode = jsonData.optBoolean("is_tablet_mode")
    )

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("survey_id", surveyID)
            put("description", description)
            // Putting null removes the key, so a survey without a reward writes no "reward" entry
            // and reads back as null.
            put("reward", reward?.toJson())
            put("questions", JSONArray(questions.map { it.toJson() }))
            put("language_code", languageCode)
            put("has_personal_data", hasPersonalData)
            put("theme_type", themeType)
            put("orientation_type", orientationType)
            put("question_display_type", questionDisplayType)
            put("is_show_welcome", isShowWelcome)
            put("is_show_policy", isShowPolicy)
            put("is_tablet_mode", isTabletMode)
        }
    }
}
