/*
 * Renders the email sign-up form: an email field, a password field and a bottom area with a submit
 * button and a link back to login. Both texts and their error messages live in remembered state,
 * and each keystroke revalidates its own field through EmailUtils. Submitting, by the password
 * Done key or the button, passes both values to the view model, whose callback sets both errors
 * and focuses the first failing field.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

// 회원가입 입력 화면 (이메일/비밀번호 입력)
@Composable
fun EmailJoinScreen(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel()
) {
    // Passed on to joinEmail with the typed values.
    val activity = getActivitySafely()
    // Each label is looked up by key, with a Korean text given as the second argument.
    val data = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current

    // 타이틀 설정
    CallbackManager.triggerCallback("TITLE_Text", data.getString("etc_signup", "회원가입"))

    // 이메일/비밀번호 상태
    val email = remember { mutableStateOf("") }
    // Null means no error is shown; empty fields clear it when their focus changes.
    val emailErrorMessage = remember { mutableStateOf<String?>(null) }
    // The pair gives the requester attached to the field and a function that asks for focus on it.
    val (emailFocusRequester, requestEmailFocus) = rememberDelayedFocusRequester()

    val password = remember { mutableStateOf("") }
    val passwordErrorMessage = remember { mutableStateOf<String?>(null) }
    val (passwordFocusRequester, requestPasswordFocus) = rememberDelayedFocusRequester()

    // Both submit paths call this, so the Done key and the button behave the same.
    fun validateAndSubmitJoin() {
        model.joinEmail(activity, email.value, password.value) { emailErr, passErr ->
            emailErrorMessage.value = emailErr
            // Both errors are overwritten on every result, so a field that passes loses its old
            // message.
            passwordErrorMessage.value = passErr

            // The email error wins: with both errors set, focus goes to the email field, and the
            // password field gets focus only when the email is clean.
            when {
                emailErrorMessage.value != null -> requestEmailFocus()
                passwordErrorMessage.value != null -> requestPasswordFocus()
            }
        }
    }

    // The caller's modifier sizes the column, which the weighted spacer below relies on to push
    // the bottom content down.
    Column (
        modifier = modifier
    ) {
        // 이메일 계정 텍스트 필드
        CustomTextField(
            label = data.getString("ui_register_email_account", "이메일 계정"),
            isPassword = false,
            value = email.value,
            errorMessage = emailErrorMessage.value,
            onValueChange = { newValue ->
                email.value = newValue
                emailErrorMessage.value = EmailUtils.getEmailValidationError(email.value)
            },
            focusRequester = emailFocusRequester,
            onFocusChanged = {
                if (email.value.isEmpty()) emailErrorMessage.value = null
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            onDone = {
                emailErrorMessage.value = EmailUtils.getEmailValidationError(email.value)
                if (emailErrorMessage.value == null) {
                    // With an invalid email the message stays and focus does not move on.
                    requestPasswordFocus()
                }
            }
        )

        // Gap between the two fields, taken from the theme dimensions.
        Spacer(modifier = Modifier.height(dimensions.common.component.textFieldMargin))

        // 비밀번호 텍스트 필드
        CustomTextField(
            label = data.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            value = password.value,
            errorMessage = passwordErrorMessage.value,
            onValueChange = { newValue ->
                password.value = newValue
                passwordErrorMessage.value = EmailUtils.getPasswordValidationError(password.value)
            },
            focusRequester = passwordFocusRequester,
            onFocusChanged = {
                if (password.value.isEmpty()) passwordErrorMessage.value = null
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            onDone = {
                validateAndSubmitJoin()
            }
        )

        // Fill the maximum remaining height
        Spacer(modifier = Modifier.weight(1f, true))

        // The arguments are the submit label and action, then the prompt text and the action that
        // switches the screen to Login1.
        EmailBottomContent(
            data.getString("btn_signup_complete", "회원가입 완료"),
            { validateAndSubmitJoin() },
            data.getString("auth_already_have_account_prompt", "이미 계정이 있으신가요?"),
            { model.changeScreen(ScreenState.Login1) }
        )
    }
}
