package com.galvano.platform.common.policy.model

/**
 * A country a user can choose: its ISO code and its name in the SDK language.
 */
data class JoypleCountry(val code: String, val name: String)
