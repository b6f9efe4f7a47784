/*
 * Shows a screen that asks for an email address to log in or sign up, starting from the login
 * email saved in shared preferences. Each keystroke updates the email and re-runs `EmailUtils`
 * validation. Both the keyboard Done action and the bottom button pass the email to
 * `model.checkEmail`, whose callback sets or clears the error shown under the field. The title is
 * built from localized strings and handed out through `CallbackManager`, and the link at the
 * bottom switches the view model to the join screen.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
fun EmailLoginScreen1(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel()
) {
    val activity = getActivitySafely()
    val languageDataAdapter = LanguageDataAdapter.GetInstance()
    
    // Dimens and Styles
    val dimens = LocalAppDimensions.current
    val typography = LocalAppTypography.current
    
    // The title joins the login and sign-up strings with " / ", and each `getString` call passes
    // its own default text as the second argument.
    val title = "${languageDataAdapter.getString("ui_login_login_top_title", "로그인")} / ${languageDataAdapter.getString("etc_signup", "회원가입")}"
    // This call sits in the composable body rather than in an effect, so it fires on every
    // recomposition and not just once.
    CallbackManager.triggerCallback("TITLE_Text", title)

    // `remember` keeps the typed text across recompositions, so the saved login email is read only
    // on first composition.
    var email by remember {
        mutableStateOf(JoypleSharedPreferenceManager.getLoginEmail(activity))
    }
    // A null value here means no error message is shown under the field.
    var emailError by remember {
        mutableStateOf<String?>(null)
    }
    // The first value is attached to the text field, and the second is called after a failed check
    // to put focus back on the field.
    val (emailFocusRequester, requestEmailFocus) = rememberDelayedFocusRequester()
    
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Description
        Text(
            text = languageDataAdapter.getString("auth_email_login_signup_prompt", "로그인 또는 회원가입을 원하는 이메일을 입력해주세요."),
            style = typography.emailContents,
        )
        
        Spacer(modifier = Modifier.height(dimens.common.email.loginScreen1Padding))
        CustomTextField(
            label = languageDataAdapter.getString("ui_register_email_account", "이메일 계정"),
            value = email,
            errorMessage = emailError,
            onValueChange = {
                email = it
                emailError = EmailUtils.getEmailValidationError(email)
            },
            focusRequester = emailFocusRequester,
            onFocusChanged = {
                if (email.isEmpty()) {
                    // The error is cleared only when the field is empty, so leaving a blank field
                    // shows nothing, while invalid non-empty text keeps its message.
                    emailError = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            onDone = {
                model.checkEmail(activity, email) { errorMessage: String? ->
                    emailError = errorMessage
                    // The callback gets null when the email passes, and focus is pulled back only
                    // when an error message comes back.
                    if (errorMessage != null) {
                        requestEmailFocus()
                    }
                }
            }
        )
        // `weight(1f, true)` fills the remaining height of the `Column`, which pushes the bottom
        // content to the bottom edge.
        Spacer(modifier = Modifier.weight(1f, true))
        // Bottom Content
        val label = languageDataAdapter.getString("ui_login_login_top_title", "로그인")
        // The next button repeats the `onDone` check exactly, so any change to how `checkEmail`
        // results are handled must be made in both places.
        EmailBottomContent(
            label,
            {
                model.checkEmail(activity, email) { errorMessage: String? ->
                    emailError = errorMessage
                    if (errorMessage != null) {
                        requestEmailFocus()
                    }
                }
            },
            languageDataAdapter.getString("auth_no_account_prompt", "계정이 없으십니까?"),
            { model.changeScreen(ScreenState.Join) },
        )
        
    }
}
