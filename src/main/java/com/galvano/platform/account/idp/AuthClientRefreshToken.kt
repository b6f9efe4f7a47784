/*
 * Restores a session from stored access and refresh tokens and then revives the AuthClient of the
 * previous login type. idpLogin reads both tokens, fails with -514 if either is empty, and
 * otherwise initialises the device manager, rebuilds the session, starts
 * JoypleGooglePlayGameService auto-login and asks JoypleAuthService for the earlier client,
 * calling its idpAutoLogin. That client is kept in _preClient so that authExpires can pass expiry
 * on to it. The other members return empty values or do nothing, and the client is neither
 * changeable nor linkable.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.playgame.JoypleGooglePlayGameService

class AuthClientRefreshToken : AuthClient() {

    private var _preClient: AuthClient? = null

    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        val resultAccessToken =
            JoypleSharedPreferenceManager.getAccessToken(activity)
        val resultRefreshToken =
            JoypleSharedPreferenceManager.getRefreshToken(activity)
        if (!ObjectUtils.isEmpty(resultAccessToken) && !ObjectUtils.isEmpty(
                resultRefreshToken
            )
        ) {
            DeviceUtilsManager.GetInstance().initialize(activity)

            JoypleSession.Companion.getInstance().restoreSessionByTokenInfo(
                resultAccessToken,
                resultRefreshToken
            )
            // The login type is read after restoreSessionByTokenInfo, so it reflects the session
            // just rebuilt from the tokens.
            val preAuthType: AuthType? = JoypleSession.Companion.getInstance().getLoginType()
            JoypleLogger.d(TAG + " preAuthType : " + preAuthType)
            try {
                // The callback given to autoLogIn is empty, so its outcome plays no part in this
                // login.
                JoypleGooglePlayGameService.Companion.getInstance().autoLogIn(activity) { }
                _preClient = JoypleAuthService.Companion.getInstance()
                    .getOrCreateAuthClient(activity, preAuthType)
                // The result that idpAutoLogin returns is discarded, so a fail result from the
                // previous client still leads to the success returned below.
                _preClient?.idpAutoLogin(activity)
            } catch (e: JoypleException) {
                // a failed restore of the previous client does not fail the token login
            }
        } else {
            return JoypleResult.Companion.GetFailResult<Void?>(
                -514, "CLIENT_AUTO_LOGIN_FAIL"
            )
        }

        return JoypleResult.Companion.GetSuccessResult()
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult()
    }

    override val idpUserId: String get() {
        return ""
    }

    override val idpImageUrl: String get() {
        return ""
    }

    override val authType: AuthType get() {
        return AuthType.REFRESH_TOKEN
    }

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> {
        return LinkedHashMap()
    }

    override fun setExtraData(bundle: Bundle?) {
    }

    override fun notifySessionStatus() {
    }

    override fun authExpires(isAllClean: Boolean) {
        // If idpLogin never stored a previous client, expiry does nothing here.
        if (_preClient != null) _preClient!!.authExpires(isAllClean)
    }

    override val isAccountChangeable: Boolean
        get() = false

    override val isAccountLinkable: Boolean
        get() = false

    companion object {
        private const val TAG = "AuthClientRefreshToken2"
    }
}
