/*
 * Models one policy entry: its display order, type, required and agreed flags, link and text. The
 * JSON constructor reads server fields and falls back to NONE for unknown types. getHtmlComment
 * renders the text for display, getJsonData writes the full entry back out,
 * getUpdatePolicyJsonData writes only the type and agreement, and compareTo sorts entries by
 * order.
 */
package com.galvano.platform.common.policy.model

import android.app.Activity
import android.text.Html
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.log.JoypleLogger
import java.io.Serializable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

data class JoyplePolicyInfo(
    var order: Int = 0,
    var type: PolicyType = PolicyType.NONE,
    var required: Boolean = false,
    var url: String = "",
    var comment: String = "",
    var company: String = "",
    var rawData: String = "",
    var isAgreePolicy: Boolean = false
) : Serializable, Comparable<JoyplePolicyInfo> {
    constructor(jsonInfo: JSONObject) : this() {
        rawData = jsonInfo.toString()
        order = jsonInfo.optInt("ordering")
        // valueOf throws on a missing or unmatched name, and both cases map to NONE, which the
        // list builders in this package filter out.
        type = try {
            PolicyType.valueOf(jsonInfo.optString("type"))
        } catch (e: Exception) {
            JoypleLogger.e("Not Found Policy Enum Type : " + e.message)
            PolicyType.NONE
        }
        // The check ignores case, so "y" and "Y" both mark the policy required; anything else,
        // including a missing key, gives false.
        required = jsonInfo.optString("required").uppercase(Locale.ROOT) == "Y"
        url = jsonInfo.optString("url")
        comment = jsonInfo.optString("comment")
        company = jsonInfo.optString("company")
        // Agreement is accepted either as the string "Y" or as a JSON boolean true.
        isAgreePolicy = jsonInfo.optString("agreed") == "Y" || jsonInfo.optBoolean("agreed")
    }

    fun getHtmlComment(activity: Activity): CharSequence {
        if (required) {
            // A leading "(...)" marker is drawn in the theme's required-policy color
            val startIndex = comment.indexOf("(")
            val endIndex = comment.indexOf(")")
            // Only a comment that starts with '(' and has its first ')' at index 2 or later is
            // styled. For example, "(Required) Terms" splits into "(Required)" and " Terms"; any
            // other comment is returned as plain text.
            if (startIndex == 0 && endIndex >= 2) {
                val requiredText = comment.substring(startIndex, endIndex + 1)
                val contents = comment.substring(endIndex + 1).replace("\n", "<br>")
                // Without auth info, the dark theme's colors are used.
                val currentColors = if (JoypleGameInfoManager.GetInstance()
                        .joypleAuthInfo == null
                ) JoypleThemeType.getThemeColors(
                    JoypleThemeType.DARK,
                    activity
                ) else JoypleThemeType.getThemeColors(
                    JoypleGameInfoManager.GetInstance().joypleAuthInfo.theme,
                    activity
                )

                val htmlText = StringBuilder()
                    .append("<font color=\"#")
                    .append(String.format("%06X", 0xFFFFFF and currentColors.policyRequiredTextColor))
                    .append("\">")
                    .append(requiredText)
                    .append("</font>")
                    .append(contents)

                return Html.fromHtml(htmlText.toString())
            }
        }
        return comment
    }

    fun getJsonData(): JSONObject {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("ordering", order)
            jsonObject.put("type", type.toString())
            jsonObject.put("required", if (required) "Y" else "N")
            jsonObject.put("url", url)
            jsonObject.put("comment", comment)
            jsonObject.put("company", company)
            jsonObject.put("agreed", if (isAgreePolicy) "Y" else "N")

            return jsonObject
        } catch (e: JSONException) {
            return JSONObject()
        }
    }

    /**
     * Only the type and the Y/N agreement are sent, for reporting a changed consent.
     */
    fun getUpdatePolicyJsonData(): JSONObject {
        val policyInfoObj = JSONObject()
        try {
            policyInfoObj.put("type", this.type)
            policyInfoObj.put("agreed", if (isAgreePolicy) "Y" else "N")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return policyInfoObj
    }

    /**
     * Entries sort in ascending ordering; equal orders compare as 0.
     */
    override fun compareTo(other: JoyplePolicyInfo): Int {
        return if (this.order < other.order) {
            -1
        } else if (this.order > other.order) {
            1
        } else {
            0
        }
    }

    override fun toString(): String {
        return """
            JoyplePolicyInfo{
                order=$order,
                type=$type,
                required=$required,
                url=$url,
                comment=$comment,
                raw=$rawData
            }
        """.trimIndent()
    }
}
