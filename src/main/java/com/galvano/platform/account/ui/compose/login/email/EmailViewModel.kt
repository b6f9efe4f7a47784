/*
 * Holds the navigation state and auth actions for the email sign-in flow. Screens read
 * currentScreen, and the action methods check input locally, call the Auth API, and on its async
 * result move to another screen, report field errors through the caller's callbacks, show an error
 * toast, or close the host activity through CallbackManager. Navigation keeps one main screen plus
 * a stack of sub-screens: Join and FindPassword are pushed, while FindPasswordComplete and every
 * other state clear the stack, and screenBack walks this structure back. Each method taking an
 * Activity does nothing when it is null.
 */
package com.galvano.platform.account.ui.compose.login.email

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.ViewModel

import com.galvano.platform.Joyple
import com.galvano.platform.account.EmailOperationType
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EmailViewModel : ViewModel() {

    /**
     * Only this private mutable flow is written; collectors see the read-only view, which starts
     * at Login1.
     */
    private val _currentScreenState = MutableStateFlow<ScreenState>(ScreenState.Login1)
    val currentScreen: StateFlow<ScreenState> = _currentScreenState

    /**
     * Last screen set through the else branch of changeScreen; screenBack returns here once the
     * sub-screen stack runs out.
     */
    private var _mainScreen: ScreenState = ScreenState.Login1
    /**
     * Ordered oldest to newest, and never holds two equal entries, because pushScreen removes an
     * earlier equal entry before adding.
     */
    private val _subScreenStack = mutableListOf<ScreenState>()

    fun changeScreen(screen: ScreenState) {
        // Published first whatever the branch; the branches below only decide how screenBack will
        // later leave this screen.
        _currentScreenState.value = screen

        when (screen) {
            is ScreenState.Join -> {
                pushScreen(screen)
            }
            is ScreenState.FindPassword -> {
                pushScreen(screen)
            }
            is ScreenState.FindPasswordComplete -> {
                // Both steps run each time this screen is shown; with the stack emptied, a back
                // press from here returns to the main screen.
                CallbackManager.triggerCallback("Hide_Back")
                _subScreenStack.clear()
            }
            else -> {
                // Any state not handled above, such as Login2 or JoinPassword1, becomes the new
                // main screen and drops the sub-screens opened before it.
                _mainScreen = screen
                _subScreenStack.clear()
            }
        }
    }

    /**
     * Returns false only on Login1, so the caller handles that back press itself; every other
     * state consumes the press. Login2 and JoinPassword1 go to Login1, and JoinPassword2 goes to
     * JoinPassword1 with the same email. Both go through changeScreen, so the main screen is
     * updated too.
     */
    fun screenBack(): Boolean {
        val current = _currentScreenState.value
        return when (current) {
            is ScreenState.Login1 -> {
                false
            }

            is ScreenState.Login2 -> {
                changeScreen(ScreenState.Login1)
                true
            }

            is ScreenState.JoinPassword1 -> {
                changeScreen(ScreenState.Login1)
                true
            }

            is ScreenState.JoinPassword2 -> {
                changeScreen(ScreenState.JoinPassword1(current.email))
                true
            }


            else -> {
                // Sub-screens pop one level: with stack [Join, FindPassword], back shows Join;
                // with [Join] alone it falls back to the main screen and empties the stack. The
                // flow is set directly, so the screen shown is not pushed again.
                if (_subScreenStack.size > 1) {
                    _subScreenStack.removeAt(_subScreenStack.lastIndex)
                    _currentScreenState.value = _subScreenStack.last()
                } else {
                    _currentScreenState.value = _mainScreen
                    _subScreenStack.clear()
                }

                true
            }
        }
    }

    /**
     * Resets the async UI state, then opens the customer service UI with empty string arguments
     * and an empty callback.
     */
    fun requestHelp(activity: Activity?) {
        activity?.let {
            JoypleUtils.resetAsyncJoypleUI()
            Joyple.Auth.ShowCustomerServiceByUI(
                it,
                "",
                "",
                "") { }
        }
    }

    /**
     * A local validation error goes to onFailure and returns from checkEmail at once, with no
     * network call. Otherwise a duplicate-email check runs: success moves to JoinPassword1, error
     * -113 moves to Login2 with the same email, and any other error shows a toast.
     */
    fun checkEmail(activity: Activity?, email: String, onFailure: (String) -> Unit) {
        activity?.let {
            EmailUtils.getEmailValidationError(email)?.let {
                onFailure(it)
                return
            }

            Joyple.Auth.ManagementEmailAccount(
                it,
                EmailOperationType.EMAIL_DUPLICATE,
                email,
                ""
            ) { result ->
                if (!result.isSuccess()) {
                    val code = result.getErrorCode()
                    if (code == -113) {
                        changeScreen(ScreenState.Login2(email))
                    } else {
                        MessageUtils.showErrorToast(
                            it,
                            result.getErrorCode()
                        )
                    }
                } else {
                    changeScreen(ScreenState.JoinPassword1(email))
                }
            }
        }
    }

    fun loginEmail(
        activity: Activity?,
        email: String,
        password: String,
        onFailure: (String?, String?) -> Unit
    ) {
        activity?.let {
            val emailValidationError = EmailUtils.getEmailValidationError(email)
            val passwordValidationError = EmailUtils.getPasswordValidationError(password)
            // Both fields are checked before either error is reported, so the form can mark both
            // at once; each argument is null when that field passed.
            if (emailValidationError != null || passwordValidationError != null) {
                onFailure(emailValidationError, passwordValidationError)
                return
            }

            Joyple.Auth.LoginWithEmail(it, email, password) { result ->
                if (result.isSuccess()) {
                    // A successful login closes the host activity with code 15010 and no intent.
                    CallbackManager.triggerCallback(
                        "Activity_Close",
                        ActivityData(
                            15010,
                            null
                        )
                    )
                } else {
                    when (result.getErrorCode()) {
                        -222, -221, -127 -> {
                            // For these three codes, the activity closes only when the
                            // revoke-withdrawal UI is disabled, using code 15012 and an intent
                            // that carries the error code, message and data; otherwise this branch
                            // does nothing.
                            if (!JoypleGameInfoManager.GetInstance().isEnableRevokeWithdrawalUI()) {
                                val intent = Intent()
                                intent.putExtra("error_code", result.getErrorCode())
                                intent.putExtra("error_msg", result.getErrorMessage())
                                intent.putExtra(
                                    "error_data",
                                    result.getErrorData()?.toString() ?: ""
                                )
                                CallbackManager.triggerCallback(
                                    "Activity_Close",
                                    ActivityData(
                                        15012,
                                        intent
                                    )
                                )
                            }
                        }

                        -101 -> {
                            // Error -101 is reported on the password field, and the email field
                            // gets null.
                            onFailure(
                                null,
                                LanguageDataAdapter.GetInstance()
                                    .getString("errorui_login_differpw_label_title")
                            )
                        }

                        else -> {
                            MessageUtils.showErrorToast(
                                it,
                                result.getErrorCode()
                            )
                        }
                    }
                }
            }
        }
    }

    fun joinEmail(
        activity: Activity?,
        email: String,
        password: String,
        onFailure: (String?, String?) -> Unit
    ) {
        activity?.let {
            val emailValidationError = EmailUtils.getEmailValidationError(email)
            val passwordValidationError = EmailUtils.getPasswordValidationError(password)
            if (emailValidationError != null || passwordValidationError != null) {
                onFailure(emailValidationError, passwordValidationError)
                return
            }

            // Runs the same duplicate check as checkEmail, but here -113 is a failure reported on
            // the email field, while success goes on to create the account and log in.
            Joyple.Auth.ManagementEmailAccount(
                it,
                EmailOperationType.EMAIL_DUPLICATE,
                email,
                ""
            ) { result ->
                if (!result.isSuccess()) {
                    val code = result.getErrorCode()
                    if (code == -113) {
                        onFailure(
                            LanguageDataAdapter.GetInstance()
                                .getString("errorui_common_duplemail_label_title"), null
                        )
                    } else {
                        MessageUtils.showErrorToast(
                            it,
                            result.getErrorCode()
                        )
                    }
                } else {
                    loginWithJoin(it, email, password)
                }
            }
        }
    }

    fun findPassword(
        activity: Activity?,
        email: String,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        activity?.let {
            EmailUtils.getEmailValidationError(email)?.let {
                onFailure(it)
                return
            }

            // Runs the find-password operation for the address, but only once local validation has
            // passed.
            Joyple.Auth.ManagementEmailAccount(
                it,
                EmailOperationType.EMAIL_FIND_PASSWD,
                email,
                ""
            ) { result ->
                if (result.isSuccess()) {
                    onSuccess()
                } else {
                    var errorMessage: String? = ""
                    // Codes -100, -115 and -127 set a localized message for onFailure. -141 shows
                    // a toast with localized text plus the code, and any other code shows a toast
                    // built from the code alone.
                    when (val error = result.getErrorCode()) {
                        -100 -> errorMessage = LanguageDataAdapter.GetInstance()
                            .getString("errorui_findpw_notexist_label_title")

                        -115 -> errorMessage = LanguageDataAdapter.GetInstance()
                            .getString("errorui_common_invalidemail_label_title")

                        -127 -> errorMessage = LanguageDataAdapter.GetInstance()
                            .getString("errorui_findpw_withdraw_label_title")

                        -141 -> MessageUtils.showErrorToast(
                            it,
                            LanguageDataAdapter.GetInstance()
                                .getString("errorui_findpw_notcert_label_title"),
                            error
                        )

                        else -> MessageUtils.showErrorToast(
                            it,
                            result.getErrorCode()
                        )
                    }
                    errorMessage?.let { message -> onFailure(message) }
                }
            }
        }
    }

    /** The temporary password went to email: its complete page. */
    fun onFindPasswordSuccess(email: String) {
        changeScreen(ScreenState.FindPasswordComplete(email))
    }

    private fun pushScreen(screen: ScreenState) {
        // Moves an equal entry to the top instead of adding a duplicate: pushing Join onto [Join,
        // FindPassword] gives [FindPassword, Join].
        val idx = _subScreenStack.indexOf(screen)
        if (idx != -1) {
            _subScreenStack.removeAt(idx)
        }
        _subScreenStack.add(screen)
    }

    private fun loginWithJoin(activity: Activity, email: String, password: String) {
        // Reached only after the duplicate check succeeds; success closes the activity with code
        // 15010 as loginEmail does, and any failure only shows a toast.
        Joyple.Auth.LoginWithJoin(activity, email, password) { result ->
            if (result.isSuccess()) {
                CallbackManager.triggerCallback(
                    "Activity_Close",
                    ActivityData(
                        15010,
                        null
                    )
                )
            } else {
                MessageUtils.showErrorToast(activity, result.getErrorCode())
            }
        }
    }
}
