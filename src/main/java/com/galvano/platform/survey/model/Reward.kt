/*
 * Holds the four optional strings of a reward and converts them to and from JSON under snake_case
 * keys.
 */
package com.galvano.platform.survey.model

import java.io.Serializable

import org.json.JSONObject

/**
 * What a player gets for taking a survey. Every field may be absent.
 */
data class Reward(
    val name: String?,
    val description: String?,
    val usageInstructions: String?,
    val imageURL: String?,
) : Serializable {
    companion object {
        /**
         * Absent keys become null through the null fallback of optString.
         */
        fun fromJson(jsonData: JSONObject): Reward = Reward(
            jsonData.optString("name", null),
            jsonData.optString("description", null),
            jsonData.optString("usage_instructions", null),
            jsonData.optString("image_url", null)
        )
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            // A null field removes its key, so fromJson reads it back as null.
            put("name", name)
            put("description", description)
            put("usage_instructions", usageInstructions)
            put("image_url", imageURL)
        }
    }
}
