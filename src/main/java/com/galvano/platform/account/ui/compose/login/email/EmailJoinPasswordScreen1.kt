/*
 * Renders the sign-up prompt for an email that matched no account: the address, a not-found
 * message, a help link and the bottom sign-up actions. The address can be tapped to toast it in
 * full, and the help link hands the activity to EmailViewModel.requestHelp. Navigation happens
 * only through viewModel.changeScreen. Registering a password moves to JoinPassword2 with the same
 * email, while choosing another email returns to Login1.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.components.StyledUnderlinedText
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.MessageUtils

/**
 * viewModel() resolves the instance scoped to the nearest ViewModelStoreOwner, so screens under
 * the same owner share one EmailViewModel.
 */
@Composable
fun EmailJoinPasswordScreen1(
    modifier: Modifier = Modifier,
    viewModel: EmailViewModel = viewModel(),
    email: String
) {
    // The same activity reference is reused by the toast and the help request.
    val context = getActivitySafely()
    val langDb = LanguageDataAdapter.GetInstance()
    val commonDimensions = LocalAppDimensions.current.common
    val typography = LocalAppTypography.current

    // Because this call sits directly in the composable body, it fires on every recomposition, not
    // once per screen visit.
    CallbackManager.triggerCallback("TITLE_Text", langDb.getString("ui_login_login_top_title", "로그인") + " / " + langDb.getString("etc_signup", "회원가입") )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. 이메일 섹션

        EllipsisClickableText(
            text = email,
            style = typography.emailAccount,
            onClick = { MessageUtils.toast(context, email, true) }
        )

        Text(
            text = langDb.getString("auth_account_not_found_error", "계정을 찾을 수 없습니다. 이메일을 다시 확인하거나 회원가입을 해주세요."),
            style = typography.emailContents
        )

        // This is a fixed themed gap, whereas the weight(1f) spacer below takes the leftover
        // height and pushes the bottom actions down.
        Spacer(modifier = Modifier.height(commonDimensions.email.joinPasswordScreen1Padding))

        // 2. 도움말 섹션
        StyledUnderlinedText(
            normalText = langDb.getString("link_need_help", "도움이 더 필요하신가요?"),
            normalStyle = typography.emailSubContents,
            underlinedText = langDb.getString("link_help", "문의하기"),
            underlinedStyle = typography.emailLinkContents,
            onClick = { viewModel.requestHelp(context) }
        )

        // [스페이서] 중단 영역과 하단 영역 사이의 빈 공간을 채움
        Spacer(modifier = Modifier.weight(1f))

        // 3. 하단 가입/재입력 영역
        EmailBottomContent(
            langDb.getString("btn_register_password_signup", "비밀번호 등록하고 회원가입"),
            { viewModel.changeScreen(ScreenState.JoinPassword2(email)) },
            langDb.getString("auth_use_different_email_prompt", "다른 이메일을 사용하시겠습니까?"),
            { viewModel.changeScreen(ScreenState.Login1) }
        )
    }
}
