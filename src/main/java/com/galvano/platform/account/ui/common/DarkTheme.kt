/*
 * Dark palette for the account UI, implementing ThemeColors against a Context. Every getter is
 * computed on each read, so nothing is cached and the context must outlive the theme. Values come
 * in two kinds that callers must not mix. Those passed through ContextCompat.getColor are resolved
 * ARGB colour ints, ready for calls such as setTextColor or setBackgroundColor. The rest are raw
 * resource ids (drawables, and for the toast pair, colour ids) that the caller still has to load.
 */
package com.galvano.platform.account.ui.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.galvano.platform.R

class DarkTheme(private val context: Context) : ThemeColors {
    /**
     * Uses its own title background colour; LightTheme instead reuses its page background for the
     * title.
     */
    override val titleColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileTitleBG)

    override val bgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileBG)

    override val menuBgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileMenuBG)

    override val textColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileTextColor)

    override val dividerColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileDivider)

    /**
     * Despite the Color suffix, this and the next three policy values are drawable ids, meant for
     * setBackgroundResource rather than colour setters.
     */
    override val policyBgColor: Int
        get() = R.drawable.joyple_policy_bg

    override val policyContentBgColor: Int
        get() = R.drawable.joyple_policy_content_bg

    override val policyAgreeColor: Int
        get() = R.drawable.joyple_policy_agree_btn

    override val policyAllAgreeColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn

    override val policyRequiredTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_PolicyRequiredTextColor)

    override val policyCheckBox: Int
        get() = R.drawable.joyple_check_box

    override val menuImage: Int
        get() = R.drawable.btn_more

    override val closeImage: Int
        get() = R.drawable.btn_close

    override val backImage: Int
        get() = R.drawable.btn_back

    override val helpImage: Int
        get() = R.drawable.joyple_menu_help_btn

    override val clausesImage: Int
        get() = R.drawable.joyple_menu_clauses_btn

    /**
     * A resolved colour, unlike the drawable ids used for the policy and dialog buttons.
     */
    override val normalButton: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    override val normalButtonTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DeleteTextColor)

    override val normalButtonDisableColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DeleteButton)

    override val normalDisableTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    /**
     * Shares the policy-required text colour, so changing that one resource changes both uses.
     */
    override val registerFocusTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_PolicyRequiredTextColor)

    override val dialogBgColor: Int
        get() = R.drawable.joyple_dialog_bg

    override val dialogButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DialogContentColor)

    /**
     * Confirm button text and dialog content are both plain white in this theme.
     */
    override val dialogConfirmButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    override val dialogContentColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    /**
     * Confirm and cancel reuse the policy all-agree and agree button drawables, so dialogs and the
     * policy screen change together.
     */
    override val dialogConfirmColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn

    override val dialogCancelColor: Int
        get() = R.drawable.joyple_policy_agree_btn

    override val webViewBackImage: Int
        get() = R.drawable.btn_webview_back

    override val webViewCloseImage: Int
        get() = R.drawable.btn_webview_close

    override val customerCloseImage: Int
        get() = R.drawable.btn_exit

    /**
     * Both toast values are colour resource ids, not resolved colours, so the caller must resolve
     * them, for example with ContextCompat.getColor.
     */
    override val toastBgColor: Int
        get() = R.color.JoypleDark_ToastBgColor

    override val toastTextColor: Int
        get() = R.color.JoypleDark_ToastTextColor

    override val progressImage: Int
        get() = R.drawable.progress

}
