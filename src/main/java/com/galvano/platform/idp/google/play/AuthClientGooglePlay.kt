/*
 * Adapts Google Play Games sign-in to the AuthClient contract by passing calls to the shared
 * GooglePlayGameService instance. init must succeed first, because it creates the service's
 * sign-in client. idpLogin then signs in and stores a server auth code, and getAccountInfo later
 * returns that code as the login token. The stored code is the only state carried between calls,
 * and account change and linking are reported as unsupported.
 */
package com.galvano.platform.idp.google.play

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.JoypleUtils

class AuthClientGooglePlay : AuthClient() {
    /**
     * Guards init so that repeated calls return success without touching the service again.
     */
    private var _isInit = false
    /**
     * Server auth code from the last successful idpLogin. It is empty until then and is cleared
     * only by the first successful pass through init.
     */
    private var _googleServerAuthCode = ""
    override fun init(activity: Activity): JoypleResult<Void> {
        // init은 한번만 실행되어야함
        if (_isInit) {
            return JoypleResult.GetSuccessResult()
        }
        _googleServerAuthCode = ""
        val initResult = GooglePlayGameService.instance.init(activity)
        // On failure _isInit stays false, so a later init call retries the service initialization.
        if (!initResult.isSuccess) {
            return JoypleResult.GetFailResult(initResult)
        }
        _isInit = true
        return JoypleResult.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void> {
        try {
            // The catch below turns a JoypleException raised by either step into a failure result
            // with that error code and message. The server auth code is requested only after
            // sign-in returned success.
            JoypleUtils.throwException(GooglePlayGameService.instance.logIn(activity))
            // A null code is stored as an empty string, so getAccountInfo never puts null under
            // auth_token.
            _googleServerAuthCode = JoypleUtils.throwException(GooglePlayGameService.instance.requestServerAuthCode()).content ?: ""
        } catch (e: JoypleException) {
            return JoypleResult.GetFailResult(e.errorCode, e.errorMessage)
        }
        return JoypleResult.GetSuccessResult()
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void> {
        // This only checks the existing authentication and fetches no server auth code, so
        // _googleServerAuthCode keeps whatever it already held.
        return GooglePlayGameService.instance.autoLogIn(activity)
    }

    override val idpUserId: String = ""
    override val idpImageUrl: String = ""
    override val authType: AuthType get() {
        return AuthType.GOOGLE_PLAY
    }

    override fun authExpires(isAllClean: Boolean) {}
    override val isAccountChangeable: Boolean get() {
        return false
    }

    override val isAccountLinkable: Boolean get() {
        return false
    }

    override fun setExtraData(bundle: Bundle?) {}
    /**
     * Builds the same map for every accountTaskType. auth_token is empty unless idpLogin has
     * succeeded.
     */
    override fun getAccountInfo(accountTaskType: AuthClient.AccountTaskType): Map<String, Any?> {
        val loginParam: MutableMap<String, Any?> = HashMap()
        loginParam["login_type"] = authType.loginType
        loginParam["auth_token"] = _googleServerAuthCode
        return loginParam
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, AuthType.GOOGLE)
    }
}
