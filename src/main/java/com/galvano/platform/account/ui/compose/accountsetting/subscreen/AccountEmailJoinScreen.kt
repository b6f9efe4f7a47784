/*
 * Builds a sign-up form that collects an email and a password and submits them through
 * AccountViewModel.linkEmail. Both values and their error messages live in remembered local state,
 * and each field revalidates itself on every change through EmailUtils. The password field's Done
 * action and the bottom button both submit the same way, passing a callback that writes back both
 * errors and moves focus to the first field still in error. The screen title is sent through
 * CallbackManager each time the function recomposes.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * The model defaults to the view model from the nearest owner, so a caller can pass in a shared
 * AccountViewModel instead.
 */
@Composable
fun AccountEmailJoinScreen(
    modifier: Modifier = Modifier,
    model: AccountViewModel = viewModel(),
) {
    // The activity found here is passed as the activity argument of every linkEmail call below.
    val context = getActivitySafely()
    val lds = LanguageDataAdapter.GetInstance()
    val typo = LocalAppTypography.current
    val dims = LocalAppDimensions.current
    val accountColors = LocalAppColors.current.account

    // 현재 화면 타이틀 설정
    CallbackManager.triggerCallback("TITLE_Text", lds.getString("etc_signup", "회원가입"))

    // A null error message means the field shows no error, and an empty email starts with no
    // error.
    var email by remember { mutableStateOf("") }
    var emailErrorMessage by remember { mutableStateOf<String?>(null) }

    // The first value is attached to the email field, and calling the second moves focus to that
    // field.
    val (emailFocusRequester, emailRequest) = rememberDelayedFocusRequester()

    var password by remember { mutableStateOf("") }
    var passwordErrorMessage by remember { mutableStateOf<String?>(null) }

    val (passwordFocusRequester, passwordRequest) = rememberDelayedFocusRequester()

    Column(
        modifier = modifier
    ) {
        // A fixed gap keeps the guidance text a set distance below the top of the column.
        Spacer(modifier = Modifier.height(dims.common.account.emailJoinTopPadding))
        Text(
            text = lds.getString("guide_enter_email_password", "회원가입을 위해 이메일과 비밀번호를 입력해주세요."),
            style = typo.emailContents
        )

        // 이메일 인풋
        Spacer(modifier = Modifier.weight(1f))

        // The email is revalidated on every keystroke. On gaining focus the error is cleared only
        // when the field is empty, so a non-empty invalid address keeps its message when the user
        // returns to it.
        CustomTextField(
            label = lds.getString("ui_register_email_account", "이메일 계정"),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            value = email,
            errorMessage = emailErrorMessage,
            onValueChange = {
                email = it
                emailErrorMessage = EmailUtils.getEmailValidationError(email)
            },
            onFocusChanged = {
                if (email.isEmpty()) emailErrorMessage = null
            },
            onDone = {
                emailErrorMessage = EmailUtils.getEmailValidationError(email)

                if (emailErrorMessage == null) {
                    // Focus moves to the password field only when the email passes validation;
                    // otherwise it stays on the email field with its error shown.
                    passwordRequest()
                }
            },
            focusRequester = emailFocusRequester,
        )

        Spacer(modifier = Modifier.height(dims.common.component.textFieldMargin))

        // 비밀번호 인풋
        CustomTextField(
            label = lds.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            value = password,
            errorMessage = passwordErrorMessage,
            onValueChange = {
                password = it
                passwordErrorMessage = EmailUtils.getPasswordValidationError(password)
            },
            onFocusChanged = {
                if (password.isEmpty()) passwordErrorMessage = null
            },

            focusRequester = passwordFocusRequester,
            onDone = {
                model.linkEmail(
                    activity = context,
                    email = email,
                    password = password,
                ) { emailError, passwordError ->
                    emailErrorMessage = emailError
                    // Both errors are overwritten by the result, so a null from linkEmail clears
                    // any message shown before.
                    passwordErrorMessage = passwordError

                    // The email error is checked first, so when both fields fail, focus goes to
                    // the email field.
                    if (emailErrorMessage != null) {
                        emailRequest()
                        return@linkEmail
                    } else if (passwordErrorMessage != null) {
                        passwordRequest()
                        return@linkEmail
                    }
                }
            }
        )

        // This weighted spacer and the one above the email field share the leftover height
        // equally, which centres the two inputs between the guidance text and the button.
        Spacer(modifier = Modifier.weight(1f))

        // 회원가입 완료
        CustomButton(
            text = lds.getString("btn_signup_complete", "회원가입 완료"),
            modifier = Modifier
                .fillMaxWidth()
                .height(dims.common.account.bottomBtnHeight),
            background = accountColors.bootomBtnBackground,
            textStyle = typo.accountSubBottomBtn,
            onClick = {
                model.linkEmail(
                    activity = context,
                    email = email,
                    password = password,
                ) { emailError, passwordError ->
                    emailErrorMessage = emailError
                    // This runs the same submit and error handling as the password field's Done
                    // action, so a change to one should be made to both.
                    passwordErrorMessage = passwordError

                    // As with Done, the email field takes focus first when both errors are set.
                    if (emailErrorMessage != null) {
                        emailRequest()
                        return@linkEmail
                    } else if (passwordErrorMessage != null) {
                        passwordRequest()
                        return@linkEmail
                    }
                }
            }
        )
    }
}
