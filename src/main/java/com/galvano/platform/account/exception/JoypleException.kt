/*
 * Carries an error code, a message and optional JSON data alongside an optional cause; each
 * secondary constructor fills an omitted cause or data with null.
 */
package com.galvano.platform.account.exception

import org.json.JSONObject

class JoypleException(
    t: Throwable?,
    val errorCode: Int,
    val errorMessage: String,
    val errorData: JSONObject?
) : Exception(t) {

    constructor(errorCode: Int, errorMessage: String) : this(null, errorCode, errorMessage, null)

    constructor(errorCode: Int, errorMessage: String, errorData: JSONObject?) : this(
        null,
        errorCode,
        errorMessage,
        errorData
    )

    constructor(t: Throwable?, errorCode: Int, errorMessage: String) : this(t, errorCode, errorMessage, null)
}
