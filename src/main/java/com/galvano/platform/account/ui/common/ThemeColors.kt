/*
 * Contract for a UI palette, implemented here by DarkTheme and LightTheme, that screens read to
 * style themselves without knowing which theme is active.
 */
package com.galvano.platform.account.ui.common

interface ThemeColors {
    val titleColor: Int
    val bgColor: Int
    val menuBgColor: Int
    val textColor: Int
    val dividerColor: Int
    /**
     * Every member is an Int, but the type does not say which kind. From here on, several members
     * are drawable ids, while others are resolved ARGB colours.
     */
    val policyBgColor: Int
    val policyContentBgColor: Int
    val policyAgreeColor: Int
    val policyAllAgreeColor: Int
    val policyRequiredTextColor: Int
    val policyCheckBox: Int
    val menuImage: Int
    val closeImage: Int
    val backImage: Int
    val helpImage: Int
    val clausesImage: Int
    val normalButton: Int
    val normalButtonTextColor: Int
    val normalButtonDisableColor: Int
    val normalDisableTextColor: Int
    val registerFocusTextColor: Int
    val dialogBgColor: Int
    val dialogButtonColor: Int
    val dialogConfirmButtonColor: Int
    val dialogContentColor: Int
    val dialogConfirmColor: Int
    val dialogCancelColor: Int
    val webViewBackImage: Int
    val webViewCloseImage: Int
    val customerCloseImage: Int
    /**
     * Both implementations return colour resource ids for the toast pair, which callers must
     * resolve before use.
     */
    val toastBgColor: Int
    val toastTextColor: Int
    val progressImage: Int
}
