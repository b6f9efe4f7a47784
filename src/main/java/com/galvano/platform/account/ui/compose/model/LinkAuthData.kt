/*
 * Combines an optional AuthData with an optional JoypleService to drive a link-status button.
 * isLinked decides whether text shows the link prompt or the linked service id, and subclasses may
 * override both.
 */
package com.galvano.platform.account.ui.compose.model

import com.galvano.platform.R
import com.galvano.platform.account.JoypleDisplayType
import com.galvano.platform.account.model.JoypleService
import com.galvano.platform.common.database.LanguageDataAdapter

open class LinkAuthData(
    val authData: AuthData?,
    val joypleService: JoypleService? = null,
    val isSettingBtn: Boolean = false
) {
    /**
     * Setting this to true forces isLinked to false even for a connected service, so text reverts
     * to the link prompt.
     */
    var isForceUnLinked: Boolean = false

    val brandText: String = authData?.brandText ?: ""
    open val text: String
        get() {
            return if (!isLinked) {
                authData?.linkText ?: ""
            } else {
                val name = joypleService?.serviceId ?: ""
                // An empty or missing serviceId falls back to the localized no-info string.
                name.ifEmpty { LanguageDataAdapter.GetInstance().getString("ui_profile_no_info") }
            }
        }

    open val isLinked: Boolean
        get() = if (isForceUnLinked) false else joypleService != null && joypleService.isConnected == 1

    fun getIconRes(displayType: JoypleDisplayType = JoypleDisplayType.ICON): Int {
        // A settings button always shows the setting icon, and a null authData falls back to that
        // same icon.
        return if (isSettingBtn) R.drawable.logo_account_setting else authData?.getIconRes(displayType) ?: R.drawable.logo_account_setting

    }
}
