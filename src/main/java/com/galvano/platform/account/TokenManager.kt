/*
 * Holds an access and refresh token pair in memory inside one lazily created instance. Nothing
 * here reads or writes shared preferences, so it is separate from the session's stored tokens.
 */
package com.galvano.platform.account

class TokenManager {
    var accessToken: String = ""
        set(value) {
            field = value
        }

    var refreshToken: String = ""
        set(value) {
            field = value
        }

    fun setTokens(accessToken: String, refreshToken: String) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
    }

    /**
     * Clears both tokens through setTokens, so any logic added there also applies to expiry.
     */
    fun expiresTokens() {
        setTokens("", "")
    }

    companion object {
        private val sInstance: TokenManager by lazy {
            TokenManager()
        }

        @JvmStatic
        fun getInstance(): TokenManager {
            return sInstance
        }
    }
}
