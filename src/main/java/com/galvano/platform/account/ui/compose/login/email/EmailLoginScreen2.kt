/*
 * Second step of an email sign-in: it shows the email already entered, collects a password and
 * submits it through EmailViewModel. The password and its error text live in remembered state,
 * which the text field's change and focus-lost handlers update. The keyboard Done action and the
 * bottom button both call loginEmail with the same arguments and callback. A link switches the
 * view model to the FindPassword screen for the same email.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

@Composable
internal fun EmailLoginScreen2(modifier: Modifier = Modifier, viewModel: EmailViewModel = viewModel(), email: String) {
    val activity = getActivitySafely()
    val languageDataAdapter = LanguageDataAdapter.GetInstance()

    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // This runs as part of composition, so it fires again on every recomposition, not just once.
    CallbackManager.triggerCallback("TITLE_Text", languageDataAdapter.getString("ui_login_login_top_title", "로그인"))

    // remember, not rememberSaveable, so the typed password is dropped when the screen leaves
    // composition or the configuration changes.
    val password = remember { mutableStateOf("") }
    // A null value means the field shows no error.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The requester is attached to the password field, and the paired function is handed to the
    // login callback so it can refocus the field later.
    val (passwordRequester, requestPasswordFocus) = rememberDelayedFocusRequester()

    Column(modifier) {
        EllipsisClickableText(text = email, style = typography.emailAccount) {
            MessageUtils.toast(activity, email, true)
        }

        Text(
            text = languageDataAdapter.getString("auth_password_login_prompt", "비밀번호를 입력하여 로그인을 완료해주세요."),
            style = typography.emailContents
        )

        Spacer(Modifier.height(dimensions.common.email.loginScreen2Padding))

        CustomTextField(
            label = languageDataAdapter.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            value = password.value,
            errorMessage = errorMessage.value,
            onValueChange = remember(password, errorMessage) {
                { newValue ->
                    password.value = newValue
                    // The new text is validated on every keystroke, so the message always matches
                    // the current text.
                    errorMessage.value = EmailUtils.getPasswordValidationError(password.value)
                }
            },
            focusRequester = passwordRequester,
            onFocusChanged =  remember(password, errorMessage) {
                {
                    // Only an empty field clears the error on blur, so a non-empty invalid
                    // password keeps its message.
                    if(password.value.isEmpty()) {
                        errorMessage.value = null
                    }
                }
            },
            KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
        ) {
            // This trailing lambda handles the Done action and reads password.value when the
            // action fires.
            viewModel.loginEmail(activity, email, password.value, emailLoginCallback(requestPasswordFocus, errorMessage))
        }

        // weight(1f) takes the Column's leftover height, which pushes the bottom content to the
        // bottom of the screen.
        Spacer(Modifier.weight(1f))

        EmailBottomContent(
            languageDataAdapter.getString("ui_login_login_top_title", "로그인"),
            {
                // This matches the Done action's call, so the button and the keyboard log in the
                // same way.
                viewModel.loginEmail(activity, email, password.value, emailLoginCallback(requestPasswordFocus, errorMessage))
            },
            languageDataAdapter.getString("link_forgot_password", "비밀번호가 생각나지 않습니까?")
        ) {
            // The email is passed along so the password-reset screen starts with this address.
            viewModel.changeScreen(ScreenState.FindPassword(email))
        }
    }
}
