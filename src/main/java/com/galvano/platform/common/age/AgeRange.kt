/*
 * Holds one age-signal result, where -1 marks a missing bound, and converts it into a JSON object
 * for callers.
 */
package com.galvano.platform.common.age

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

data class AgeRange(
    val userState: UserState = UserState.UNKNOWN,
    val ageLower: Int = -1,
    val ageUpper: Int = -1,
    val mostRecentApprovalDate: Date? = null,
    val ageRangeId: String? = null,
) {

    /**
     * Builds the JSON under snake_case keys and swallows any JSONException, so after a failure the
     * returned object holds only the keys put before it.
     */
    fun getInfoJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("user_state", userState.name)
            jsonObject.put("age_lower", ageLower)
            jsonObject.put("age_upper", ageUpper)

            // The date is written in UTC with a literal trailing Z. A null date or id is written
            // as an empty string rather than left out.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            jsonObject.put(
                "most_recent_approval_date",
                mostRecentApprovalDate?.let { dateFormat.format(it) } ?: ""
            )

            jsonObject.put("age_range_id", ageRangeId ?: "")
        } catch (e: JSONException) {
        }
        return jsonObject
    }
}
