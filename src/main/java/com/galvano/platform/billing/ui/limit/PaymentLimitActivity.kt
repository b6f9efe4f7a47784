/*
 * Hosts a Compose window where a user picks a monthly payment limit and the country it applies to.
 * PaymentLimitViewModel, keyed by the user key extra, holds the state: the title, the back flag, a
 * stack of screens whose last entry decides what is drawn, the limit labels and picked index, the
 * country and its choices. The window closes through the close text, the system back key, or an
 * "Activity_Close" callback, which can set a result first. That callback is registered in onCreate
 * and removed in onDestroy.
 */
package com.galvano.platform.billing.ui.limit

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager

/**
 * The payment-limit window for one user (extra EXTRA_USER_KEY): the limits of the game's payment
 * limit config and the user's country. It closes with RESULT_CHANGED once a new limit is set.
 */
class PaymentLimitActivity : ComponentActivity() {
    companion object {
        const val EXTRA_USER_KEY = "user_key"
        const val RESULT_CHANGED = 15011
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory passes the user key, or "" when the extra is missing. viewModels keeps one
        // instance across configuration changes, so the key is read only when that instance is
        // first created.
        val viewModel: PaymentLimitViewModel by viewModels {
            viewModelFactory { initializer { PaymentLimitViewModel(intent.getStringExtra(EXTRA_USER_KEY) ?: "") } }
        }
        // Only ActivityData carries a result; any other payload just closes the window.
        CallbackManager.registerCallback("Activity_Close") { data ->
            if (data is ActivityData) setResult(data.resultCode, data.intent)
            finish()
        }
        setContent {
            JoypleTheme { PaymentLimitMainScreen(viewModel) { finish() } }
        }
    }

    override fun onDestroy() {
        // Unregistering here keeps a later "Activity_Close" from calling finish on a destroyed
        // activity.
        CallbackManager.unregisterCallback("Activity_Close")
        super.onDestroy()
    }
}

@Composable
fun PaymentLimitMainScreen(viewModel: PaymentLimitViewModel, onClose: () -> Unit) {
    val title by viewModel.titleText.collectAsState()
    val enableBack by viewModel.enableBack.collectAsState()
    val screens by viewModel.screenStack.collectAsState()
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    // Back is intercepted only while enableBack is true, and then it pops a screen. Otherwise the
    // system back key closes the activity with no result set.
    BackHandler(enableBack) { viewModel.screenBack() }
    Column(Modifier.fillMaxSize().background(colors.default.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().height(LocalAppDimensions.current.common.title.heightSize).background(colors.title.background).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (enableBack) {
                Text(stringResource(R.string.payment_limit_back), style = typography.title, modifier = Modifier.clickable { viewModel.screenBack() })
            }
            Text(title, style = typography.title, modifier = Modifier.weight(1f))
            // onClose finishes without calling setResult, so the caller gets RESULT_CANCELED
            // unless a close callback already set a result.
            Text(stringResource(R.string.payment_select_close), style = typography.title, modifier = Modifier.clickable { onClose() })
        }
        // last() throws on an empty list, so the stack must never be empty when drawn. With
        // [PaymentLimit, Country], the country screen is shown.
        when (screens.last()) {
            PaymentLimitScreenType.PaymentLimit -> PaymentLimitScreen(viewModel)
            PaymentLimitScreenType.Country -> PaymentLimitCountryScreen(viewModel)
        }
    }
}

/** The limits to pick from, the country button and the button that sets the picked limit. */
@Composable
fun PaymentLimitScreen(viewModel: PaymentLimitViewModel) {
    val activity = LocalContext.current as Activity
    val typography = LocalAppTypography.current
    // The local index starts from the view model's and is written to both on each tap. The local
    // state redraws the marks, and the view model keeps the choice after this screen leaves
    // composition and returns.
    var selected by remember { mutableIntStateOf(viewModel.selectedIndex) }
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The picked row gets a filled circle and the others hollow ones; the labels keep the view
        // model's order, so index i is the i-th limit.
        viewModel.paymentTextList.forEachIndexed { index, label ->
            Text(
                (if (index == selected) "\u25CF " else "\u25CB ") + label, style = typography.paymentLimitContext,
                modifier = Modifier.fillMaxWidth().clickable {
                    selected = index
                    viewModel.selectedIndex = index
                }
            )
        }
        Box(
            modifier = Modifier.fillMaxWidth().height(LocalAppDimensions.current.common.countryBtnHeight).clickable { viewModel.requestUserCountryCode(activity) },
            contentAlignment = Alignment.CenterStart
        ) {
            Text(viewModel.localize.getString("country_settings", "국가·지역 설정") + " " + viewModel.country.value, style = typography.paymentLimitCountryContext)
        }
        // Confirm sends the local index; after any tap it equals the view model's selectedIndex.
        Text(
            viewModel.localize.getString("ui_common_confirm_btn_title", "확인"), style = typography.paymentLimitContext,
            modifier = Modifier.clickable { viewModel.requestPaymentLimitChange(activity, selected) }
        )
    }
}

/** The user's country and the supported countries; picking one makes it the country shown. */
@Composable
fun PaymentLimitCountryScreen(viewModel: PaymentLimitViewModel) {
    val typography = LocalAppTypography.current
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(viewModel.country.value, style = typography.paymentLimitCountryContext)
        viewModel.countryList.forEach { code ->
            Text(
                (if (code == viewModel.country.value) "\u25CF " else "\u25CB ") + code, style = typography.paymentLimitContext,
                modifier = Modifier.fillMaxWidth().height(LocalAppDimensions.current.common.countryBtnHeight).clickable {
                    // Picking a country only changes the view model's country and goes back; this
                    // screen sends it nowhere.
                    viewModel.country.value = code
                    viewModel.screenBack()
                }
            )
        }
    }
}
