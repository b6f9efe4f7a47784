/*
 * Wraps the Google Sign-In client as an AuthClient for AuthType.GOOGLE. init must succeed first:
 * it builds _googleSignInClient from the configured authProviderId and keeps the activity, and
 * idpLogin, idpAutoLogin and authExpires all rely on those lateinit fields. Both login paths block
 * the caller on a MutexLock until a callback passes the account through handleGoogleSignInAccount.
 * That method fills the ID token, user id and photo URL, or throws a JoypleException that becomes
 * the failure result. getAccountInfo reports those values, setExtraData can supply a token from
 * outside, and authExpires signs out and clears the token on a worker thread.
 */
package com.galvano.platform.idp.google

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.idp.AuthClient
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.core.JoypleThreadManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.common.utils.ObjectUtils

import java.util.HashMap

class AuthClientGoogle : AuthClient() {

    private var _isInit = false
    private lateinit var _googleSignInClient : GoogleSignInClient
    private lateinit var _activity : Activity
    private var _hasExternalToken = false
    private var _googleAccessToken : String = ""
    private var _googleUserId : String = ""
    private var _googleImageUrl : String = ""

    /**
     * Returns at once after a previous call has succeeded. _isInit is set only at the end, so a
     * call that failed the library check or the client setup runs in full again next time.
     */
    override fun init(activity: Activity): JoypleResult<Void?> {
        if(_isInit) {
            return JoypleResult.GetSuccessResult()
        }

        _activity = activity
        _googleAccessToken = ""

        if(!ApplicationUtils.existsGoogleLib()) {
            return JoypleResult.GetFailResult(-516, "Not Find Google library...")
        }

        getGoogleSignInClient(activity).let {
            if(!it.isSuccess) {
                return JoypleResult.GetFailResult(it)
            }

            _googleSignInClient = it.content!!
        }

        _isInit = true

        return JoypleResult.GetSuccessResult()
    }

    @Suppress("UNCHECKED_CAST")
    override fun idpLogin(activity: Activity): JoypleResult<Void?> {
        val lock = MutexLock.CreateLock()
        // signInIntent opens the Google account picker. Its result Intent goes to
        // getSignedInAccountFromIntent, and the listener turns the outcome into the value that
        // lock.lock() waits for.
        JoypleProxyActivity.RunJoypleActivity(activity, _googleSignInClient.signInIntent, object: JoypleProxyActivity.ActivityListenerOnActivityResult() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                try {
                    handleGoogleSignInAccount(GoogleSignIn.getSignedInAccountFromIntent(data))

                    lock.unlockWithContent(JoypleResult.GetSuccessResult())
                } catch(e : JoypleException) {
                    lock.unlockWithContent(JoypleResult.GetFailResult(e.errorCode, e.errorMessage))
                }
            }
        })

        lock.lock()

        return lock.content as JoypleResult<Void?>
    }

    @Suppress("UNCHECKED_CAST")
    override fun idpAutoLogin(activity: Activity): JoypleResult<Void?> {
        val mutexLock = MutexLock.CreateLock()

        // silentSignIn tries to reuse an earlier sign-in without showing UI. The complete listener
        // handles both success and failure, each path ending in unlockWithContent.
        _googleSignInClient.silentSignIn().addOnCompleteListener{
            try {
                handleGoogleSignInAccount(it)
                mutexLock.unlockWithContent(JoypleResult.GetSuccessResult())
            } catch (e: JoypleException) {
                try {
                    mutexLock.unlockWithContent(JoypleResult.GetFailResult(e.errorCode, e.errorMessage))
                } catch(e2: JoypleException){
                    // A JoypleException thrown by the failure unlock itself is only logged.
                    JoypleLogger.d("AuthClientGoogle Google SilentSignIn Error : "+e2.errorCode+", "+ e2.errorMessage)
                }
            }
        }

        mutexLock.lock()

        return mutexLock.content as JoypleResult<Void?>
    }

    /**
     * The user id and image URL stay empty until a sign-in succeeds. Only an all-clean authExpires
     * empties them again, and only while the token it captured is still current.
     */
    override val idpUserId: String
        get() = _googleUserId

    override val idpImageUrl: String
        get() = _googleImageUrl

    override val authType: AuthType
        get() = AuthType.GOOGLE

    override fun setExtraData(bundle: Bundle?) {
        // A null bundle or a missing key both give an empty token, which sets _hasExternalToken to
        // false.
        val token = bundle?.getString("sns_access_token") ?: ""
        _googleAccessToken = token
        _hasExternalToken = !ObjectUtils.isEmpty(token)
    }

    override fun getAccountInfo(accountTaskType: AccountTaskType): MutableMap<String, Any> =
        HashMap<String, Any>().apply {
            // id comes from the last handled sign-in. The token comes from whichever ran later,
            // that sign-in or setExtraData. A fresh instance sends empty strings.
            put("login_type", authType.loginType)
            put("id", _googleUserId)
            put("sns_access_token", _googleAccessToken)
        }

    override fun authExpires(isAllClean: Boolean) {
        // The Task that signOut returns is not awaited here, so the token cleanup below runs
        // independently of it.
        _googleSignInClient.signOut()

        // clearToken is a blocking call that must not run on the main thread, so it runs on the
        // COMMON worker, on the token held now.
        val token = _googleAccessToken
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON) {
            try {
                GoogleAuthUtil.clearToken(_activity, token)
            } catch (e: Exception) {
                JoypleLogger.d("AuthClientGoogle clearToken Exception : " + e.message)
            }finally {
                // Clearing sits in finally, so it follows even a failed clearToken. It runs
                // asynchronously, so values read right after authExpires returns may still be the
                // old ones; a login since then has set new ones, which stay.
                if(isAllClean && _googleAccessToken == token) {
                    _googleAccessToken = ""
                    _googleUserId = ""
                    _googleImageUrl = ""
                }
            }
        }
    }

    override fun notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().mainContext, authType)
    }

    private fun getGoogleSignInClient(activity : Activity) : JoypleResult<GoogleSignInClient> {
        // authProviderId is passed to requestIdToken as the server client id. An absent provider
        // and an empty id both lead to the -533 failure.
        val authProviderId = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE)?.authProviderId ?: ""

        if(authProviderId.isEmpty()) {
            return JoypleResult.GetFailResult(-533, "Google authorization setting error.(or webClientId is null)")
        } else {
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(authProviderId)
                .requestEmail()
                .build().also {
                    return JoypleResult.GetSuccessResult(GoogleSignIn.getClient(activity, it))
                }
        }
    }

    @Throws(JoypleException::class)
    private fun handleGoogleSignInAccount(task: Task<GoogleSignInAccount>) {
        try {
            task.getResult(ApiException::class.java).also {
                // The ID token, not an OAuth access token, is what later goes out as
                // sns_access_token. Null fields become empty strings.
                _googleAccessToken = it.idToken?: ""
                _googleUserId = it.id?: ""
                _googleImageUrl = it.photoUrl?.toString() ?: ""
            }
        } catch (e: ApiException) {
            JoypleLogger.d("AuthClientGoogle Google SignInResult : " + "failed code = " + e.statusCode)

            var errorCode = -528
            var errorMessage = "Google Auth Error (" + e.statusCode + ")"

            // Only a cancelled sign-in maps to -501. Any other status keeps -528 with the status
            // in the message; for example, status 8 gives "Google Auth Error (8)".
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorCode = -501
                errorMessage = "User canceled log in."
            }

            throw JoypleException(errorCode, errorMessage)
        } catch (e: RuntimeException) {
            // A task that failed otherwise (RuntimeExecutionException) or was cancelled is a
            // Google auth error too, so the listener still unlocks its caller.
            throw JoypleException(-528, "Google Auth Error (" + e.message + ")")
        }

    }

    override val isAccountChangeable: Boolean get() {
        return true
    }

    override val isAccountLinkable: Boolean get() {
        return true
    }

    companion object {
        private const val TAG = "AuthClientGoogle"
    }
}
