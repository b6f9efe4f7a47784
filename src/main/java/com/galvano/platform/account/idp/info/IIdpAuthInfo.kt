package com.galvano.platform.account.idp.info

import com.galvano.platform.common.core.AuthType

/**
 * A sign-in provider the game registers, with the client id the provider knows the game by.
 */
interface IIdpAuthInfo {
    val authType: AuthType
    val authProviderId: String
}
