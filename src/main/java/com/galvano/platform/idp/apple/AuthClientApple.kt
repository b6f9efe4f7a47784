/*
 * Signs a user in with AuthType.APPLE by running AppleWebViewActivity against the account server's
 * /v2/thirdparty/auth page, then keeps the key and token it returns. idpLogin launches that
 * activity through JoypleProxyActivity and blocks on a MutexLock until the activity-result
 * listener stores a JoypleResult in it. On success the listener has already split the token into
 * _appleSnsKey and _appleAccessToken, which getAccountInfo reports. authExpires empties those
 * fields only when isAllClean is true. init and idpAutoLogin do no work and report success.
 */
package com.galvano.platform.idp.apple

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.MutexLock

import java.util.HashMap

import org.json.JSONObject

class AuthClientApple : AuthClient() {

    private var _appleAccessToken = ""
    private var _appleSnsKey = ""
    private var _appleId = ""

    override fun init(activity: Activity) = JoypleResult.GetSuccessResult()

    @Suppress("UNCHECKED_CAST")
    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        val url = JoypleServer.getInstance().accountServerUrl + APPLE_LOGIN_URI
        val urlBundle = Bundle()
        urlBundle.putString(JOYPLE_WEBVIEW_URL, url)
        urlBundle.putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true)
        val intent = Intent(activity, AppleWebViewActivity::class.java)
        intent.putExtras(urlBundle)
        // The listener runs when the proxied activity returns. lock.lock() waits for it, and the
        // cast reads back the JoypleResult that the listener passed to unlockWithContent.
        return MutexLock.CreateLock().let { lock ->
            JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    val token = data?.getStringExtra("Token")
                    // A missing or empty token, or any result code other than the APPLE login
                    // type, is reported as a -501 cancel. The second case includes the web view
                    // closing without calling setResult.
                    if (resultCode != AuthType.APPLE.loginType || token.isNullOrEmpty()) {
                        lock.unlockWithContent(JoypleResult.GetFailResult(-501, "User canceled log in."))
                        return
                    }

                    // The web view returns the token as "<sns key>:<access token>"
                    val tokens = token.split(":")
                    // AppleWebViewActivity only sets a result for a token of two non-empty parts,
                    // so "k1:t1" stores sns key k1 and access token t1. A token of any other shape
                    // leaves both fields as they were and still returns success.
                    if (tokens.size == 2) {
                        _appleSnsKey = tokens[0]
                        _appleAccessToken = tokens[1]
                    }
                    lock.unlockWithContent(JoypleResult.GetSuccessResult())
                }
            })
            lock.lock()
            lock.content as JoypleResult<Void?>
        }
    }

    override fun idpAutoLogin(activity: Activity) = JoypleResult.GetSuccessResult()

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> {
        return HashMap<String, Any>().apply {
            put("login_type", authType.loginType)
            put("id", _appleId)
            put("sns_access_token", _appleAccessToken)
            put("sns_key", _appleSnsKey)
            // extra_data is sent as a JSON string, {"service_type":"web"}, not as a nested map.
            put(
                "extra_data", JSONObject().apply {
                    put("service_type", "web")
                }.toString()
            )
        }
    }

    override fun authExpires(isAllClean: Boolean) {
        if(isAllClean) {
            _appleId = ""
            _appleSnsKey = ""
            _appleAccessToken = ""
        }
    }

    override val idpUserId: String
        get() = ""

    override val idpImageUrl: String
        get() =  ""

    override val authType: AuthType
        get() = AuthType.APPLE

    override fun setExtraData(data: Bundle?) {

    }

    override val isAccountChangeable: Boolean get() {
        return true
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    companion object {
        private const val JOYPLE_WEBVIEW_URL = "joyple_webview_url"
        private const val JOYPLE_WEBVIEW_APPLE_LOGIN = "joyple_webview_apple_login"

        private const val APPLE_LOGIN_URI = "/v2/thirdparty/auth"

    }
}
