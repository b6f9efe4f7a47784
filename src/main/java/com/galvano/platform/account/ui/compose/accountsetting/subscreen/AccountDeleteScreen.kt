/*
 * Renders the account withdrawal screen inside a top-aligned Column. It publishes a localized
 * title through CallbackManager and shows the login user key with a copy action. Three bulleted
 * guide lines follow, and two of them have the game's withdrawal grace period substituted in. A
 * bottom button hands the withdrawal to the AccountViewModel. Both user actions reach the view
 * model with the same activity reference obtained at the top.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.components.BulletedText
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter

@Composable
internal fun AccountDeleteScreen(modifier : Modifier = Modifier, viewModel : AccountViewModel = viewModel() ){
    val context = getActivitySafely()
    val languageAdaptor = LanguageDataAdapter.GetInstance()
    val appTypography = LocalAppTypography.current
    val accountDimensions = LocalAppDimensions.current.common.account
    val appColors = LocalAppColors.current.account

    // This is a plain call in the composable body, so it runs on each composition of this screen
    // and resends the title under the "TITLE_Text" key. Each getString call pairs a language key
    // with Korean text.
    CallbackManager.triggerCallback("TITLE_Text",
        languageAdaptor.getString("ui_withdraw_withdraw_top_title", "회원 탈퇴"))

    // Every "{}" in the two guide strings below is replaced with this value's toString. For
    // example, 7 turns "{}일이 지나면" into "7일이 지나면".
    val cooldownDay = JoypleGameInfoManager.GetInstance().withdrawalGracePeriod

    Column(modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        Spacer(modifier = Modifier.height(height =  accountDimensions.deleteContentPadding))

        // Shows the key from Profile.getLoginUserKey(). Copying is delegated to
        // viewModel.userKeyCopy with the activity from getActivitySafely.
        RenderAccountInfo(Profile.getLoginUserKey(),
            onClickCopy = { viewModel.userKeyCopy(activity = context)  })

        Spacer(modifier = Modifier.height(accountDimensions.deleteContentPadding))
        //회원탈퇴 신청 즉시 계정은 비활성화됩니다.
        BulletedText(text =  languageAdaptor.getString("auth_withdrawal_immediate_deactivation_guide",  "회원탈퇴 신청 즉시 계정은 비활성화됩니다."),
            textStyle = appTypography.accountContent,
            margin = accountDimensions.bulletedSpacing)
        //탈퇴 신청 후 {}일 이내에 로그인 시 탈퇴를 취소할 수 있습니다.
        BulletedText(text = languageAdaptor.getString("auth_withdrawal_cancel_guide", "탈퇴 신청 후 {}일 이내에 로그인 시 탈퇴를 취소할 수 있습니다.").replace("{}", cooldownDay.toString()),
            textStyle = appTypography.accountContent,
            margin = accountDimensions.bulletedSpacing)
        //{}일이 지나면 계정은 영구적으로 삭제되며, 삭제된 게임 데이터 및 정보는 복구할 수 없습니다.
        BulletedText(text = languageAdaptor.getString("auth_withdrawal_permanent_deletion_guide", "{}일이 지나면 계정은 영구적으로 삭제되며, 삭제된 게임 데이터 및 정보는 복구할 수 없습니다.").replace("{}", cooldownDay.toString()),
            textStyle = appTypography.accountContent,
            margin = accountDimensions.bulletedSpacing)
        // The weight takes the Column's leftover height and pushes the button to the bottom. This
        // holds only when the caller's modifier gives the Column a bounded height.
        Spacer(modifier = Modifier.weight(1f))
        // A tap calls viewModel.withdraw directly. This screen has no confirmation step between
        // the tap and the request.
        CustomButton(
            text = languageAdaptor.getString("auth_withdrawal", "탈퇴하기"),
            background = appColors.bootomBtnBackground,
            textStyle = appTypography.accountSubBottomBtn,
            modifier = Modifier
                .fillMaxWidth()
                .height(accountDimensions.bottomBtnHeight),
            onClick = { viewModel.withdraw(activity = context) })
    }
}
