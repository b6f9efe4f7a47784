/*
 * Collects an email address for a password reset and sends it to the view model. The typed text
 * and its error message live in two remembered states, and each edit revalidates the text.
 * Pressing Done on the keyboard and tapping the bottom button both run the same findPassword
 * request with the current text. On success that text goes to onFindPasswordSuccess; on failure
 * the returned error appears under the field and focus moves back to it. The help link calls
 * requestHelp, and the title is pushed through CallbackManager.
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
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
fun EmailFindScreen(
    modifier: Modifier = Modifier,
    viewModel: EmailViewModel = viewModel(),
    email: String
) {
    val context = getActivitySafely()
    val languageData = LanguageDataAdapter.GetInstance()
    val dimens = LocalAppDimensions.current
    val typography = LocalAppTypography.current
    val title = languageData.getString("ui_finding_password", "비밀번호 찾기")
    // This sits in the composable body, so it runs on every recomposition and resends the title
    // each time the screen redraws, not just once.
    CallbackManager.triggerCallback("TITLE_Text", title)

    // remember has no key, so only the email passed on first composition seeds the field; if a
    // later call passes a different email, it is ignored while this state stays remembered.
    val emailFindState = remember { mutableStateOf(email) }
    val emailErrorText = remember { mutableStateOf<String?>(null) }
    val (emailFocusRequester, requestEmailFocus) = rememberDelayedFocusRequester()

    Column(
        modifier = modifier
    ) {
        val inputEmailText = languageData.getString(
            "guide_enter_email_for_temp_pw",
            "이메일을 입력해주세요. 입력한 이메일로 임시 비밀번호가 발동됩니다."
        )
        Text(
            text = inputEmailText,
            style = typography.emailContents
        )
        Spacer(modifier = Modifier.height(dimens.common.email.findScreenPadding))
        val emailHint = languageData.getString(
            "ui_register_email_account",
            "이메일 계정"
        )

        CustomTextField(
            label = emailHint,
            value = emailFindState.value,
            errorMessage = emailErrorText.value,
            onValueChange = remember(emailFindState, emailErrorText) {
                { newValue: String ->
                    emailFindState.value = newValue
                    // The error is recomputed from the new text on each keystroke, so the message
                    // under the field always matches what is currently typed.
                    emailErrorText.value = EmailUtils.getEmailValidationError(emailFindState.value)
                }
            },
            focusRequester = emailFocusRequester,
            onFocusChanged = remember(emailFindState, emailErrorText) {
                {
                    // Clears any error when focus changes while the field is empty, so a blank
                    // field does not keep showing an error.
                    if (emailFindState.value.isEmpty()) emailErrorText.value = null
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            onDone = {
                viewModel.findPassword(
                    activity = context,
                    email = emailFindState.value,
                    onSuccess = {
                        viewModel.onFindPasswordSuccess(emailFindState.value)
                    },
                    onFailure = { error ->
                        emailErrorText.value = error
                        requestEmailFocus()
                    }
                )
            }
        )

        // Within the Column, weight(1f) makes this spacer take all leftover height, which pushes
        // the bottom content down to the bottom edge.
        Spacer(modifier = Modifier.weight(1f))
        val buttonText = languageData.getString("ui_button_title_next","다음")
        EmailBottomContent(
            buttonText,
            {
                // This is the same request as the keyboard's onDone above; change both together so
                // the Done key and the button keep behaving alike.
                viewModel.findPassword(
                    activity = context,
                    email = emailFindState.value,
                    onSuccess = {
                        viewModel.onFindPasswordSuccess(emailFindState.value)
                    },
                    onFailure = { error ->
                        emailErrorText.value = error
                        requestEmailFocus()
                    }
                )
            },
            languageData.getString("link_need_help","도움이 더 필요하신가요?"),
            {
                // The help link hands the activity from getActivitySafely to the view model.
                viewModel.requestHelp(context)
            }
        )
    }
}
