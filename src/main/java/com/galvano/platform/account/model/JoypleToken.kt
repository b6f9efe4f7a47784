package com.galvano.platform.account.model

/**
 * The tokens the account server issues for a session.
 */
data class JoypleToken(val accessToken: String?, val refreshToken: String?)
