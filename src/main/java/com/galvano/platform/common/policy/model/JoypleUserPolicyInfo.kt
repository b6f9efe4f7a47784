/*
 * Holds one user policy entry: its type, whether it is required and whether the user agreed. It is
 * built either from a type and agreement flag or from a JSON object. The JSON constructor keeps
 * the source text, which jsonData parses again on each read. updatePolicyJsonData builds a new
 * object from the current type and agreement only.
 */
package com.galvano.platform.common.policy.model

import com.galvano.platform.common.log.JoypleLogger
import java.io.Serializable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class JoypleUserPolicyInfo : Serializable, Comparable<JoyplePolicyInfo> {
    private var type = PolicyType.NONE
    private var isRequired = false
    private var isAgreePolicy = false
    private var rawData: String? = null

    constructor(type: PolicyType, agreePolicy: Boolean) {
        this.type = type
        isAgreePolicy = agreePolicy
        isRequired = false

        // Only PRIVACY, SERVICE and SERVICE_AD are marked required; every other type, NONE
        // included, stays not required.
        if (this.type === PolicyType.PRIVACY || this.type === PolicyType.SERVICE || this.type === PolicyType.SERVICE_AD) {
            isRequired = true
        }
    }

    constructor(jsonInfo: JSONObject) {
        type = PolicyType.NONE
        // The whole source object is kept as text so jsonData can later return fields this class
        // does not read.
        rawData = jsonInfo.toString()

        run {
            try {
                val typeStr = jsonInfo.optString("type")
                // A missing key gives an empty string and an unknown name makes valueOf throw;
                // either way the error is logged and type stays NONE.
                type = PolicyType.valueOf(typeStr)
            } catch (e: Exception) {
                JoypleLogger.e("Not Found Policy Enum Type : " + e.message)
            }
        }

        // Only "Y" in any letter case counts as true, so a missing or empty value, or "N", gives
        // false.
        isRequired = jsonInfo.optString("required").uppercase(Locale.getDefault()) == "Y"
        isAgreePolicy = jsonInfo.optString("agreed").uppercase(Locale.getDefault()) == "Y"
    }

    val jsonData: JSONObject
        get() {
            var json: JSONObject
            try {
                // Without stored text (the type-and-flag constructor), or if it does not parse, an
                // empty object is returned instead.
                json = JSONObject(rawData ?: "{}")
            } catch (e: JSONException) {
                json = JSONObject()
            }

            return json
        }

    val updatePolicyJsonData: JSONObject
        get() {
            val json = JSONObject()
            try {
                // Only type and the agreed flag are written as "Y" or "N"; required and the raw
                // fields are left out.
                json.put("type", type)
                json.put("agreed", if (isAgreePolicy()) "Y" else "N")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }

    fun getType(): PolicyType {
        return type
    }

    fun isRequired(): Boolean {
        return isRequired
    }

    fun isAgreePolicy(): Boolean {
        return isAgreePolicy
    }

    fun getRawData(): String? {
        return rawData
    }

    override fun toString(): String {
        val s = "mType=" + type + "\n" +
                "mRequired=" + isRequired + "\n" +
                "mAgreePolicy=" + isAgreePolicy + "\n" +
                "mRaw=" + rawData
        return "JoypleUserPolicyInfo\n{\n" + s + "}\n"
    }

    override fun compareTo(other: JoyplePolicyInfo): Int {
        return 0
    }
}
