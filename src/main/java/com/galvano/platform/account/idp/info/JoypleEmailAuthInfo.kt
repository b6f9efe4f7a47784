package com.galvano.platform.account.idp.info

import com.galvano.platform.common.core.AuthType

/**
 * The SDK's own email accounts, always registered.
 */
class JoypleEmailAuthInfo : IIdpAuthInfo {
    override val authType: AuthType = AuthType.EMAIL
    override val authProviderId: String = "joyple"
}
