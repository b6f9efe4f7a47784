/*
 * Reads, holds and writes one survey question together with its answer. fromJson builds a Question
 * from a JSON object, filling absent fields with org.json defaults. toJson writes every field back
 * under the same keys, so a Question survives a toJson and fromJson round trip.
 */
package com.galvano.platform.survey.model

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

/**
 * One question of a survey, with the player's answer: the chosen option ids and the typed text.
 * Questions sort by sortOrderNumber. toJson keeps the answer, so a saved survey resumes with it.
 */
class Question(
    val questionID: String,
    var question: String,
    val questionType: QuestionType,
    val isUserInput: Boolean,
    val options: MutableList<Option>,
    val sortOrderNumber: Int,
    val isRequired: Boolean,
    val maxChoiceCount: Int,
    val userInputPlaceHolder: String?,
    val optionIds: MutableList<Int> = mutableListOf(),
    var optionText: String = "",
    var spanningText: Boolean = false,
) : Serializable, Comparable<Question> {

    enum class QuestionType {
        RADIO_BUTTON,
        CHECKBOX,
        TEXT_SHORT,
        TEXT_LONG
    }

    companion object {
        /** An unknown question_type throws IllegalArgumentException, like the survey's own types. */
        fun fromJson(jsonData: JSONObject): Question {
            // Absent options or option_ids arrays become empty lists rather than null.
            val options = jsonData.optJSONArray("options") ?: JSONArray()
            val optionIds = jsonData.optJSONArray("option_ids") ?: JSONArray()
            // Absent numbers read as 0, booleans as false and strings as an empty string; only
            // user_input_placeholder falls back to null.
            return Question(
                questionID = jsonData.optString("question_id"),
                question = jsonData.optString("question"),
                questionType = QuestionType.valueOf(jsonData.optString("question_type").uppercase()),
                isUserInput = jsonData.optBoolean("is_user_input"),
                options = MutableList(options.length()) { Option.fromJson(options.getJSONObject(it)) },
                sortOrderNumber = jsonData.optInt("sort_order_number"),
                isRequired = jsonData.optBoolean("is_required"),
                maxChoiceCount = jsonData.optInt("max_choice_count"),
                userInputPlaceHolder = jsonData.optString("user_input_placeholder", null),
                optionIds = MutableList(optionIds.length()) { optionIds.getInt(it) },
                optionText = jsonData.optString("option_text"),
                spanningText = jsonData.optBoolean("spanning_text")
            )
        }
    }

    /**
     * Questions with equal sortOrderNumber compare as 0, so a stable sort such as List.sort keeps
     * them in their existing order.
     */
    override fun compareTo(other: Question): Int = sortOrderNumber.compareTo(other.sortOrderNumber)

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("question_id", questionID)
            put("question", question)
            // The enum is written by its name, such as RADIO_BUTTON, which the uppercase() call in
            // fromJson reads back unchanged.
            put("question_type", questionType)
            put("is_user_input", isUserInput)
            put("options", JSONArray(options.map { it.toJson() }))
            put("sort_order_number", sortOrderNumber)
            put("is_required", isRequired)
            put("max_choice_count", maxChoiceCount)
            // A null placeholder removes the key, so fromJson reads it back as null.
            put("user_input_placeholder", userInputPlaceHolder)
            put("option_ids", JSONArray(optionIds))
            put("option_text", optionText)
            put("spanning_text", spanningText)
        }
    }
}
