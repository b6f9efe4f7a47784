/*
 * A fragment that fills a message view with a localised text and hosts the Compose list of
 * sign-ins to link in a ComposeView. The list and a lifecycle-bound collector share one
 * AccountViewModel. When the model emits a list with a qualifying linked entry, the fragment sets
 * its result and finishes.
 */
package com.galvano.platform.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.galvano.platform.account.ui.common.BaseFragment
import com.galvano.platform.account.ui.common.FragmentType
import com.galvano.platform.account.ui.common.JoypleActivity
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountLinkerScreen
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.custom.LocalTextView
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import kotlinx.coroutines.launch

/**
 * After a Facebook login to an account with no other sign-in: asks for another one to be linked,
 * since Facebook sign-in ends, with the account's sign-ins to link. Once one besides Facebook is
 * linked, it closes with 15010.
 */
class JoypleFacebookRestrictionLinkFragment(joypleActivity: JoypleActivity) : BaseFragment(
    joypleActivity, FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK,
    JR.layout("fragment_joyple_facebook_restriction_link")
) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Without a root view the fragment finishes at once and returns null, so neither the list
        // nor the collector is set up.
        val root = rootView ?: return null.also { finish() }

        root.findViewById<LocalTextView>(JR.id("joyple_restriction_link_message"))?.setLocalText(
            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_after_login")
        )
        // ViewModelProvider(this) scopes the model to this fragment, so the Compose screen and the
        // collector below read the same instance.
        val model = ViewModelProvider(this)[AccountViewModel::class.java]
        root.findViewById<ComposeView>(JR.id("joyple_restriction_link_list"))?.setContent {
            JoypleTheme { AccountLinkerScreen(model = model) }
        }
        lifecycleScope.launch {
            // Each emitted list is checked as a whole. For example, a list whose only linked entry
            // is Facebook does nothing, while adding a second linked entry of another type sets
            // 15010 and finishes. A linked entry with null authData also counts, since its null
            // authType is not FACEBOOK.
            model.linkMainIconDataList.collect { list ->
                if (list.any { it.isLinked && it.authData?.authType != AuthType.FACEBOOK }) {
                    setResult(15010)
                    finish()
                }
            }
        }
        return root
    }
}
