/*
 * Groups the colors for text fields and dropdowns into one immutable value, which each palette in
 * Color.kt fills.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class ComponentColors(
    val editTextBg: Color,
    val editTextPlaceholder: Color,
    val editTitle: Color,
    val editAlert: Color,
    val editContents: Color,
    val editVisibilityIcon: Color,
    val dropdownItemBg: Color,
    val dropdownHeader: Color,
    val dropdownItem: Color,
    val dropdownItemCheck: Color,
    val dropdownArrow: Color

)
