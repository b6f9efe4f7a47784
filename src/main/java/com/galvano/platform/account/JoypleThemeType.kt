/*
 * Two color themes, parsed from exact names and mapped to color sets built from a context.
 */
package com.galvano.platform.account

import android.content.Context
import com.galvano.platform.account.ui.common.DarkTheme
import com.galvano.platform.account.ui.common.LightTheme
import com.galvano.platform.account.ui.common.ThemeColors

enum class JoypleThemeType {
    DARK, LIGHT;

    companion object {
        @JvmStatic
        fun valueOfTheme(themeType: String): JoypleThemeType {
            // Case-sensitive, unlike display parsing: "light" yields DARK, the fallback for any
            // unmatched text.
            return when (themeType) {
                "DARK" -> DARK
                "LIGHT" -> LIGHT
                else -> DARK
            }
        }

        @JvmStatic
        fun getThemeColors(type: JoypleThemeType, context: Context): ThemeColors {
            // Exhaustive over the enum, so a new theme constant needs a color set here.
            return when (type) {
                DARK -> DarkTheme(context)
                LIGHT -> LightTheme(context)
            }
        }
    }
}
