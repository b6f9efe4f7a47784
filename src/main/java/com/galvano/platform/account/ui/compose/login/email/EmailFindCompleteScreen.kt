/*
 * Shows the result of a password-finding request by email: a check icon, the account email, a
 * localized hint to check the temporary password, and a confirm button. Strings come from
 * LanguageDataAdapter, which falls back to built-in text. The title is pushed through
 * CallbackManager on every composition. Confirming moves the EmailViewModel back to
 * ScreenState.Login1.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

/**
 * The default model comes from viewModel(), so it is the EmailViewModel scoped to the nearest
 * ViewModelStoreOwner, which screens under the same owner share.
 */
@Composable
fun EmailFindCompleteScreen(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel(),
    email: String
) {
    // Looked up once per composition so the email click handler can pass it to the toast.
    val activity = getActivitySafely()
    /* LocalizedStrings */
    val adapter = LanguageDataAdapter.GetInstance()
    /* Theme */
    val dimens = LocalAppDimensions.current
    val fonts = LocalAppTypography.current
    val colors = LocalAppColors.current
    /* Title */
    CallbackManager.triggerCallback("TITLE_Text", adapter.getString("ui_finding_password", "비밀번호 찾기"))
    /* Contents */
    Column(modifier) {
        // This and the matching spacer below split the leftover height equally. That centres the
        // icon-and-text block vertically and pushes the bottom button to the end.
        Spacer(Modifier.weight(1f))
        /* Image */
        Box(
            Modifier
                .size(dimens.common.email.findCheckSize)
                .clip(CircleShape)
                .background(colors.email.findCheck)
                .align(Alignment.CenterHorizontally)
        ) {
            // The icon is decorative, so it has no content description. Crop with fillMaxSize
            // fills the box, and the box's CircleShape clip trims the icon to the circle.
            Image(
                painter = painterResource(R.drawable.icon_check),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        Spacer(Modifier.height(dimens.common.email.findContentPadding))
        /* Account Email */
        EllipsisClickableText(
            Modifier.align(Alignment.CenterHorizontally),
            email, fonts.emailAccount
        ) {
            // The email text may be ellipsized, so tapping it shows the full address in a toast.
            MessageUtils.toast(activity, email, true)
        }
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = adapter.getString("guide_check_temp_password", "임시 비밀번호를 확인해주세요."),
            style = fonts.emailContents,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.weight(1f))
        /* EndArea */
        val confirmPageTitle = adapter.getString("ui_common_confirm_btn_title", "확인")
        EmailBottomContent(confirmPageTitle, {
            // Returns to the first login screen.
            model.changeScreen(ScreenState.Login1)
        })
    }
}
