package com.galvano.platform.survey.model

import java.io.Serializable

import org.json.JSONObject

/**
 * One choice of a radio or checkbox question; optionID -1 is the "other" choice the SDK adds.
 */
data class Option(
    val optionID: Int,
    val optionText: String,
    val sortOrderNumber: Int,
) : Serializable {
    companion object {
        fun fromJson(jsonData: JSONObject): Option = Option(
            jsonData.optInt("option_id"),
            jsonData.optString("option_text"),
            jsonData.optInt("sort_order_number")
        )
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("option_id", optionID)
            put("option_text", optionText)
            put("sort_order_number", sortOrderNumber)
        }
    }
}
