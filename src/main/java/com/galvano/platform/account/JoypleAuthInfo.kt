/*
 * Bundles a channel id, the login UI entries and a theme, dark by default.
 */
package com.galvano.platform.account

data class JoypleAuthInfo (
    val lineChannelId: String?,
    val ui: List<JoypleUIInfo>,
    val theme: JoypleThemeType = JoypleThemeType.DARK
)
