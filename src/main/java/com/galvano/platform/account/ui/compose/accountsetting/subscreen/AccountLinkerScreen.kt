/*
 * Lists the account's sign-in services for linking, using the rows AccountViewModel builds in
 * updateLinkData and sending taps back to its linkAuth. A tap on an unlinked row either pushes the
 * email screen or links through the SDK. After a successful link the view model reloads the
 * profile and rebuilds the list, and collectAsState recomposes this screen with it. Because model
 * comes from viewModel(), it shares state with the account screens only when they resolve it from
 * the same store owner.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * The account's sign-ins, one row each: its logo (with the linked mark) and its text, the linked
 * id or "Link …"; a row not linked yet links its sign-in when tapped.
 */
@Composable
fun AccountLinkerScreen(modifier: Modifier = Modifier, model: AccountViewModel = viewModel()) {
    val activity = getActivitySafely()
    val dimensions = LocalAppDimensions.current.common.account
    val typography = LocalAppTypography.current
    val colors = LocalAppColors.current.account
    // Sets the title flow that AccountViewModel registers under "TITLE_Text", with the second
    // argument as fallback; being in the composition body, it runs again on every recomposition
    // and resends the same text.
    CallbackManager.triggerCallback("TITLE_Text", LanguageDataAdapter.GetInstance().getString("auth_account_linkage_title", "계정 연동"))
    val linkList by model.linkMainIconDataList.collectAsState()

    Column(modifier, verticalArrangement = Arrangement.spacedBy(dimensions.subContentSpacing)) {
        Spacer(Modifier.height(dimensions.mainTopPadding))
        // updateLinkData appends a settings-button entry once anything is linked, and that entry
        // has no sign-in of its own, so it is dropped here; with nothing linked the list passes
        // through whole.
        linkList.filter { !it.isSettingBtn }.forEach { data ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(colors.subContentBackground)
                    .clickable(enabled = !data.isLinked) { model.linkAuth(activity, data) }
                    .padding(dimensions.linkEmailIconSpace),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both images sit in one Box of linkIconSmaillSize (32dp), so the linked mark
                // draws over the service logo rather than beside it.
                Box(Modifier.size(dimensions.linkIconSmaillSize)) {
                    Image(painterResource(data.getIconRes()), contentDescription = null)
                    if (data.isLinked) Image(painterResource(R.drawable.logo_account_linked), contentDescription = null)
                }
                // linkEmailIconSpace (8dp) serves both as the row's padding and as this gap
                // between the logo and the text.
                Spacer(Modifier.width(dimensions.linkEmailIconSpace))
                Text(text = data.text, style = typography.linkContent)
            }
        }
    }
}
