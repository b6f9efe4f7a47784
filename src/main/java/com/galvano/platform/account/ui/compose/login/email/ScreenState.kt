package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.runtime.MutableState

/** The pages of the email flow; those with an address are data classes, so equal pages compare equal. */
sealed class ScreenState {
    data object Login1 : ScreenState()
    data class Login2(val email: String) : ScreenState()
    data class JoinPassword1(val email: String) : ScreenState()
    data class JoinPassword2(val email: String) : ScreenState()
    data object Join : ScreenState()
    data class FindPassword(val email: String) : ScreenState()
    data class FindPasswordComplete(val email: String) : ScreenState()
}

/** The password page's answer to a failed login: the password error, else the email one, shown and focused. */
fun emailLoginCallback(requestFocus: () -> Unit, error: MutableState<String?>): (String?, String?) -> Unit =
    { emailError, pwError ->
        error.value = pwError ?: emailError
        if (error.value != null) requestFocus()
    }
