package com.galvano.platform.account.model

/**
 * A sign-in provider linked to the account; serviceType is the provider's lower-case name.
 */
data class JoypleService(
    val serviceCode: Int,
    val serviceType: String,
    val thirdUserId: String,
    val serviceId: String?,
    val isConnected: Int
)
