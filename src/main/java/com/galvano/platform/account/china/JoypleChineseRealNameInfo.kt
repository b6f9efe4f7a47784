/*
 * Reads a real-name JSON reply; only exists equal to 1 sets isExist, and a null reply gives false,
 * empty strings and null.
 */
package com.galvano.platform.account.china

import org.json.JSONObject

class JoypleChineseRealNameInfo(jsonInfo: JSONObject?) {
    val isExist: Boolean = jsonInfo?.optInt("exists") == 1
    val hashIDNumber: String = jsonInfo?.optString("value") ?: ""
    val rawData: String = jsonInfo?.toString() ?: ""
    val jsonRawData: JSONObject? = jsonInfo
}
