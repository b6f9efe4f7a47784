package com.galvano.platform.survey.model

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

data class SurveyDetail (
    val description: String,
    val endDate: String,
    var reward: Reward?,
) : Serializable {
    /**
     * Holds the exact object this instance was parsed from. It stays null for instances built from
     * fields, is left out of equals, hashCode and toJson, and is not serialized (JSONObject is not
     * Serializable), so a deserialized copy has none.
     */
    @Transient
    var rawData: JSONObject? = null
        private set

    /**
     * Key casing is mixed ("Description", "EndDate", "reward"). toJson writes the same keys so a
     * round trip matches.
     */
    constructor(jsonData: JSONObject) : this(
        description = jsonData.optString("Description"),
        endDate = jsonData.optString("EndDate"),
        reward = jsonData.optJSONObject("reward")?.let { Reward.fromJson(it) }
    ) {
        rawData = jsonData
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("Description", description)
            put("EndDate", endDate)
            put("reward", reward?.toJson())
        }
    }

    override fun toString(): String {
        val builder: StringBuilder = StringBuilder("SurveyDetail\n")
        builder.append("{\n")
        builder.append("description=").append(description).append("\n")
        builder.append("endDate=").append(endDate).append("\n")
        builder.append(reward).append("}\n")
        return builder.toString()
    }

    /**
     * Only the constructor fields are compared, so two details parsed from different raw JSON can
     * be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyDetail) return false
        if (description != other.description) return false
        if (endDate != other.endDate) return false
        if (reward != other.reward) return false
        return true
    }

    override fun hashCode(): Int {
        var result = description.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + (reward?.hashCode() ?: 0)
        return result
    }
}
