/*
 * Holds the Dp sizes that the account screens are laid out with, grouped by screen or part: title
 * bar, login, email, account settings, shared components, and the login sizes that change with
 * orientation. Each data class is an immutable value whose equals, hashCode, toString, copy and
 * componentN functions Kotlin generates from its constructor sizes. A whole set can be passed
 * around as one object, and a variant can be derived with copy.
 */
package com.galvano.platform.account.ui.compose.theme.dimensions

import androidx.compose.ui.unit.Dp

/** The title bar: its height and the size of its buttons. */
data class TitleDimensions(val heightSize: Dp, val btnsize: Dp)

/**
 * MenuDimensions and the three classes after it carry no sizes. Being plain classes rather than
 * data classes, each instance is equal only to itself.
 */
class MenuDimensions

class FacebookDimensions

class PaymentLimitDimensions

class ExteralPaymentDimensions

/**
 * A variant can be made with copy, e.g. copy(landscapeTopPadding = 24.dp) keeps longEtcBtnWidth
 * and shortEtcBtnSize as they were.
 */
data class LoginDimensions(val landscapeTopPadding: Dp, val longEtcBtnWidth: Dp, val shortEtcBtnSize: Dp)

data class ComponentDimensions(val textFieldMargin: Dp)

/**
 * None of the twelve sizes has a default, so whoever builds one must give every value. All are Dp,
 * so positional arguments follow this declared order exactly.
 */
data class EmailDimensions(
    val bottomContentPadding: Dp,
    val bottomContentSize: Dp,
    val btnHeight: Dp,
    val contentPadding: Dp,
    val contentWidthSize: Dp,
    val findCheckSize: Dp,
    val findContentPadding: Dp,
    val findScreenPadding: Dp,
    val joinPasswordScreen1Padding: Dp,
    val joinPasswordScreen2Padding: Dp,
    val loginScreen1Padding: Dp,
    val loginScreen2Padding: Dp
)

/**
 * equals compares all 27 sizes, so two sets that differ in one padding are unequal. A copy that
 * changes one size keeps the other 26.
 */
data class AccountDimensions(
    val bottomBtnHeight: Dp,
    val bulletedSpacing: Dp,
    val copyBtnSize: Dp,
    val deleteContentPadding: Dp,
    val emailJoinSubPadding: Dp,
    val emailJoinTopPadding: Dp,
    val helpIconSize: Dp,
    val iconPadding: Dp,
    val linkContentPadding: Dp,
    val linkEmailChangeLayoutWidth: Dp,
    val linkEmailIconSize: Dp,
    val linkEmailIconSpace: Dp,
    val linkEmailLayoutWidth: Dp,
    val linkIconContentHeight: Dp,
    val linkIconLargeColumnSpace: Dp,
    val linkIconLargeSize: Dp,
    val linkIconRow1Space: Dp,
    val linkIconRow2Space: Dp,
    val linkIconSmailColumnSpace: Dp,
    val linkIconSmaillSize: Dp,
    val mainTopPadding: Dp,
    val subContentPadding: Dp,
    val subContentSpacing: Dp,
    val userKeyContentSize: Dp,
    val userKeyContentStartPadding: Dp,
    val userKeyContentTopPadding: Dp,
    val withdrawIconSize: Dp
)

/** Sizes of the login screen that differ between portrait and landscape. */
data class DirectionalDimensions(
    val loginLognBtnHeight: Dp,
    val loginLongBtnPadding: Dp,
    val loginLongBtnWidth: Dp,
    val loginLongShortBtnPadding: Dp,
    val loginPadding: Dp,
    val loginPaddingStartEnd: Dp,
    val loginShortBtn1Padding: Dp,
    val loginShortBtn2Padding: Dp,
    val loginShortBtn3Padding: Dp,
    val loginShortBtnSize: Dp,
    val loginSubEtc1Padding: Dp,
    val loginSubEtc2Padding: Dp,
    val loginSubEtc3Padding: Dp,
    val loginSubEtc4Padding: Dp,
    val loginSubEtc5Padding: Dp,
    val loginSubEtc6Padding: Dp,
    val loginTopEtc1Padding: Dp,
    val loginTopEtc2Padding: Dp,
    val loginTopEtc3Padding: Dp,
    val loginTopEtc4Padding: Dp,
    val loginTopEtc5Padding: Dp,
    val loginTopEtc6Padding: Dp,
    val loginTopPadding: Dp,
    val mainMinHeight: Dp
)
