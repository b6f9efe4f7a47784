/*
 * Hosts the terms and country screens in Compose through a PolicyAndCountryViewModel built from
 * the intent's policy, screen name and country. The view model's close callback finishes the
 * Activity and passes the result to JoyplePolicyManager.onPolicyUIClosed, guarded so this happens
 * once.
 */
package com.galvano.platform.common.policy.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoyplePolicy

/**
 * Hosts the terms and country screens that JoyplePolicyManager.showPolicyUI opens; back leaves the
 * country list, or else the screen (a cancel).
 */
class PolicyActivity : ComponentActivity() {
    private var closed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val policy = intent.getSerializableExtra(EXTRA_POLICY) as? JoyplePolicy
        // Without a policy the Activity finishes at once and reports nothing to
        // JoyplePolicyManager.
        if (policy == null) {
            finish()
            return
        }
        // A missing screen extra defaults to Policy and a missing country to empty; a screen name
        // that matches no PolicyScreen makes valueOf throw.
        val viewModel = PolicyAndCountryViewModel(
            policy,
            PolicyAndCountryViewModel.PolicyScreen.valueOf(intent.getStringExtra(EXTRA_SCREEN) ?: "Policy"),
            intent.getStringExtra(EXTRA_COUNTRY) ?: ""
        ) { result ->
            if (!closed) {
                // Set first so a later close, such as a cancel after confirm, neither finishes
                // twice nor answers the manager twice.
                closed = true
                finish()
                JoyplePolicyManager.GetInstance().onPolicyUIClosed(result)
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back on the country list returns through closeCountrySelect instead of
                // cancelling the whole flow.
                if (viewModel.currentScreen.value == PolicyAndCountryViewModel.PolicyScreen.CountrySelect) {
                    viewModel.closeCountrySelect()
                } else {
                    viewModel.cancel()
                }
            }
        })
        setContent { JoypleTheme { PolicyAndCountryMainScreen(viewModel = viewModel) } }
    }

    companion object {
        const val EXTRA_POLICY = "joyple_policy"
        const val EXTRA_SCREEN = "joyple_policy_screen"
        const val EXTRA_COUNTRY = "joyple_policy_country"
    }
}
