/*
 * Draws the title bar for the policy and country screens: a box with a fixed height and a
 * background colour, holding a row whose centred text is looked up through LanguageDataAdapter. On
 * the CountrySelect screen the row also gets a leading spacer and a trailing tinted close icon
 * that calls onCloseClick. Every other screen shows only the combined title.
 */
package com.galvano.platform.common.policy.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel

@Composable
internal fun PolicyMainTitle(
    policyType: PolicyAndCountryViewModel.PolicyScreen,
    onCloseClick: () -> Unit = {}
) {
    // Colors, typography and dimensions come from composition locals, so this must be called under
    // a theme that provides them.
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    val dimensions = LocalAppDimensions.current
    val dataAdapter = LanguageDataAdapter.GetInstance()
    Column {
        Box(
            modifier =
                Modifier
                    .height(dimensions.common.title.heightSize)
                    .background(colors.title.background)) {
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterStart)) {
                    // The combined country-and-policy title is the starting value, and each
                    // getString call passes a Korean default alongside its key.
                    var title: String =dataAdapter.getString("country_region_and_policy","국가·지역 설정 및 이용 약관")
                    if (policyType == PolicyAndCountryViewModel.PolicyScreen.CountrySelect) {
                        title = dataAdapter.getString("country_settings","국가·지역 설정")
                        // The spacer has the same size as the close icon at the far end, so the
                        // weighted text is centred between equal margins.
                        Spacer(modifier = Modifier.size(dimensions.common.title.btnsize))
                    }
                     // weight(1F, true) makes the text fill whatever width the spacer and icon
                     // leave, and a long title wraps to at most two lines.
                     Text(
                            text = title,
                            modifier = Modifier.align(alignment = Alignment.CenterVertically).weight(1F, true),
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            style = typography.title
                        )

                    // onCloseClick defaults to a no-op, so if the caller passes no handler,
                    // tapping the icon does nothing.
                    if (policyType == PolicyAndCountryViewModel.PolicyScreen.CountrySelect) {
                        Image(
                            modifier = Modifier
                                .size(dimensions.common.title.btnsize)
                                .align(alignment = Alignment.CenterVertically)
                                .clickable(enabled = true) {
                                   onCloseClick.invoke()
                                },
                            painter = painterResource(R.drawable.title_close),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(colors.title.text)
                        )
                    }
                }
            }
        }
}
