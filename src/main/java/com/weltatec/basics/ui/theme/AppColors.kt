/*
 * Bundles eight nested color groups and fourteen standalone Color values into one immutable data
 * class, so one object carries a whole palette.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Equality calls equals on every group and Color field, and copy is shallow, so unchanged nested
 * groups are shared between copies.
 */
data class AppColors(
    val default: DefaultColors,
    val title: TitleColors,
    val menu: MenuColors,
    val login: LoginColors,
    val account: AccountColors,
    val email: EmailColors,
    val component: ComponentColors,
    val payment: PaymentColors,

    val policyAndCountryBackground: Color,
    val policyBackground: Color,
    val policyContents: Color,
    val policyAgree: Color,
    val policyClickableAgree: Color,
    val policyAllAgree: Color,
    val policyTitle: Color,
    val policyAgreeTitle: Color,
    val policyClickableAgreeTitle: Color,
    val policyDefaultTitle: Color,
    val policyRequiredTitle: Color,
    val policySelectCountryTitle: Color,
    val onlyPolicyContents: Color,
    val countryPlaceHolder: Color
)
