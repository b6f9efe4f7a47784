/*
 * Five Compose colors kept together as one immutable value, compared field by field.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class EmailColors(
    val account: Color,
    val findCheck: Color,
    val subContents: Color,
    val bootomBtnBackground: Color,
    val bootomBtnText: Color
)
