/*
 * Pairs content and background Compose colors as one immutable value object.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class MenuColors(
    val content: Color,
    val background: Color
)
