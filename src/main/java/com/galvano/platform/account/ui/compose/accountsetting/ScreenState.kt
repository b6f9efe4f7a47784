/*
 * Closed set of account-setting screens; both password-change steps carry the email, and the
 * second also carries prePassword.
 */
package com.galvano.platform.account.ui.compose.accountsetting

internal sealed class ScreenState{
    object Main : ScreenState()
    object Linker : ScreenState()
    object EmailJoin : ScreenState()
    object Delete : ScreenState()
    data class EmailPwChange1(val email : String) : ScreenState()
    data class EmailPwChange2(val email: String, val prePassword:String) : ScreenState()
}
