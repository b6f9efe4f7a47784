/*
 * Groups eight Compose Color values into one immutable data class; copy can replace single colors
 * while keeping the rest.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class AccountColors(
    val background: Color,
    val subContentBackground: Color,
    val withDrawIcon: Color,
    val helpIcon: Color,
    val copyBtnBackground: Color,
    val changePasswordBackground: Color,
    val changePassword: Color,
    val bootomBtnBackground: Color,
)
