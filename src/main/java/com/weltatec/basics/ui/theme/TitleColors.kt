/*
 * Four Compose colors kept together as one immutable value with field-wise equality.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class TitleColors(
    val text: Color,
    val background: Color,
    val setttingBackground: Color,
    val line: Color
)
