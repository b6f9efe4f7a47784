/*
 * Maps one AuthType to everything a sign-in or link button needs: brand name, localized labels,
 * colours, icon and border. Each value is recomputed from authType on every read; nothing is
 * cached. Localized labels come from the LanguageDataAdapter singleton, with the second argument
 * as the fallback text. JOYPLE and EMAIL always get identical results. A type not named in a when
 * falls through to its else branch: empty text, White text, the default background colour or the
 * Google icon.
 */
package com.galvano.platform.account.ui.compose.model

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galvano.platform.R
import com.galvano.platform.account.JoypleDisplayType
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter

// 디자인 정의용 데이터 클래스
data class AuthData(
    val authType: AuthType,
    val displayType: JoypleDisplayType = JoypleDisplayType.ICON // 브랜드 정책에 의해 조정이 필요한 인증(VTC, Line)
) {
    /**
     * Fixed brand names that are never localized. LinkAuthData copies this value once, when it is
     * constructed.
     */
    val brandText: String
        get() = when (authType) {
            AuthType.GOOGLE -> "Google"
            AuthType.APPLE -> "Apple"
            AuthType.FACEBOOK -> "Facebook"
            AuthType.X -> "X"
            AuthType.VTC -> "VTC"
            AuthType.LINE -> "LINE"
            AuthType.DISCORD -> "Discord"
            AuthType.JOYPLE, AuthType.EMAIL -> "Email"
            AuthType.GUEST -> "Guest"
            else -> ""
        }

    val loginText: String
        get() {
            return when (authType) {
                // FACEBOOK reads a termination-notice key instead of a sign-in key, so its button
                // shows a notice rather than a sign-in prompt.
                AuthType.FACEBOOK -> LanguageDataAdapter.GetInstance().getString("facebook_sign_in_termination_notice", "페이스북 지원 종료")
                AuthType.GOOGLE -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_google", "Sign in with Google")
                AuthType.APPLE -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_apple", "Sign in with Apple")
                AuthType.VTC -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_vtc", "Sign in with GoPlayID")
                AuthType.JOYPLE, AuthType.EMAIL -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_email", "Sign in with Email")
                AuthType.X -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_x", "Sign in with X")
                AuthType.LINE -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_line", "Sign in with Line")
                AuthType.DISCORD -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_discord", "Sign in with Discord")
                AuthType.GUEST -> LanguageDataAdapter.GetInstance().getString("ui_profile_sign_in_guest", "Sign in with GUEST")
                else -> ""
            }
        }

    /**
     * GUEST has no branch here and gets "", so an unlinked guest entry in LinkAuthData shows empty
     * text.
     */
    val linkText: String
        get() {
            return when (authType) {
                AuthType.FACEBOOK -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_facebook", "Facebook 연결")
                AuthType.GOOGLE -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_google", "Google 연결")
                AuthType.APPLE -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_apple", "Apple 연결")
                AuthType.VTC -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_vtc", "VTC 연결")
                AuthType.JOYPLE, AuthType.EMAIL -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_email", "Email 연결")
                AuthType.X -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_x", "X 연결")
                AuthType.LINE -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_line", "Line 연결")
                AuthType.DISCORD -> LanguageDataAdapter.GetInstance().getString("ui_profile_link_discord", "Discord 연결")
                else -> ""
            }
        }

    /**
     * Only GOOGLE and APPLE override the text colour; every other type, known or not, gets White.
     */
    val textColor: Color
        get() {
            return when (authType) {
                AuthType.GOOGLE -> Color(0xFF1F1F1F)
                AuthType.APPLE -> Color.Black
                else -> Color.White
            }
        }

    /**
     * Each named type has its own background colour; the else value is reached only by types
     * outside this list.
     */
    val bgColor: Color
        get() {
            return when (authType) {
                AuthType.FACEBOOK -> Color(0xFF3B579D)
                AuthType.GOOGLE -> Color(0xFFF2F2F2)
                AuthType.APPLE -> Color(0xFFFFFFFF)
                AuthType.X -> Color(0xFF000000)
                AuthType.VTC -> Color(0xFF01AEF0)
                AuthType.LINE -> Color(0xFF06C755)
                AuthType.DISCORD -> Color(0xFF5865F2)
                AuthType.GUEST -> Color(0xFF9C9C9C)
                AuthType.JOYPLE, AuthType.EMAIL -> Color(0xFF2756CD)
                else -> Color(0xFF4385F4)
            }
        }

    /**
     * Takes displayType as a parameter so callers can request a layout other than this instance's
     * own. Only VTC and LINE depend on it: BAR picks the wide asset and any other value picks the
     * icon asset. Unmatched types get the Google logo.
     */
    fun getIconRes(displayType: JoypleDisplayType) : Int {
        return when (authType) {
            AuthType.FACEBOOK -> R.drawable.logo_facebook
            AuthType.GOOGLE -> R.drawable.logo_google
            AuthType.APPLE -> R.drawable.logo_apple
            AuthType.VTC -> if (displayType == JoypleDisplayType.BAR) R.drawable.logo_vtc else R.drawable.logo_vtc_icon
            AuthType.LINE ->  if (displayType == JoypleDisplayType.BAR) R.drawable.logo_line_divider else R.drawable.logo_line_icon
            AuthType.X -> R.drawable.logo_x
            AuthType.DISCORD -> R.drawable.logo_discord
            AuthType.JOYPLE, AuthType.EMAIL -> R.drawable.logo_email
            AuthType.GUEST -> R.drawable.logo_guest
            else -> R.drawable.logo_google
        }
    }

    /**
     * Uses the constructor's displayType, which defaults to ICON, so
     * AuthData(AuthType.LINE).iconRes gives logo_line_icon.
     */
    val iconRes: Int
        get() = getIconRes(displayType)

    /**
     * Only APPLE gets a 1dp Black outline; null means the button is drawn without a border.
     */
    val border: BorderStroke?
        get() = when (authType) {
            AuthType.APPLE -> BorderStroke(1.dp, Color.Black)
            else -> null
        }
}
