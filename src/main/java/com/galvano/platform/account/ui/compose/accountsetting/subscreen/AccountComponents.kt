/*
 * Draws an account information block: a header row with the localized user-key label and,
 * optionally, a withdraw action on the right, then a rounded box that shows the user key next to a
 * copy button. Every label is looked up through LanguageDataAdapter by key, with Korean text
 * passed as the second argument. Sizes, colors and text styles come from the theme's composition
 * locals, so the function must run inside a theme that provides them. It keeps no state of its own
 * and only forwards clicks to the caller's callbacks.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * By default the withdraw action is hidden and both callbacks do nothing, so a caller that only
 * shows the key needs to pass just userKey.
 */
@Composable
fun RenderAccountInfo(
    // data
    userKey: String,
    isShowWithdrawBtn: Boolean = false,

    // events
    onClickWithDraw: () -> Unit = {},
    onClickCopy: () -> Unit = {}
) {
    // These lookups run again on every recomposition, so label and theme changes show up the next
    // time the block is drawn.
    val languageDataAdapter = LanguageDataAdapter.GetInstance()
    val typo = LocalAppTypography.current
    val accountDimension = LocalAppDimensions.current.common.account
    val accountColors = LocalAppColors.current.account

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // User Key
        Row(
            modifier = Modifier
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
        ) {
            val userKeyStr = languageDataAdapter.getString("ui_profile_userkey_label_title", "회원번호")
            Text(userKeyStr, style = typo.accountContent)
            // A weighted spacer with fill set to true takes all leftover width, which pushes the
            // withdraw action to the right edge of the header.
            Spacer(modifier = Modifier.weight(1f, true))
            // When this is false, the header holds only the label and the spacer.
            if (isShowWithdrawBtn) {
                // The clickable modifier sits on the inner row, so both the icon and its text
                // respond to a tap.
                Row(
                    modifier = Modifier.clickable(onClick = onClickWithDraw, enabled = true),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The content description is null because the text beside the icon already
                    // names the action, and the icon is tinted with the same color as that text.
                    Image(
                        painter = painterResource(R.drawable.account_delete),
                        contentDescription = null,
                        modifier = Modifier
                            .size(accountDimension.withdrawIconSize)
                            .align(Alignment.CenterVertically),
                        colorFilter = ColorFilter.tint(accountColors.withDrawIcon)
                    )
                    Spacer(modifier = Modifier.width(accountDimension.iconPadding))
                    val withDrawStr = languageDataAdapter.getString("ui_withdraw_withdraw_top_title", "회원 탈퇴")
                    Text(withDrawStr, color = accountColors.withDrawIcon, style = typo.accountContent)
                }
            }

        }
        Spacer(modifier = Modifier.height(accountDimension.subContentPadding))
        // Clip comes before background so the fill follows the 4dp rounded corners, and the fixed
        // height sets the size of the whole key box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(accountDimension.userKeyContentSize)
                .clip(RoundedCornerShape(4.dp))
                .background(accountColors.subContentBackground),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The start padding is used on both the left and right sides, and the top padding on
            // both the top and bottom.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = accountDimension.userKeyContentStartPadding,
                        top = accountDimension.userKeyContentTopPadding,
                        end = accountDimension.userKeyContentStartPadding,
                        bottom = accountDimension.userKeyContentTopPadding
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The text and the spacer below both have weight 1, so they split the width left
                // over after the button equally. For example, 200dp left over gives the key 100dp
                // and the spacer 100dp.
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(1f, true),
                    text = userKey,
                    style = typo.accountUserKey
                )
                Spacer(modifier = Modifier.weight(1f, true))
                val copyStr = languageDataAdapter.getString("auth_copy", "복사")
                // The button fills the padded row's height and is at least copyBtnSize wide, but
                // it can grow wider for a longer translated label.
                CustomButton(
                    modifier = Modifier.fillMaxHeight().widthIn(min = accountDimension.copyBtnSize),
                    copyStr,
                    accountColors.copyBtnBackground,
                    typo.accountContent,
                    5.dp,
                    onClick = onClickCopy
                )
            }
        }
    }
}
