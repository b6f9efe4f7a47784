/*
 * Parses a policy-check response once, at construction, into a list of typed policy entries and
 * one flag that turns false when any required entry is not agreed.
 */
package com.galvano.platform.common.policy.model

import org.json.JSONArray
import org.json.JSONObject

class JoypleCheckUserPolicyResult(val rawData: JSONObject) {
    /**
     * Stays true when policyList is missing or empty.
     */
    var isAgreedRequirePolicy = true

    private val mJoypleUserPolicyInfoList: MutableList<JoypleUserPolicyInfo>

    init {
        val policyList = rawData.optJSONArray("policyList") ?: JSONArray()
        mJoypleUserPolicyInfoList = ArrayList()
        for (i in 0 until policyList.length()) {
            val policyJsonObject = policyList.optJSONObject(i)
            val policyInfo = JoypleUserPolicyInfo(policyJsonObject)
            if (policyInfo.isRequired() && !policyInfo.isAgreePolicy()) {
                isAgreedRequirePolicy = false
            }

            // NONE entries are left out of the list but still count toward the flag above.
            if (policyInfo.getType() != PolicyType.NONE) {
                mJoypleUserPolicyInfoList.add(policyInfo)
            }
        }
    }

    @JvmName("getJoypleUserPolicyInfoList")
    fun getJoypleUserPolicyInfoList(): List<JoypleUserPolicyInfo> {
        return mJoypleUserPolicyInfoList
    }
}
