/*
 * Holds email and password credentials for account creation, filled by setExtraData from the
 * bundle keys email and pw, with missing values becoming empty strings. getAccountInfo shapes
 * those credentials in two ways: a LINK task gets an EMAIL login_type with uid and sns_key, and
 * any other task gets email, pw and device_collect_state set to 1. setExtraData must run before
 * getAccountInfo, or the maps carry empty credentials. Login methods always succeed without doing
 * any work, and the client is neither changeable nor linkable.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager

class AuthClientJoin : AuthClient() {
    private var _email = ""
    private var _password = ""

    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult<Void?>()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult<Void?>()
    }

    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult<Void?>()
    }

    override val idpUserId: String get() {
        return ""
    }

    override val idpImageUrl: String get() {
        return ""
    }

    override val authType: AuthType get() {
        return AuthType.JOIN
    }

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> {
        if (accountTaskType == AccountTaskType.LINK) {
            val requestData: MutableMap<String, Any> =
                HashMap<String, Any>()
            // Link requests are tagged EMAIL, not JOIN, matching the login type that
            // notifySessionStatus saves.
            requestData.put("login_type", AuthType.EMAIL.loginType)
            requestData.put("uid", _email)
            requestData.put("sns_key", _password)

            return requestData
        } else {
            val account: MutableMap<String, Any> =
                HashMap<String, Any>()
            // This map has no login_type entry, unlike the LINK map above.
            account.put("email", _email)
            account.put("pw", _password)
            account.put("device_collect_state", 1)

            return account
        }
    }

    override fun setExtraData(bundle: Bundle?) {
        _email = bundle?.getString("email") ?: ""
        _password = bundle?.getString("pw") ?: ""
    }

    /**
     * Stores EMAIL rather than authType (JOIN) as the saved login type.
     */
    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().getMainContext(),
            AuthType.EMAIL
        )
    }

    override fun authExpires(isAllClean: Boolean) {
    }

    override val isAccountChangeable: Boolean
        get() = false

    override val isAccountLinkable: Boolean
        get() = false
}
