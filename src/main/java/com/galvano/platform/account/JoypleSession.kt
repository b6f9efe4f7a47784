/*
 * Keeps one process-wide login session: an open or closed state plus access and refresh tokens,
 * mirrored into shared preferences. Restoring opens the session only when both tokens are present,
 * and otherwise expires it. Expiring also wipes the stored tokens and agreement flags.
 */
package com.galvano.platform.account

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import kotlin.LazyThreadSafetyMode

class JoypleSession {
    companion object {
        private const val TAG = "JoypleSession2"

        /**
         * Synchronized lazy creation yields a single instance even when the first calls race
         * across threads.
         */
        private val sInstance: JoypleSession by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            JoypleSession()
        }

        @JvmStatic
        fun getInstance(): JoypleSession {
            return sInstance
        }
    }

    enum class State {
        OPEN,
        CLOSED
    }

    private val LOCK = Any()

    var state: State = State.CLOSED
        private set

    var accessToken: String = ""
        private set

    var refreshToken: String = ""
        private set

    val isOpened: Boolean
        get() = state == State.OPEN

    /**
     * Reads both tokens from preferences and runs them through the same checks as caller-supplied
     * tokens.
     */
    fun restoreSessionByTokenInfo() {
        val context = JoypleGameInfoManager.GetInstance().mainContext
        restoreSessionByTokenInfo(
            accessToken = JoypleSharedPreferenceManager.getAccessToken(context),
            refreshToken = JoypleSharedPreferenceManager.getRefreshToken(context)
        )
    }

    fun restoreSessionByTokenInfo(accessToken: String?, refreshToken: String?) {
        // Null and empty both count as missing; for example, a stored access token with no refresh
        // token expires the whole session instead of opening it half-filled.
        if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
            JoypleLogger.e("$TAG Failed to restore session: accessToken empty=${accessToken.isNullOrEmpty()}, refreshToken empty=${refreshToken.isNullOrEmpty()}")
            expires()
            return
        }

        synchronized(LOCK) {
            this.accessToken = accessToken
            this.refreshToken = refreshToken
            this.state = State.OPEN
        }

        // Runs after the lock is released; tokens restored from preferences are written back
        // unchanged.
        JoypleSharedPreferenceManager.setTokens(accessToken, refreshToken)
    }

    fun expires() {
        synchronized(LOCK) {
            this.accessToken = ""
            this.refreshToken = ""
            this.state = State.CLOSED
        }

        JoypleSharedPreferenceManager.clearTokens()
        JoypleSharedPreferenceManager.setAgreementStatus(false)
        JoypleSharedPreferenceManager.setAgreementPushMarketing(false)
        JoypleLogger.i("$TAG Session has been expired!")
    }

    /**
     * Unlike expires, keeps the tokens in memory and in preferences; only isOpened turns false.
     */
    fun resetSessionStateOnly() {
        state = State.CLOSED
        JoypleLogger.i("$TAG Session has been expired! (Only Session State)")
    }

    fun getLoginType(): AuthType {
        val type = JoypleSharedPreferenceManager.getLoginType()
        return try {
            // An absent or empty type means GUEST, and so does a stored name matching no AuthType
            // constant, through the catch below.
            if (type.isNullOrEmpty()) AuthType.GUEST else AuthType.valueOf(type)
        } catch (e: IllegalArgumentException) {
            JoypleLogger.e("$TAG [getLoginType] Invalid AuthType received: $type")
            AuthType.GUEST
        }
    }
}
