/*
 * Email-and-password AuthClient whose credentials come from setExtraData, using the bundle keys
 * email and pw with empty strings for missing values. Its login steps always succeed without doing
 * anything, so the real content is the request getAccountInfo builds: LINK yields login_type, uid
 * and sns_key, while other tasks repeat the email and password under several keys.
 * notifySessionStatus saves EMAIL as the login type. Unlike the guest and join clients, it reports
 * itself as both changeable and linkable.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager

class AuthClientJoyple : AuthClient() {

    private var _email = ""
    private var _password = ""
    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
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
        return AuthType.EMAIL
    }

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> {
        if (accountTaskType == AccountTaskType.LINK) {
            val requestData: MutableMap<String, Any> =
                HashMap()
            // authType.loginType is EMAIL here, so this LINK map has the same shape and values as
            // the join client's.
            requestData.put("login_type", authType.loginType)
            requestData.put("uid", _email)
            requestData.put("sns_key", _password)

            return requestData
        } else {
            val account: MutableMap<String, Any> =
                HashMap()
            // The same email is sent as both uid and email, and the password as both pw and
            // password, with device_collect_state fixed at 1.
            account.put("login_type", authType.loginType)
            account.put("uid", _email)
            account.put("pw", _password)
            account.put("device_collect_state", 1)
            account.put("email", _email)
            account.put("password", _password)
            return account
        }
    }

    override fun setExtraData(bundle: Bundle?) {
        _email = bundle?.getString("email") ?: ""
        _password = bundle?.getString("pw") ?: ""
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().getMainContext(), authType
        )
    }

    override fun authExpires(isAllClean: Boolean) {
    }

    override val isAccountChangeable: Boolean
        get() = true

    override val isAccountLinkable: Boolean
        get() = true
}
