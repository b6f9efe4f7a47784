/*
 * Lists two display styles for login entries and parses them from text.
 */
package com.galvano.platform.account

import java.util.Locale

enum class JoypleDisplayType {
    BAR, ICON;

    companion object {
        @JvmStatic
        fun valueOfDisplay(displayType: String): JoypleDisplayType {
            // Uppercasing with Locale.ROOT makes matching case-insensitive, so "icon" gives ICON;
            // any unknown text falls back to BAR.
            return when (displayType.uppercase(Locale.ROOT)) {
                "BAR" -> BAR
                "ICON" -> ICON
                else -> BAR
            }
        }
    }
}
