/*
 * Wraps a single Compose Color in a data class compared by value.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class LoginColors(
    val btnText: Color
)
