/*
 * Draws the bottom area of an email login screen: a full-width button and, below it, an optional
 * clickable text link. Colors, sizes and text styles come from the theme's composition locals, so
 * it must be called inside a theme that provides them.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.weltatec.basics.ui.theme.AppColors
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.AppTypography
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions

/**
 * btnOnClick runs when the button is pressed. bootomOnClick defaults to a no-op, so passing only
 * link text gives a link that does nothing when tapped.
 */
@Composable
fun EmailBottomContent(
    btnText: String,
    btnOnClick: () -> Unit,
    bootomLinkText: String? = null,
    bootomOnClick: () -> Unit = {}
) {
    // Each .current value comes from the nearest provider above this call in the composition tree.
    val colors: AppColors = LocalAppColors.current
    val dimensions: AppDimensions = LocalAppDimensions.current
    val typography: AppTypography = LocalAppTypography.current

    // The column has a fixed height, so the button, spacer and link share that height rather than
    // sizing the column to fit them.
    Column(
        modifier = Modifier
            .height(dimensions.common.email.bottomContentSize),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //하단 버튼
        CustomButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensions.common.email.btnHeight),
            text = btnText,
            background = colors.email.bootomBtnBackground,
            textStyle = typography.emailBtn,
            onClick = btnOnClick
        )

        // The spacer is always added, so the gap below the button stays even when no link is
        // shown.
        Spacer(modifier = Modifier.height(dimensions.common.email.bottomContentPadding))

        // The link is shown only when its text is non-null. Its align call centers it, while the
        // column's other children start at the left edge.
        if (bootomLinkText != null) {
            // 하단 링크 텍스트
            Text(
                text = bootomLinkText,
                style = typography.emailBottomContents,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable { bootomOnClick() }
            )
        }
    }
}
