/*
 * Provides the guest variant of AuthClient, where login needs no identity provider and the account
 * is identified only by its login type. idpLogin is the only method that can fail: it refuses
 * Google PC and devices without a device id, while init and idpAutoLogin always succeed.
 * getAccountInfo returns the same single-entry map whatever the task type, and notifySessionStatus
 * saves GUEST as the stored login type. Guest accounts report themselves as neither changeable nor
 * linkable.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.playgame.JoypleGooglePlayGameService

class AuthClientGuest : AuthClient() {
    override fun init(activity: Activity): JoypleResult<Void?> {
        return JoypleResult.Companion.GetSuccessResult<Void?>()
    }

    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        // Google PC is checked before the device id, so it returns -539 even when a device id
        // exists.
        if (JoypleGooglePlayGameService.Companion.getInstance().isGooglePC(activity)) {
            return JoypleResult.Companion.GetFailResult<Void?>(
                -539,
                "There is no guest login on Google PC!"
            )
        }
        // TextUtils.isEmpty is true for both null and an empty string, so either case gives -511.
        if (TextUtils.isEmpty(
                DeviceUtilsManager.GetInstance().getJoypleDeviceId()
            )
        ) {
            return JoypleResult.Companion.GetFailResult<Void?>(
                -511,
                "Unable to get device unique id. (Guest login requires device unique id."
            )
        }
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
        return AuthType.GUEST
    }

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> {
        val account: MutableMap<String, Any> =
            HashMap<String, Any>()
        account.put("login_type", authType.loginType)

        return account
    }

    override fun setExtraData(bundle: Bundle?) {
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(
            JoypleGameInfoManager.GetInstance().getMainContext(), authType
        )
    }

    override fun authExpires(isAllClean: Boolean) {
    }

    override val isAccountChangeable: Boolean
        get() = false

    override val isAccountLinkable: Boolean
        get() = false
}
