/*
 * Light palette for the account UI, implementing ThemeColors against a Context, with no caching:
 * each getter resolves again on every read. Members passed through ContextCompat.getColor return
 * resolved ARGB colours. The others return resource ids: drawables for backgrounds and icons, and
 * colour ids for the toast pair. Screens can therefore swap this for DarkTheme without changing
 * how they apply each value.
 */
package com.galvano.platform.account.ui.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.galvano.platform.R

class LightTheme(private val context: Context) : ThemeColors {
    /**
     * Returns the same colour as bgColor, so in this theme the title bar blends into the page.
     */
    override val titleColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileBG)

    override val bgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileBG)

    override val menuBgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileMenuBG)

    override val textColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileTextColor)

    override val dividerColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileDivider)

    /**
     * These four policy values, together with policyCheckBox, use the _light drawable variants;
     * they are resource ids for background or image setters, not colours.
     */
    override val policyBgColor: Int
        get() = R.drawable.joyple_policy_bg_light

    override val policyContentBgColor: Int
        get() = R.drawable.joyple_policy_content_bg_light

    override val policyAgreeColor: Int
        get() = R.drawable.joyple_policy_agree_btn_light

    override val policyAllAgreeColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn_light

    override val policyRequiredTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_PolicyRequiredTextColor)

    override val policyCheckBox: Int
        get() = R.drawable.joyple_check_box_light

    /**
     * Icons use the _dark drawables so that they stand out against the light background.
     */
    override val menuImage: Int
        get() = R.drawable.btn_more_dark

    override val closeImage: Int
        get() = R.drawable.btn_close_dark

    override val backImage: Int
        get() = R.drawable.btn_back_dark

    /**
     * Help and clauses use link_ drawables here, where DarkTheme uses menu button drawables.
     */
    override val helpImage: Int
        get() = R.drawable.link_help_dark

    override val clausesImage: Int
        get() = R.drawable.link_clauses_dark

    override val normalButton: Int
        get() = ContextCompat.getColor(context, R.color.Black)

    override val normalButtonTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_DeleteTextColor)

    /**
     * Takes a colour shared with the dialog palette, not a JoypleLight_ one, so editing that
     * colour also affects dialogs.
     */
    override val normalButtonDisableColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogCancelColor)

    override val normalDisableTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    override val registerFocusTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_PolicyRequiredTextColor)

    override val dialogBgColor: Int
        get() = R.drawable.joyple_dialog_bg_light

    /**
     * Button and content text share one dialog colour, where DarkTheme makes the content white.
     */
    override val dialogButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogContentColor)

    override val dialogConfirmButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    override val dialogContentColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogContentColor)

    /**
     * Confirm and cancel reuse the light policy all-agree and agree button drawables.
     */
    override val dialogConfirmColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn_light

    override val dialogCancelColor: Int
        get() = R.drawable.joyple_policy_agree_btn_light

    override val webViewBackImage: Int
        get() = R.drawable.btn_webview_back_light

    override val webViewCloseImage: Int
        get() = R.drawable.btn_webview_close_light

    override val customerCloseImage: Int
        get() = R.drawable.joyple_webview_close_btn

    /**
     * Colour resource ids, not resolved colours; they must be resolved before use.
     */
    override val toastBgColor: Int
        get() = R.color.JoypleLight_ToastBgColor

    override val toastTextColor: Int
        get() = R.color.JoypleLight_ToastTextColor

    override val progressImage: Int
        get() = R.drawable.progress_light
}
