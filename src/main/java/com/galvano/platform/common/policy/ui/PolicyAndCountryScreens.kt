/*
 * Compose screens for agreeing to terms and choosing a country, all driven by one
 * PolicyAndCountryViewModel. They read its state (current screen, policy, country, agreed map) and
 * pass each click back as a view-model call. Every screen uses ScreenColumn, a title bar over a
 * padded, scrollable body. Term texts open their pages in the in-app web view, and the country row
 * opens the list whose entries pick a country. Visible strings come from LanguageDataAdapter by
 * key, each with a Korean text passed alongside.
 */
package com.galvano.platform.common.policy.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.policy.main.PolicyMainTitle
import com.galvano.platform.common.policy.model.JoyplePolicyInfo
import com.galvano.platform.common.webview.JoypleWebViewManager

/**
 * The Korean text goes to getString as its second argument, next to the key.
 */
private fun text(key: String, korean: String) = LanguageDataAdapter.GetInstance().getString(key, korean)

@Composable
private fun ScreenColumn(viewModel: PolicyAndCountryViewModel, content: @Composable () -> Unit) {
    // Size and background cover the whole screen; only the inner column scrolls, so the title
    // stays in place.
    Column(Modifier.fillMaxSize().background(LocalAppColors.current.policyAndCountryBackground)) {
        // The title's close action calls closeCountrySelect whatever screen is showing.
        PolicyMainTitle(viewModel.currentScreen.value, onCloseClick = viewModel::closeCountrySelect)
        Column(
            Modifier.padding(horizontal = LocalAppDimensions.current.common.policyPaddingStartEnd).verticalScroll(rememberScrollState())
        ) { content() }
    }
}

/** The chosen country, which opens the country list. */
@Composable
private fun CountryRow(viewModel: PolicyAndCountryViewModel) {
    // The name comes from the view model for the current country code; tapping switches to the
    // country list.
    Text(
        viewModel.countryName(viewModel.country.value),
        style = LocalAppTypography.current.countryContents,
        modifier = Modifier.fillMaxWidth().height(LocalAppDimensions.current.common.countryBtnHeight)
            .clickable { viewModel.openCountrySelect() }
    )
}

/** A term's text opens its page in the in-app web view. */
@Composable
private fun PolicyLink(info: JoyplePolicyInfo, modifier: Modifier = Modifier) {
    // The cast holds only while the composition is hosted directly by an Activity, as in
    // PolicyActivity; any other context makes it throw ClassCastException.
    val activity = LocalContext.current as Activity
    Text(
        info.comment,
        style = LocalAppTypography.current.policyContents,
        modifier = modifier.clickable { JoypleWebViewManager.GetInstance().showWebView(activity, true, info.url, info.comment, null) }
    )
}

@Composable
private fun ConfirmButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // Full width, with the policy spacing above, so stacked buttons stay apart.
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = LocalAppColors.current.policyAllAgree),
        modifier = Modifier.fillMaxWidth().padding(top = LocalAppDimensions.current.common.policySpacing)
            .height(LocalAppDimensions.current.common.policyBtnHeight)
    ) { Text(text, style = LocalAppTypography.current.policyBtn) }
}

/** The terms with a box each, agree-all and OK (enabled once every required term is ticked); with the country unless only the terms are updated. */
@Composable
fun PolicyAndCountryScreen(viewModel: PolicyAndCountryViewModel, isUpdatePolicy: Boolean = false) {
    ScreenColumn(viewModel) {
        if (!isUpdatePolicy) CountryRow(viewModel)
        // One row per term in the order the policy holds them.
        for (info in viewModel.policy.value.policyInfo) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box is checked only when agreed maps this term's type to true, so a term
                // with no entry shows unticked; toggle gets the whole term.
                Checkbox(checked = viewModel.agreed[info.type] == true, onCheckedChange = { viewModel.toggle(info) })
                PolicyLink(info, Modifier.weight(1f))
            }
        }
        // Agree-all is always enabled.
        ConfirmButton(text("policy_agree_all", "전체 동의"), true) { viewModel.agreeAll() }
        // OK is enabled only while allRequiredAgreed is true, so terms outside that check can stay
        // unticked.
        ConfirmButton(text("ui_common_confirm_btn_title", "확인"), viewModel.allRequiredAgreed) { viewModel.confirm() }
    }
}

/** The country alone. */
@Composable
fun CountryScreen(viewModel: PolicyAndCountryViewModel) {
    ScreenColumn(viewModel) {
        CountryRow(viewModel)
        ConfirmButton(text("ui_common_confirm_btn_title", "확인"), true) { viewModel.confirm() }
    }
}

/** The country and the terms that OK agrees to (implicit terms). */
@Composable
fun ImmediatePolicyAndCountryScreen(viewModel: PolicyAndCountryViewModel) {
    ScreenColumn(viewModel) {
        // No boxes here: pressing OK is what agrees, and the terms below are listed only as links.
        CountryRow(viewModel)
        Text(text("policy_immediate_guide", "확인을 누르면 아래 약관에 동의하게 됩니다."), style = LocalAppTypography.current.immediateContents)
        for (info in viewModel.policy.value.policyInfo) {
            // Each link has a fixed height from the theme dimensions.
            PolicyLink(info, Modifier.height(LocalAppDimensions.current.common.onlyPolicyContentHeight))
        }
        ConfirmButton(text("ui_common_confirm_btn_title", "확인"), true) { viewModel.confirm() }
    }
}

/** The countries the game supports; one tap chooses. */
@Composable
fun CountrySelectScreen(viewModel: PolicyAndCountryViewModel) {
    val activity = LocalContext.current as Activity
    ScreenColumn(viewModel) {
        // One tap passes the Activity and the country's code to selectCountry; nothing else
        // confirms the choice.
        for (country in viewModel.countries) {
            Text(
                country.name,
                style = LocalAppTypography.current.countrySelectContents,
                modifier = Modifier.fillMaxWidth().height(LocalAppDimensions.current.common.countryBtnHeight)
                    .clickable { viewModel.selectCountry(activity, country.code) }
            )
        }
    }
}
