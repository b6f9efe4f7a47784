/*
 * Tells the user that Facebook sign-in is ending and offers one button to sign in with Facebook. A
 * tap takes the base class sync flag and calls requestLogin, whose callback releases the flag
 * through the activity and then branches on the outcome. A failed login shows either a
 * not-connected dialog or an error toast, and a successful one checks the profile's linked
 * services with isFindAnotherAuthType. If some other non-guest service is linked, a dialog that
 * cannot be closed with back sets result 15010 and closes the fragment. Otherwise the flow moves
 * on to JoypleFacebookRestrictionLinkFragment.
 */
package com.galvano.platform.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.galvano.platform.Joyple
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.common.BaseFragment
import com.galvano.platform.account.ui.common.FragmentType
import com.galvano.platform.account.ui.common.JoypleActivity
import com.galvano.platform.account.ui.custom.LocalTextView
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.utils.MessageUtils

import java.util.Locale

/**
 * Fragment for handling Facebook account restrictions.
 * This fragment provides the UI and logic for Facebook login,
 * account linking, and error handling for Facebook-related restrictions.
 */
class JoypleFacebookRestrictionFragment(joypleActivity: JoypleActivity) : BaseFragment(
    joypleActivity, FragmentType.JOYPLE_FACEBOOK_RESTRICTION,
    JR.layout("fragment_joyple_facebook_restriction")
) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // With no inflated root the fragment closes and returns no view.
        if (rootView == null) {
            finish();
            return null;
        }

        // Initialize UI components
        val loginButtonLayout =
            rootView?.findViewById<RelativeLayout>(JR.id("joyple_login_facebook_layout"))
        val titleTextView: LocalTextView? =
            rootView?.findViewById(JR.id("joyple_restriction_account_title"))
        val messageTextView: LocalTextView? =
            rootView?.findViewById(JR.id("joyple_restriction_account_message"))
        val facebookTextView: LocalTextView? =
            rootView?.findViewById(JR.id("joyple_sign_in_facebook"))

        // Set localized text for UI components
        titleTextView?.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_message"))
        messageTextView?.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_after_login"))
        facebookTextView?.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_facebook"))

        // The sync flag blocks repeated taps while a login is running; it is released at the start
        // of the requestLogin callback.
        loginButtonLayout?.setOnClickListener { _ ->
            if(!flagStartSync()) { return@setOnClickListener }

            requestLogin()
        }

        return rootView
    }

    /**
     * Initiates Facebook login process and handles various authentication scenarios:
     * - Login failure
     * - Not connected to Facebook account
     * - Already linked to another account
     * - Successful login
     */
    private fun requestLogin() {
        Joyple.Auth.LoginWithType(joypleActivity, AuthType.FACEBOOK) { result ->
            joypleActivity.flagEndSync()
            if (result.isSuccess == false) {
                // Error code -151 shows the not-connected dialog, whose confirm handler does
                // nothing; any other failure shows an error toast carrying the server-status
                // message and the code.
                if (result.errorCode == -151) {
                    JoypleDialog.Builder(activity)
                        .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_title"))
                        .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_message"))
                        .setPositiveButton(
                            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm")
                        ) { dialog, which ->
                        }.create().show()
                } else {
                    MessageUtils.showErrorToast(
                        activity,
                        LanguageDataAdapter.GetInstance()
                            .getLocalizeString("joyple_alert_server_status"),
                        result.errorCode
                    )
                }
            } else {
                if (isFindAnotherAuthType()) {
                    // Back press is disabled, so the confirm button is the way out, and it sets
                    // result 15010 and closes the fragment.
                    JoypleDialog.Builder(activity).setAllowBackPress(false)
                        .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_title"))
                        .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_message"))
                        .setPositiveButton(
                            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm")
                        ) { dialog, which ->
                            setResult(15010)
                            finish();
                        }.create().show()
                } else {
                    // When no other service is linked, this screen is replaced by the link
                    // fragment.
                    fragmentSwitch(JoypleFacebookRestrictionLinkFragment(joypleActivity))
                }
            }
        }
    }

    /**
     * Checks if there is an existing authentication method that is not Facebook or Guest.
     * @return true if another authentication method is found, false otherwise
     */
    private fun isFindAnotherAuthType(): Boolean {
        // Enum names are lowercased with Locale.ROOT so the match does not depend on the device
        // language. For example, if the profile's services are only facebook and guest, find
        // yields null and the method returns false. An empty service list also returns false.
        return Profile.getServices().find {
            when (it.serviceType) {
                AuthType.FACEBOOK.name.lowercase(Locale.ROOT) -> {
                    false
                }

                AuthType.GUEST.name.lowercase(Locale.ROOT) -> {
                    false
                }

                else -> {
                    true
                }
            }
        } != null
    }
}
