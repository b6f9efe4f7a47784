/*
 * LoginScreen names the pages that LoginViewModel stacks, and FacebookLoginScreen draws the
 * FacebookLogin page: two localized notices and one full-width button that hands the activity to
 * loginViewModel.loginWithFacebook. The screen keeps no state of its own; the title, texts and
 * colours are read again on each composition.
 */
package com.galvano.platform.account.ui.compose.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter

/** The pages of LoginViewModel's stack: the sign-in buttons, the email flow, the Facebook notice. */
enum class LoginScreen {
    Main,
    EmailLogin,
    FacebookLogin
}

/**
 * The end of Facebook sign-in, as JoypleFacebookRestrictionFragment tells it, with its one button
 * that still logs in with Facebook (LoginViewModel.loginWithFacebook).
 */
@Composable
fun FacebookLoginScreen(modifier: Modifier = Modifier, loginViewModel: LoginViewModel) {
    val activity = getActivitySafely()
    val language = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current
    // The Facebook AuthData supplies the title text and the button's background and text colours,
    // so these come from one place rather than being set here.
    val facebook = AuthData(AuthType.FACEBOOK)
    // Runs on every recomposition, resending the same title through the "TITLE_Text" callback.
    CallbackManager.triggerCallback("TITLE_Text", facebook.loginText)

    Column(modifier.padding(dimensions.common.email.contentPadding)) {
        Text(text = language.getLocalizeString("facebook_sign_in_termination_message"), style = typography.facebookContents)
        Text(text = language.getLocalizeString("facebook_sign_in_termination_link_after_login"), style = typography.facebookSubContents)
        // With the default dimensions, the column has 20dp of content padding, this spacer adds a
        // 20dp gap, and the button below is 48dp high.
        Spacer(Modifier.height(dimensions.directional.loginPadding))
        CustomButton(
            modifier = Modifier.fillMaxWidth().height(dimensions.directional.loginLognBtnHeight),
            text = language.getLocalizeString("ui_profile_sign_in_facebook"),
            background = facebook.bgColor,
            textStyle = typography.loginBtn.copy(color = facebook.textColor)
        ) {
            loginViewModel.loginWithFacebook(activity)
        }
    }
}
