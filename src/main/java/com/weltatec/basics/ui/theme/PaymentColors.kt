/*
 * Thirteen Compose colors held as one immutable data class with value equality; copy() can replace
 * any one color by name and keep the other twelve.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class PaymentColors(
    val background: Color,
    val line: Color,
    val title: Color,
    val iconBg: Color,
    val productNamePrice: Color,
    val externalBenefitBadge: Color,
    val externalBenefitBadgeBg: Color,
    val externalBenefitDescription: Color,
    val btnExternalBackground: Color,
    val btnExternalText: Color,
    val btnInappText: Color,

    val orText: Color,
    val btnClose: Color
)
