package com.galvano.platform.common.core

/**
 * The ways a user signs in. [loginType] is the code the backend knows the type by.
 */
enum class AuthType(val loginType: Int) {
    GUEST(1),
    EMAIL(2),
    JOIN(3),
    JOYPLE(4),
    FACEBOOK(5),
    GOOGLE(6),
    APPLE(7),
    LINE(8),
    X(9),
    DISCORD(10),
    VTC(11),
    GOOGLE_PLAY(41),
    AUTO_LOGIN(98),
    REFRESH_TOKEN(99);

    companion object {
        /**
         * Throws IllegalArgumentException for a code no type has.
         */
        @JvmStatic
        fun valueOf(loginType: Int): AuthType =
            entries.firstOrNull { it.loginType == loginType }
                ?: throw IllegalArgumentException("No AuthType with login type $loginType")
    }
}
