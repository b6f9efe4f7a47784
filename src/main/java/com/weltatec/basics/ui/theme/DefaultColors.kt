/*
 * Pairs a screen background with the content color drawn on it.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

data class DefaultColors(val background: Color,
                         val contents: Color)
