/*
 * Shows one step of changing an email account's password: either checking the current password or
 * entering a new one, depending on the state carried in EmailChangeData. Labels, prompt and button
 * text come from LanguageDataAdapter with Korean fallbacks, and the title is pushed out through
 * CallbackManager. The password and its error text live in remembered state. The IME Done action
 * and the bottom button both hand the password to AccountViewModel.requestChangePassword, and
 * whatever that call passes to its callback becomes the field's error text before focus returns to
 * the field.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.CustomTextField
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.account.ui.compose.utils.rememberDelayedFocusRequester
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

@Composable
fun AccountEmailPwChangeScreen(
    modifier: Modifier = Modifier,
    viewModel: AccountViewModel = viewModel(),
    emailData: EmailChangeData,
) {
    val context = getActivitySafely()
    val languageAdapter = LanguageDataAdapter.GetInstance()
    val dims = LocalAppDimensions.current.common.account
    val typography = LocalAppTypography.current
    val colors = LocalAppColors.current.account
    // Runs directly in the composable body, so the title is sent again on every recomposition, not
    // only when the screen first appears.
    CallbackManager.triggerCallback("TITLE_Text", languageAdapter.getString("ui_email_change_password", "비밀번호 변경"))
    
    var password by remember { mutableStateOf("") }
    // errorMessage is recomputed by EmailUtils.getPasswordValidationError on every keystroke. It
    // is cleared when focus leaves an empty field and overwritten by whatever the view model
    // callback reports.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    
    // 비밀번호 필드 Focus Requester
    val (passwordFocusRequester, requestPasswordFocus) = rememberDelayedFocusRequester()
    
    // Only EmailChangeState.CheckPw gets the current-password texts with a "다음" button. Every
    // other state falls through to the new-password texts with a "완료" button.
    val (labelText, buttonText, messageText) = if (emailData.state == EmailChangeState.CheckPw) {
        Triple(
            languageAdapter.getString("ui_register_password", "비밀번호"),
            languageAdapter.getString("ui_button_title_next", "다음"),
            languageAdapter.getString("auth_account_password_prompt", "계정의 비밀번호를 입력해주세요.")
        )
    } else {
        Triple(
            languageAdapter.getString("ui_email_new_password", "새 비밀번호"),
            languageAdapter.getString("ui_completed", "완료"),
            languageAdapter.getString("auth_new_password_prompt", "계정에 사용할 새 비밀번호를 입력해주세요.")
        )
    }
    
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tapping the account text shows the full address in a toast.
        Spacer(Modifier.height(dims.emailJoinTopPadding))
        // 계정 표시
        EllipsisClickableText(
            text = emailData.email,
            style = typography.emailAccount,
            onClick = {
                MessageUtils.toast(context, emailData.email, true)
            }
        )
        Text(text = messageText, style = typography.emailContents)
        
        Spacer(Modifier.height(dims.emailJoinSubPadding))

        // 비밀번호 입력 필드
        CustomTextField(
            label = labelText, useAutoFocus = true,
            value = password, errorMessage = errorMessage,
            onValueChange = { newValue ->
                password = newValue
                errorMessage = EmailUtils.getPasswordValidationError(password)
            },
            focusRequester = passwordFocusRequester,
            onFocusChanged = {
                if (password.isEmpty()) errorMessage = null
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            onDone = {
                viewModel.requestChangePassword(context, emailData, password) { error ->
                    errorMessage = error
                    // Requesting focus after the callback puts the cursor back in the field so the
                    // password can be corrected right away.
                    requestPasswordFocus()
                }
            }
        )
        
        // Weight 1f takes all remaining height in the Column, pinning the button to the bottom. It
        // only has space to fill if the passed modifier gives the Column a bounded height.
        Spacer(Modifier.weight(1f))
        
        // 확인 버튼
        CustomButton(
            modifier = Modifier.fillMaxWidth().height(dims.bottomBtnHeight),
            text = buttonText,
            background = colors.bootomBtnBackground,
            textStyle = typography.accountSubBottomBtn
        ) {
            // Same call and callback as the IME Done action, so the keyboard and the button submit
            // the same way. The current password is sent even while a local validation error is
            // showing.
            viewModel.requestChangePassword(context, emailData, password) { error ->
                errorMessage = error
                requestPasswordFocus()
            }
        }
    }
}
