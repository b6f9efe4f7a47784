/*
 * Holds a fixed set of Compose TextStyle values in one immutable object, with one property for
 * each labelled piece of text on the screens.
 */
package com.galvano.platform.account.ui.compose.theme

import androidx.compose.ui.text.TextStyle

/**
 * No property is nullable or has a default, so building one means supplying all forty-one styles.
 * Because this is a data class, copy with named arguments makes a variant that replaces only the
 * styles it names. Two instances are equal only when every style matches, so changing any single
 * TextStyle gives a new value that compares unequal.
 */
data class AppTypography(
    val title: TextStyle,
    val menuContent: TextStyle,
    val loginContent: TextStyle,
    val loginBtn: TextStyle,
    val emailAccount: TextStyle,
    val emailContents: TextStyle,
    val emailSubContents: TextStyle,
    val emailLinkContents: TextStyle,
    val emailBottomContents: TextStyle,
    val emailBtn: TextStyle,

    val editTitle: TextStyle,
    val editPlaceHolder: TextStyle,
    val editContents: TextStyle,
    val editAlert: TextStyle,

    val facebookContents: TextStyle,
    val facebookSubContents: TextStyle,

    val countrySelectContents: TextStyle,
    val countryContents: TextStyle,

    val policyContents: TextStyle,
    val policyBtn: TextStyle,
    val immediateContents: TextStyle,
    val policyTitleContents: TextStyle,
    val countryInputContents: TextStyle,
    val countryInputPlaceHolderContents: TextStyle,

    val accountContent: TextStyle,
    val accountUserKey: TextStyle,
    val accountLinkBtn: TextStyle,
    val accountEmailChangePassword: TextStyle,
    val accountSubBottomBtn: TextStyle,
    val linkContent: TextStyle,
    val paymentLimitContext: TextStyle,
    val paymentLimitCountryContext: TextStyle,
    val countryReset: TextStyle,
    val dropdownItem: TextStyle,

    val externalPaymentTitle: TextStyle,
    val externalPaymentNamePrice: TextStyle,
    val externalPaymentBtn: TextStyle,
    val externalPaymentInAppBtn: TextStyle,
    val externalPaymentBenefitBadge: TextStyle,
    val externalPaymentBenefitDescription: TextStyle,
    val externalPaymentOr: TextStyle
)
