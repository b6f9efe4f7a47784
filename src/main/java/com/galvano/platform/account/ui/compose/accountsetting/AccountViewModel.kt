package com.galvano.platform.account.ui.compose.accountsetting

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.ViewModel
import com.galvano.platform.Joyple
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeData
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeState
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.model.LinkAuthData
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.EmailUtils
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException
import com.galvano.platform.common.utils.MessageUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The account setting screens' state: their stack (as LoginViewModel keeps the login one), the
 * server's sign-in types matched with the account's linked services, and the account's jobs: copy
 * the user key, link a sign-in or an email, change the email password, withdraw.
 */
class AccountViewModel : ViewModel() {
    private val _titleText = MutableStateFlow(LanguageDataAdapter.GetInstance().getString("ui_account_settings_title", "계정 설정"))
    val titleText: StateFlow<String> = _titleText.asStateFlow()

    private val _screenStack = MutableStateFlow<List<ScreenState>>(listOf(ScreenState.Main))
    internal val screenStack: StateFlow<List<ScreenState>> = _screenStack.asStateFlow()

    private val _linkMainIconDataList = MutableStateFlow<List<LinkAuthData>>(emptyList())
    val linkMainIconDataList: StateFlow<List<LinkAuthData>> = _linkMainIconDataList.asStateFlow()

    private val _isLinkedExist = MutableStateFlow(false)
    val isLinkedExist: StateFlow<Boolean> = _isLinkedExist.asStateFlow()

    private val _linkedEmailData = MutableStateFlow<LinkAuthData?>(null)
    val linkedEmailData: StateFlow<LinkAuthData?> = _linkedEmailData.asStateFlow()

    init {
        CallbackManager.registerCallback("TITLE_Text") { data ->
            if (data is String) _titleText.value = data
        }
        updateLinkData()
    }

    override fun onCleared() {
        super.onCleared()
        CallbackManager.unregisterCallback("TITLE_Text")
    }

    /** Starts the stack at screen instead of Main (the linking screen opened by itself). */
    internal fun startWith(screen: ScreenState) {
        _screenStack.value = listOf(screen)
    }

    internal fun pushScreen(screen: ScreenState) {
        _screenStack.value += screen
    }

    /** Back to the screen below, or from the first one closes the screens with 15012. */
    fun screenBack() {
        if (_screenStack.value.size > 1) {
            _screenStack.value = _screenStack.value.dropLast(1)
        } else {
            CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null))
        }
    }

    fun userKeyCopy(activity: Activity?) {
        activity ?: return
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Joyple UserKey Copy", Profile.getLoginUserKey()))
        MessageUtils.toast(activity, LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"), true)
    }

    /** As JoypleDeleteAccountFragment withdraws: done closes the screens with 15004. */
    fun withdraw(activity: Activity?) {
        activity ?: return
        Joyple.Auth.Withdraw(activity) { result ->
            if (result.isSuccess) {
                CallbackManager.triggerCallback("Activity_Close", ActivityData(15004, null))
            } else if (result.errorCode == -421) {
                JoypleDialog.Builder(activity)
                    .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("alert_duplication_account_head_label_title"))
                    .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("alert_withdraw_subscription_title"))
                    .create()
                    .show()
            } else {
                MessageUtils.showErrorToast(activity, result.errorCode)
            }
        }
    }

    /** Links the sign-in of data; an email gets its own screen for the address and password. */
    fun linkAuth(activity: Activity?, data: LinkAuthData) {
        val authType = data.authData?.authType ?: return
        if (authType == AuthType.EMAIL || authType == AuthType.JOYPLE) {
            pushScreen(ScreenState.EmailJoin)
            return
        }
        activity ?: return
        Joyple.Auth.LinkWithType(activity, authType.name) { result -> onLinked(activity, result.isSuccess, result.errorCode) }
    }

    fun linkEmail(activity: Activity?, email: String, password: String, onFailure: (String?, String?) -> Unit) {
        activity ?: return
        val emailError = EmailUtils.getEmailValidationError(email)
        val passwordError = EmailUtils.getPasswordValidationError(password)
        if (emailError != null || passwordError != null) {
            onFailure(emailError, passwordError)
            return
        }
        Joyple.Auth.LinkWithEmail(activity, email, password) { result ->
            onLinked(activity, result.isSuccess, result.errorCode)
            if (result.isSuccess) screenBack()
        }
    }

    /**
     * CheckPw: the current password is checked with the account server, then the new one is asked
     * for; else the password is changed from the checked one and the screens go back to Main.
     */
    fun requestChangePassword(context: Activity?, emailData: EmailChangeData, password: String, onError: (String?) -> Unit) {
        context ?: return
        EmailUtils.getPasswordValidationError(password)?.let {
            onError(it)
            return
        }
        JoypleUtils.runApi(context, {
            if (emailData.state == EmailChangeState.CheckPw) {
                val account = mapOf("login_type" to AuthType.EMAIL.loginType, "email" to emailData.email, "pw" to password)
                val check = JoypleAccountAPINew.requestCheckAccount(HttpRequestType.COMMON, account).throwException()
                JoypleUtil.runUIThread {
                    if (check.content?.optInt("password_match") == 1) {
                        pushScreen(ScreenState.EmailPwChange2(emailData.email, password))
                    } else {
                        onError(LanguageDataAdapter.GetInstance().getString("errorui_login_differpw_label_title"))
                    }
                }
            } else {
                JoypleAccountAPINew.requestChangePassword(emailData.email, emailData.prePassword.orEmpty(), password).throwException()
                JoypleUtil.runUIThread { _screenStack.value = listOf(ScreenState.Main) }
            }
        }) { code, _ -> MessageUtils.showErrorToast(context, code) }
    }

    /** A link done reloads the profile and with it the screens' sign-ins; a failure is shown. */
    private fun onLinked(activity: Activity, isSuccess: Boolean, errorCode: Int) {
        if (!isSuccess) {
            MessageUtils.showErrorToast(activity, errorCode)
            return
        }
        Joyple.Auth.RequestProfile(activity) { updateLinkData() }
    }

    /**
     * The login screen's sign-in types but guest, each with the account's service of that type; a
     * settings button follows once one is linked, and a linked email gets its own row.
     */
    private fun updateLinkData() {
        val list = JoypleGameInfoManager.GetInstance().joypleAuthInfo?.ui.orEmpty()
            .map { AuthType.valueOf(it.loginTypeCode) }
            .filter { it != AuthType.GUEST }
            .map { type -> LinkAuthData(AuthData(type), Profile.getServices(type.loginType)) }
        _isLinkedExist.value = list.any { it.isLinked }
        _linkedEmailData.value = list.firstOrNull { it.isLinked && it.authData?.authType == AuthType.EMAIL }
        _linkMainIconDataList.value = if (_isLinkedExist.value) list + LinkAuthData(null, isSettingBtn = true) else list
    }
}
