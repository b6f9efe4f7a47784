/*
 * Login screens identified by integer codes, with a companion lookup from a code back to its
 * screen.
 */
package com.galvano.platform.account

enum class JoypleUIType( val loginUIType: Int) {
    AUTO_LOGIN(0),
    LOGIN_UI(1),
    SWITCH_ACCOUNT_UI(2),
    ACCOUNT_SETTING_UI(3),
    GUEST_ACCOUNT_LINK_UI(4),
    FACEBOOK_RESTRICTION_LINK_UI(5);

    companion object {
        @JvmStatic
        fun valueOf(loginViewType: Int): JoypleUIType {
            // Codes outside 0 to 5, such as -1 or 6, map to LOGIN_UI instead of throwing.
            return when (loginViewType) {
                0 -> AUTO_LOGIN
                1 -> LOGIN_UI
                2 -> SWITCH_ACCOUNT_UI
                3 -> ACCOUNT_SETTING_UI
                4 -> GUEST_ACCOUNT_LINK_UI
                5 -> FACEBOOK_RESTRICTION_LINK_UI
                else -> LOGIN_UI
            }
        }
    }
}
