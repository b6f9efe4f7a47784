package com.galvano.platform.account.ui.compose.accountsetting.subscreen

/** The steps of changing an email account's password: the current one is checked, then a new one set. */
enum class EmailChangeState {
    CheckPw,
    NewPw
}

/** The account's address, the step, and from the second step the current password that was checked. */
data class EmailChangeData(
    val email: String,
    val state: EmailChangeState,
    val prePassword: String? = null
)
