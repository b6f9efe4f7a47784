/*
 * Shows the second step of email sign-up: the chosen email, a prompt, and a password field with a
 * submit button at the bottom. The password and its error message live in local remembered state,
 * and each keystroke re-runs validation. Both the keyboard Done action and the primary button send
 * the email and current password to model.joinEmail. If joinEmail reports an error through its
 * callback, the message appears under the field and focus goes back to it. The bottom link leaves
 * this step by switching the model to the Login1 screen.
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
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

/**
 * 이메일 회원가입 비밀번호 설정 2단계 화면
 *
 * @param modifier Modifier
 * @param model 이메일 인증 ViewModel
 * @param email 회원가입할 이메일 주소
 */
@Composable
fun EmailJoinPasswordScreen2(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel(),
    email: String
) {
    // The activity is used both for the toast that shows the full email and for the joinEmail
    // calls.
    val activity = getActivitySafely()
    val localization = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // This call sits directly in the composable body, so the title callback fires again on every
    // recomposition, not only once.
    CallbackManager.triggerCallback(
        "TITLE_Text",
        localization.getString("etc_signup", "회원가입")
    )

    // State
    var password by remember { mutableStateOf("") }
    // Null means no error is shown; it is set by validation while typing and by the joinEmail
    // error callback.
    var passErrorMessage by remember { mutableStateOf<String?>(null) }
    
    // Destructured into the requester attached to the password field and a function that asks for
    // focus, which is called after a failed join so the user can retype.
    val (passwordFocus, requestPasswordFocus) = rememberDelayedFocusRequester()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. 입력한 이메일 표시
        EllipsisClickableText(
            text = email,
            style = typography.emailAccount,
            onClick = { MessageUtils.toast(activity, email, true) }
        )

        // 2. 안내 문구
        Text(
            text = localization.getString("auth_password_signup_prompt", "비밀번호를 입력하여 회원가입을 완료해주세요."),
            style = typography.emailContents
        )

        Spacer(modifier = Modifier.height(dimensions.common.email.joinPasswordScreen2Padding))

        // 3. 비밀번호 입력 필드
        CustomTextField(
            label = localization.getString("ui_register_password", "비밀번호"),
            isPassword = true,
            value = password,
            errorMessage = passErrorMessage,
            onValueChange = { 
                password = it
                passErrorMessage = EmailUtils.getPasswordValidationError(password)
            },
            focusRequester = passwordFocus,
            onFocusChanged = { 
                if (password.isEmpty()) passErrorMessage = null
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            onDone = {
                model.joinEmail(activity, email, password) { emailError, passwordError ->
                    passErrorMessage = passwordError ?: emailError
                    requestPasswordFocus()
                }
            }
        )

        // Inside the Column, weight(1f) takes all leftover height, so EmailBottomContent stays at
        // the bottom whatever the screen size.
        Spacer(modifier = Modifier.weight(1f))

        // 4. 하단 버튼 및 링크
        EmailBottomContent(
            localization.getString("btn_signup", "가입하기"),
            { 
                 model.joinEmail(activity, email, password) { emailError, passwordError ->
                    passErrorMessage = passwordError ?: emailError
                    // Same handler as the keyboard Done action, so both paths show the error and
                    // return focus the same way.
                    requestPasswordFocus()
                }
            },
            localization.getString("auth_use_different_email_prompt", "다른 이메일을 사용하시겠습니까?"),
            { 
                model.changeScreen(ScreenState.Login1)
            }
        )
    }
}
