/*
 * Holds a policy bundle read from JSON: the terms and privacy links, the supported country codes
 * and the individual policies, with the source JSON kept as text. The JSON constructor fills each
 * field in turn. Fields whose keys are absent keep their empty defaults.
 */
package com.galvano.platform.common.policy.model

import java.io.Serializable
import org.json.JSONObject

data class JoyplePolicy(
    var serviceLink: String = "",
    var privacyLink: String = "",
    var countryList: List<String> = emptyList(),
    var policyInfo: List<JoyplePolicyInfo> = emptyList(),
    var rawData: String = "",
) : Serializable {
    constructor(jsonInfo: JSONObject) : this() {
        rawData = jsonInfo.toString()
        val linkJson = jsonInfo.optJSONObject("link")
        if (linkJson != null) {
            serviceLink = linkJson.optString("terms_of_service")
            privacyLink = linkJson.optString("privacy_policy")
        }
        val countryJsonArray = jsonInfo.optJSONArray("supported_countries")

        // Empty country strings are filtered out, so an array of "KR" and "" yields just "KR".
        this.countryList = if (countryJsonArray != null && countryJsonArray.length() > 0) {
            List(countryJsonArray.length()) { index ->
                countryJsonArray.optString(index)
            }.filter { it.isNotEmpty() }
        } else {
            emptyList()
        }

        with(mutableListOf<JoyplePolicyInfo>()) {
            val policies = jsonInfo.optJSONArray("info")
            if (policies != null) {
                for (i in 0 until policies.length()) {
                    val policyJson = policies.optJSONObject(i)
                    val policyInfo = JoyplePolicyInfo(policyJson)
                    if (policyInfo.type != PolicyType.NONE) {
                        add(policyInfo)
                    }
                }
                // policyInfo is replaced only when an info array exists, so a missing array leaves
                // the empty default. Entries of unknown type are skipped.
                policyInfo = this
            }
        }
    }
}
