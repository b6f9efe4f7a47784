package com.galvano.platform.account.model

data class JoypleUser(val userKey: String?, val countryCode: String? = null)
