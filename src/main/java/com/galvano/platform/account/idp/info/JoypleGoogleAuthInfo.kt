package com.galvano.platform.account.idp.info

import com.galvano.platform.common.core.AuthType

/**
 * The game's Google sign-in: the web client id that Google sign-in asks an ID token for and Play
 * Games a server auth code for.
 */
class JoypleGoogleAuthInfo(override val authProviderId: String) : IIdpAuthInfo {
    override val authType: AuthType = AuthType.GOOGLE
}
