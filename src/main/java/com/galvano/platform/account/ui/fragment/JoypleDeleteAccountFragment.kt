/*
 * Shows the signed-in user's key with a copy button and a withdrawal button, and runs the account
 * withdrawal. onCreateView looks up the views, fills them with localized text, wires one shared
 * click listener plus a touch listener for press feedback, then applies the colors held in the
 * theme field. The click listener takes the base class sync flag first so repeated taps are
 * ignored: copying releases it at once, while withdrawal releases it only when the asynchronous
 * result arrives. A successful withdrawal sets result code 15004 and closes the fragment, and a
 * failure shows either a dialog or an error toast.
 */
package com.galvano.platform.account.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.galvano.platform.Joyple
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.common.BaseFragment
import com.galvano.platform.account.ui.common.FragmentType
import com.galvano.platform.account.ui.common.JoypleActivity
import com.galvano.platform.account.ui.custom.LocalTextView
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.utils.MessageUtils

/**
 * Fragment for handling the deletion of a Joyple account.
 * This fragment provides the UI and logic for account deletion, including user key copying
 * and account withdrawal functionality.
 */
class JoypleDeleteAccountFragment(joypleActivity: JoypleActivity) :
    BaseFragment(
        joypleActivity,
        FragmentType.JOYPLE_DELETE_ACCOUNT,
        JR.layout("fragment_joyple_delete_account")
    ) {

    /**
     * View references are null until onCreateView runs, and they stay null if the layout lacks the
     * id, so every later use goes through a safe call.
     */
    private var _btnMain: RelativeLayout? = null
    private var _btnUserKeyCopy: RelativeLayout? = null
    private var _btnDeleteLayout: RelativeLayout? = null
    private var _btnDelete: RelativeLayout? = null

    private var _viewDivider: View? = null

    private var _txtUserKey: LocalTextView? = null
    private var _txtDesc: LocalTextView? = null
    private var _txtUserKeyCopy: LocalTextView? = null
    private var _txtUserKeyLab: LocalTextView? = null
    private var _txtDelete: LocalTextView? = null
    /**
     * Resolved once when the fragment is constructed, from the game's configured theme; setTheme
     * and the touch listener both read these colors.
     */
    private val theme =
        JoypleThemeType.getThemeColors(JoypleGameInfoManager.GetInstance().joypleAuthInfo.theme, this.joypleActivity)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Without an inflated root there is nothing to bind, so the fragment closes itself and
        // returns no view.
        if (rootView == null) {
            finish();
            return null;
        }

        _btnMain = rootView?.findViewById(JR.id("joyple_delete_main"))
        _btnUserKeyCopy = rootView?.findViewById(JR.id("joyple_delete_account_userkey_btn"))
        _btnDeleteLayout = rootView?.findViewById(JR.id("joyple_delete_account_delete_btn_layout"))
        _btnDelete = rootView?.findViewById(JR.id("joyple_delete_account_delete_btn"))

        _viewDivider = rootView?.findViewById(JR.id("joyple_delete_account_line"))

        _txtUserKey = rootView?.findViewById(JR.id("joyple_delete_account_userkey_text"))
        _txtDesc = rootView?.findViewById(JR.id("joyple_delete_account_desc_text"))
        _txtUserKeyCopy = rootView?.findViewById(JR.id("joyple_delete_account_userkey_copy_text"))
        _txtUserKeyLab = rootView?.findViewById(JR.id("joyple_delete_account_number_label"))
        _txtDelete = rootView?.findViewById(JR.id("joyple_txt_delete"))

        // Shows the same key that the copy button later puts on the clipboard.
        _txtUserKey?.let {
            it.setLocalText(Profile.getLoginUserKey())
        }

        val spannableText = LanguageDataAdapter.GetInstance()
            .getLocalizeString("ui_profile_copy")
        val spannableString = SpannableString(spannableText)
        // Underlines the whole localized copy label, from index 0 to its length, so it reads as a
        // link.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        _txtUserKeyCopy?.let {
            it.setLocalText(spannableString)
        }

        _txtUserKeyLab?.let {
            it.setLocalText(
                LanguageDataAdapter.GetInstance()
                    .getLocalizeString("ui_profile_userkey_label_title")
            )
        }

        // trimIndent drops the blank first line left by the leading newline and the trailing
        // whitespace-only line; the bullet lines have no indent, so nothing else is cut, which
        // leaves two bullet lines separated by a whitespace line.
        val description = (
                "\n* " +
                        LanguageDataAdapter.GetInstance()
                            .getLocalizeString("ui_possible_contact_custmer_support") +
                        "\n            \n* " +
                        LanguageDataAdapter.GetInstance()
                            .getLocalizeString("errorui_if_you_unregister_need_wait_seven_days") +
                        "\n            ").trimIndent()
        _txtDesc?.let {
            it.setLocalText(description)
        }

        // Register click listeners for buttons
        _btnUserKeyCopy?.setOnClickListener(_onClickListener)
        // Both buttons share one listener, which tells them apart by view id.
        _btnDelete?.setOnClickListener(_onClickListener)

        // Tints the copy label while it is pressed and restores the normal text color on release
        // or cancel; returning false leaves the event unconsumed so the click listener still
        // fires.
        _btnUserKeyCopy?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    _txtUserKeyCopy?.setTextColor(theme.policyRequiredTextColor)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    _txtUserKeyCopy?.setTextColor(theme.textColor)
                }
            }
            false
        }

        // Runs after the view lookups because it colors the fields those lookups just filled.
        setTheme()

        return rootView
    }

    /**
     * Sets the theme colors for various UI elements
     */
    private fun setTheme() {
        _btnMain?.setBackgroundColor(theme.bgColor)
        _viewDivider?.setBackgroundColor(theme.dividerColor)
        _btnDeleteLayout?.setBackgroundColor(theme.normalButton)
        _txtUserKey?.setTextColor(theme.textColor)
        _txtDesc?.setTextColor(theme.textColor)
        _txtUserKeyCopy?.setTextColor(theme.textColor)
        _txtUserKeyLab?.setTextColor(theme.textColor)
        _txtDelete?.setTextColor(theme.normalButtonTextColor)
    }

    /**
     * When flagStartSync returns false, another action already holds the flag, so the tap is
     * dropped.
     */
    private val _onClickListener = View.OnClickListener { v ->
        if (!flagStartSync())
            return@OnClickListener

        // viewID for check
        val viewID = v.id

        if (_btnUserKeyCopy != null && viewID == _btnUserKeyCopy!!.id) {
            // Copying is synchronous, so the flag is released at once rather than in a callback.
            flagEndSync()
            val text = Profile.getLoginUserKey()

            val clipboard: ClipboardManager =
                this.joypleActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Joyple UserKey Copy", text)
            clipboard.setPrimaryClip(clip)

            MessageUtils.toast(
                this.joypleActivity,
                LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"),
                true
            )
        } else if (_btnDelete != null && viewID == _btnDelete!!.id) {
            // The flag stays taken until this callback runs, so a second tap during the request is
            // ignored.
            Joyple.Auth.Withdraw(this.joypleActivity) { platformResult ->
                flagEndSync()
                if (platformResult.isSuccess == false) {
                    // Error code -421 gets its own dialog built from the withdrawal subscription
                    // strings; every other code goes to the generic error toast.
                    if (platformResult.errorCode == -421) {
                        JoypleDialog.Builder(activity)
                            .setTitle(
                                LanguageDataAdapter.GetInstance()
                                    .getLocalizeString("alert_duplication_account_head_label_title")
                            )
                            .setMainContent(
                                LanguageDataAdapter.GetInstance()
                                    .getLocalizeString("alert_withdraw_subscription_title")
                            )
                            .create()
                            .show()
                    } else {
                        MessageUtils.showErrorToast(activity, platformResult.errorCode)
                    }
                } else {
                    // Reports result code 15004 to the hosting activity before closing.
                    setResult(15004)
                    finish()
                }
            }
        }
    }
}
