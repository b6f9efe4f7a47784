/*
 * A user key plus a country code; JvmOverloads lets Java omit the code.
 */
package com.galvano.platform.account.model

data class JoypleUser @JvmOverloads constructor(val userKey: String?, val countryCode: String? = null)
