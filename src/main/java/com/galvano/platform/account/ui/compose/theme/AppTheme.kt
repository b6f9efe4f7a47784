/*
 * Holds the theme values the Compose screens read through three composition locals: colours, text
 * styles and sizes. JoypleTheme picks the light or dark palette from the server's login settings.
 * It provides that palette together with typography built from the same palette, so text colours
 * follow the chosen palette. Sizes are not provided there and stay at appDimensions. Screens
 * outside JoypleTheme get the dark palette and its matching typography by default.
 */
package com.galvano.platform.account.ui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.ui.compose.theme.dimensions.AccountDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.CommonDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.ComponentDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.DirectionalDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.EmailDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.ExteralPaymentDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.FacebookDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.LoginDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.MenuDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.PaymentLimitDimensions
import com.galvano.platform.account.ui.compose.theme.dimensions.TitleDimensions
import com.galvano.platform.common.JoypleGameInfoManager
import com.weltatec.basics.ui.theme.AppColors
import com.weltatec.basics.ui.theme.DarkColor
import com.weltatec.basics.ui.theme.LightColor

/** The colours, text styles and sizes of the SDK's Compose screens; JoypleTheme sets them by the login UI's theme. */
val LocalAppColors = staticCompositionLocalOf { DarkColor }
/**
 * The default typography is built from DarkColor too, so without a provider the text colours still
 * agree with the default palette.
 */
val LocalAppTypography = staticCompositionLocalOf { appTypography(DarkColor) }
/**
 * The factory reads appDimensions only when it is invoked, after this file's top-level values are
 * set; a plain value here would read appDimensions, declared further down, before it is
 * initialised.
 */
val LocalAppDimensions = staticCompositionLocalOf { appDimensions }

/** The DARK or LIGHT palette of the server's login UI settings (DARK without them) around content. */
@Composable
fun JoypleTheme(content: @Composable () -> Unit) {
    // This is read on each composition of JoypleTheme, so the palette follows whatever auth info
    // the manager holds at that moment.
    val authInfo = JoypleGameInfoManager.GetInstance().joypleAuthInfo
    // Only an explicit LIGHT theme selects LightColor; missing auth info, a missing theme or any
    // other value falls back to DarkColor.
    val colors = if (authInfo?.theme == JoypleThemeType.LIGHT) LightColor else DarkColor
    // Both locals are static, so a change of palette recomposes the whole content rather than only
    // its readers; LocalAppDimensions is left at its default.
    CompositionLocalProvider(LocalAppColors provides colors, LocalAppTypography provides appTypography(colors)) {
        content()
    }
}

/** Text styles in the palette's text colours. */
fun appTypography(colors: AppColors): AppTypography {
    // The palette's default contents colour is used by every style below that names no colour of
    // its own.
    val text = colors.default.contents
    // size is taken as sp, and bold picks Bold over Normal; for example, style(17,
    // colors.title.text, true) gives 17sp bold in the title colour, while style(14) gives 14sp
    // normal in the default contents colour.
    fun style(size: Int, color: Color = text, bold: Boolean = false) =
        TextStyle(color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    // Sizes run from 12sp for alerts and sub-contents to 17sp for titles; styles such as
    // accountUserKey pass bold by name so they keep the default colour.
    return AppTypography(
        title = style(17, colors.title.text, true), menuContent = style(15, colors.menu.content), loginContent = style(14),
        loginBtn = style(15, colors.login.btnText, true), emailAccount = style(15, colors.email.account), emailContents = style(14),
        emailSubContents = style(12, colors.email.subContents), emailLinkContents = style(13, colors.email.account),
        emailBottomContents = style(13), emailBtn = style(15, colors.email.bootomBtnText, true),
        editTitle = style(13, colors.component.editTitle), editPlaceHolder = style(14, colors.component.editTextPlaceholder),
        editContents = style(14, colors.component.editContents), editAlert = style(12, colors.component.editAlert),
        facebookContents = style(14), facebookSubContents = style(12),
        countrySelectContents = style(15), countryContents = style(14),
        policyContents = style(14, colors.policyContents), policyBtn = style(15, colors.policyAgreeTitle, true),
        immediateContents = style(13, colors.onlyPolicyContents), policyTitleContents = style(15, colors.policyTitle, true),
        countryInputContents = style(14), countryInputPlaceHolderContents = style(14, colors.countryPlaceHolder),
        accountContent = style(14), accountUserKey = style(15, bold = true), accountLinkBtn = style(14),
        accountEmailChangePassword = style(14, colors.account.changePassword), accountSubBottomBtn = style(15, bold = true),
        linkContent = style(13), paymentLimitContext = style(14), paymentLimitCountryContext = style(14), countryReset = style(13),
        dropdownItem = style(14, colors.component.dropdownItem),
        externalPaymentTitle = style(17, colors.payment.title, true), externalPaymentNamePrice = style(15, colors.payment.productNamePrice),
        externalPaymentBtn = style(15, colors.payment.btnExternalText, true), externalPaymentInAppBtn = style(15, colors.payment.btnInappText),
        externalPaymentBenefitBadge = style(12, colors.payment.externalBenefitBadge),
        externalPaymentBenefitDescription = style(13, colors.payment.externalBenefitDescription), externalPaymentOr = style(13, colors.payment.orText)
    )
}

/**
 * These fixed sizes are the same for both palettes, since nothing here reads the theme;
 * constructors called without arguments, such as MenuDimensions(), keep their own defaults. In
 * AccountLinkerScreen, for instance, linkIconSmaillSize gives the 32dp logo box and
 * linkEmailIconSpace gives the 8dp row padding and gap.
 */
val appDimensions = AppDimensions(
    common = CommonDimensions(
        title = TitleDimensions(heightSize = 48.dp, btnsize = 24.dp),
        menu = MenuDimensions(),
        login = LoginDimensions(landscapeTopPadding = 16.dp, longEtcBtnWidth = 280.dp, shortEtcBtnSize = 48.dp),
        account = AccountDimensions(
            bottomBtnHeight = 48.dp, bulletedSpacing = 6.dp, copyBtnSize = 24.dp, deleteContentPadding = 20.dp,
            emailJoinSubPadding = 12.dp, emailJoinTopPadding = 24.dp, helpIconSize = 24.dp, iconPadding = 8.dp,
            linkContentPadding = 16.dp, linkEmailChangeLayoutWidth = 280.dp, linkEmailIconSize = 24.dp, linkEmailIconSpace = 8.dp,
            linkEmailLayoutWidth = 280.dp, linkIconContentHeight = 48.dp, linkIconLargeColumnSpace = 12.dp, linkIconLargeSize = 40.dp,
            linkIconRow1Space = 12.dp, linkIconRow2Space = 12.dp, linkIconSmailColumnSpace = 8.dp, linkIconSmaillSize = 32.dp,
            mainTopPadding = 20.dp, subContentPadding = 16.dp, subContentSpacing = 8.dp, userKeyContentSize = 48.dp,
            userKeyContentStartPadding = 16.dp, userKeyContentTopPadding = 12.dp, withdrawIconSize = 20.dp
        ),
        email = EmailDimensions(
            bottomContentPadding = 16.dp, bottomContentSize = 96.dp, btnHeight = 48.dp, contentPadding = 20.dp,
            contentWidthSize = 320.dp, findCheckSize = 48.dp, findContentPadding = 16.dp, findScreenPadding = 20.dp,
            joinPasswordScreen1Padding = 20.dp, joinPasswordScreen2Padding = 20.dp, loginScreen1Padding = 20.dp, loginScreen2Padding = 20.dp
        ),
        facebook = FacebookDimensions(),
        component = ComponentDimensions(textFieldMargin = 8.dp),
        paymentLimit = PaymentLimitDimensions(),
        exteralPayment = ExteralPaymentDimensions(),
        countryBtnHeight = 48.dp,
        policyContentHeight = 48.dp, policySpacing = 8.dp, policyBtnHeight = 48.dp, policyPaddingStartEnd = 20.dp,
        policyDefaultSpacer = 16.dp, policyDefaultRadius = 6.dp, policyMainSize = 320.dp, onlyPolicyContentHeight = 40.dp,
        onlyPolicySpacer = 12.dp
    ),
    directional = DirectionalDimensions(
        loginLognBtnHeight = 48.dp, loginLongBtnPadding = 8.dp, loginLongBtnWidth = 280.dp, loginLongShortBtnPadding = 12.dp,
        loginPadding = 20.dp, loginPaddingStartEnd = 24.dp, loginShortBtn1Padding = 8.dp, loginShortBtn2Padding = 8.dp,
        loginShortBtn3Padding = 8.dp, loginShortBtnSize = 48.dp, loginSubEtc1Padding = 8.dp, loginSubEtc2Padding = 8.dp,
        loginSubEtc3Padding = 8.dp, loginSubEtc4Padding = 8.dp, loginSubEtc5Padding = 8.dp, loginSubEtc6Padding = 8.dp,
        loginTopEtc1Padding = 8.dp, loginTopEtc2Padding = 8.dp, loginTopEtc3Padding = 8.dp, loginTopEtc4Padding = 8.dp,
        loginTopEtc5Padding = 8.dp, loginTopEtc6Padding = 8.dp, loginTopPadding = 24.dp, mainMinHeight = 400.dp
    )
)
