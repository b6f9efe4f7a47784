package com.galvano.platform.account.model

/**
 * The logged-in account as the backend describes it.
 */
data class JoypleProfile(
    val userInfo: JoypleUser?,
    val services: List<JoypleService>?,
    val devices: List<JoypleDevice>?,
    val games: List<JoypleGame>?
)
