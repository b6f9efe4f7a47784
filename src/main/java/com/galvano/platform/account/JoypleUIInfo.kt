/*
 * One login option: its code, type name and display style, bar by default.
 */
package com.galvano.platform.account

data class JoypleUIInfo (
    val loginTypeCode: Int,
    val loginType: String,
    val displayType: JoypleDisplayType = JoypleDisplayType.BAR
)
