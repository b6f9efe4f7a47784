package com.galvano.platform.account

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.account.idp.AuthClientGuest
import com.galvano.platform.account.idp.AuthClientJoin
import com.galvano.platform.account.idp.AuthClientJoyple
import com.galvano.platform.account.idp.AuthClientRefreshToken
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException
import com.galvano.platform.idp.apple.AuthClientApple
import com.galvano.platform.idp.google.AuthClientGoogle
import com.galvano.platform.idp.google.play.AuthClientGooglePlay
import com.galvano.platform.user.JoypleUserServiceNew

import org.json.JSONObject

/**
 * Runs the account jobs of Joyple.Auth: one AuthClient per sign-in type, used on a worker thread
 * (the clients block); each callback gets its result on the main thread.
 */
class JoypleAuthService {
    private val clients = HashMap<AuthType, AuthClient>()

    /**
     * The client for the type, made and started on first use; AUTO_LOGIN is the REFRESH_TOKEN
     * client. Null for a type without a client here.
     */
    @Synchronized
    fun getOrCreateAuthClient(activity: Activity, authType: AuthType?): AuthClient? {
        val type = if (authType == AuthType.AUTO_LOGIN) AuthType.REFRESH_TOKEN else authType ?: return null
        clients[type]?.let { return it }
        val client = when (type) {
            AuthType.GUEST -> AuthClientGuest()
            AuthType.JOIN -> AuthClientJoin()
            AuthType.EMAIL, AuthType.JOYPLE -> AuthClientJoyple()
            AuthType.REFRESH_TOKEN -> AuthClientRefreshToken()
            AuthType.GOOGLE -> AuthClientGoogle()
            AuthType.GOOGLE_PLAY -> AuthClientGooglePlay()
            AuthType.APPLE -> AuthClientApple()
            else -> return null
        }
        client.init(activity).throwException()
        clients[type] = client
        return client
    }

    /**
     * Logs in: the client's authorization (maintenance, sign-in, terms, tokens, profile), then the
     * age gate; after it the address is kept for the email screens and the advertising id goes to
     * the server for the user.
     */
    fun login(activity: Activity?, authType: AuthType, extras: Bundle?, callback: IJoypleResultCallback<Void>?) =
        run(callback) {
            val client = client(activity!!, authType)
            client.setExtraData(extras)
            client.authorize(activity)
            client.checkAgeRestriction(activity)
            extras?.getString("email")?.let { JoypleSharedPreferenceManager.setLoginEmail(activity, it) }
            JoypleGameInfoManager.GetInstance().settingGoogleAdid(Profile.getLoginUserKey())
            null
        }

    fun link(activity: Activity?, authType: AuthType, extras: Bundle?, callback: IJoypleResultCallback<Void>?) =
        run(callback) {
            val client = client(activity!!, authType)
            client.setExtraData(extras)
            client.linkService(activity)
            null
        }

    fun unlink(activity: Activity?, authType: AuthType, callback: IJoypleResultCallback<Void>?) =
        run(callback) { client(activity!!, authType).unlinkService(); null }

    /** The other account the type's last sign-in (a failed link) belongs to. */
    fun verifyAccount(activity: Activity?, authType: AuthType, callback: IJoypleResultCallback<JSONObject>?) =
        run(callback) { client(activity!!, authType).requestVerityAccount() }

    fun mergeAccount(activity: Activity?, authType: AuthType, selectedUserKey: String, verifiedUserKey: String, callback: IJoypleResultCallback<Void>?) =
        run(callback) { client(activity!!, authType).requestMergeAccount(selectedUserKey, verifiedUserKey); null }

    /** Logs the session's account out, through the client of the type it logged in with. */
    fun logout(activity: Activity?, callback: IJoypleResultCallback<Void>?) =
        run(callback) { client(activity!!, JoypleSession.getInstance().getLoginType()).logout(activity); null }

    fun withdraw(activity: Activity?, callback: IJoypleResultCallback<Void>?) =
        run(callback) { client(activity!!, JoypleSession.getInstance().getLoginType()).withdraw(activity); null }

    /** Fetches the logged-in account's profile. */
    fun requestProfile(activity: Activity?, callback: IJoypleResultCallback<JoypleProfile>?) =
        run(callback) { JoypleUserServiceNew.getInstance().requestProfileSync(activity!!).throwException().content }

    fun manageEmailAccount(operation: EmailOperationType, email: String, callback: IJoypleResultCallback<Void>?) =
        run(callback) {
            when (operation) {
                EmailOperationType.EMAIL_DUPLICATE -> JoypleAccountAPINew.requestEmailDuplicate(email)
                EmailOperationType.EMAIL_FIND_PASSWD -> JoypleAccountAPINew.requestTemporaryPassword(email)
            }.throwException()
            null
        }

    /** The logged-in user's country, which is also kept as the user's country code. */
    fun requestUserCountryCode(activity: Activity, callback: IJoypleResultCallback<String>) =
        run(callback) {
            JoypleAccountAPINew.requestUserCountryCode().throwException().content
                ?.also { JoypleGameInfoManager.GetInstance().setUserCountryCode(it) }
        }

    private fun client(activity: Activity, authType: AuthType): AuthClient =
        getOrCreateAuthClient(activity, authType) ?: throw JoypleException(-699, "Not Supported API")

    private fun <T> run(callback: IJoypleResultCallback<T>?, action: () -> T?) {
        JoypleUtils.asyncRunApi({ JoypleResult.GetSuccessResult(action()) }) { result ->
            JoypleUtil.runUIThread { callback?.onResult(result) }
        }
    }

    companion object {
        private val sInstance = JoypleAuthService()

        @JvmStatic
        fun getInstance(): JoypleAuthService = sInstance
    }
}
