/*
 * Drives a login screen. It builds bar-style and icon-style login button lists from the game's
 * auth configuration, and keeps a stack of sub-screens whose depth sets whether back navigation is
 * enabled. It runs the chosen login and reports the outcome by firing the "Activity_Close"
 * callback with a result code and, for some errors, an Intent of error extras. Back presses go to
 * the EmailViewModel first; only when it declines does this class pop its own stack or close the
 * activity. Callbacks registered in init let other code hide back navigation or change the title,
 * and onCleared removes them.
 */
package com.galvano.platform.account.ui.compose.login

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.galvano.platform.Joyple
import com.galvano.platform.account.JoypleDisplayType
import com.galvano.platform.account.JoypleUIInfo
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.login.email.EmailViewModel
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.utils.MessageUtils
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoginViewModel(private val emailViewModel: EmailViewModel) : ViewModel() {
    // --- UI 상태 정의 ---
    private val _titleText = MutableStateFlow(LanguageDataAdapter.GetInstance().getString("ui_login_login_top_title", "로그인"))
    /**
     * Starts with the localized title, falling back to the given default, and is replaced later
     * through the "TITLE_Text" callback.
     */
    val titleText: StateFlow<String> = _titleText.asStateFlow()

    /**
     * Plain lists rather than flows: their contents change only inside processAndSetAuthData, from
     * init or initializeForPreview.
     */
    private val _authLongDataList = mutableListOf<AuthData>()
    val authLongDataList: List<AuthData> = _authLongDataList
    private val _authShortDataList = mutableListOf<AuthData>()
    val authShortDataList: List<AuthData> = _authShortDataList

    /**
     * Main always stays at the bottom: screenBack never drops the last remaining entry.
     */
    private val _screenStack = MutableStateFlow<List<LoginScreen>>(listOf(LoginScreen.Main))
    val screenStack: StateFlow<List<LoginScreen>> = _screenStack.asStateFlow()

    private val _enableBack = MutableStateFlow(false)
    val enableBack: StateFlow<Boolean> = _enableBack.asStateFlow()

    init {
        // 1. ViewModel 초기화 시, 설정값을 읽고 상태를 초기화합니다.
        JoypleGameInfoManager.GetInstance().joypleAuthInfo?.let { authInfo ->
            processAndSetAuthData(authInfo.ui)
        }

        // 2. 콜백 등록
        CallbackManager.registerCallback("Hide_Back") { _enableBack.value = false }
        // Payloads that are not Strings are ignored, so the title keeps its previous value.
        CallbackManager.registerCallback("TITLE_Text") { data ->
            if (data is String) {
                _titleText.value = data
            }
        }
    }

    /**
     * Unregistering stops the shared CallbackManager from invoking lambdas that still capture this
     * cleared ViewModel's flows.
     */
    override fun onCleared() {
        super.onCleared()
        CallbackManager.unregisterCallback("Hide_Back")
        CallbackManager.unregisterCallback("TITLE_Text")
    }

    /**
     * Fills the button lists from supplied data instead of reading JoypleGameInfoManager.
     */
    fun initializeForPreview(uiDataList: List<JoypleUIInfo>) {
        processAndSetAuthData(uiDataList)
    }

    // 스택에 새 화면을 추가하는 함수
    fun pushMainScreen(screen: LoginScreen) {
        // Assigning a new list, instead of mutating the old one, gives the StateFlow a new value
        // to emit.
        _screenStack.value += screen
        updateEnableBack()
    }

    // 뒤로가기 기능
    fun screenBack() {
        // EmailViewModel이 자체적으로 처리하지 못한 경우에만 실행
        val isHandledByEmail = emailViewModel.screenBack()
        // True means the email flow consumed the press, so this stack stays untouched.
        if (isHandledByEmail) return

        // The flag can be false even with a deep stack, after "Hide_Back" fires; a press then
        // closes the activity with 15012 instead of popping.
        if (!_enableBack.value) {
            CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null))
        } else {
            if (_screenStack.value.size > 1) {
                _screenStack.value = _screenStack.value.dropLast(1)
            }
            // Recomputed after every pop, so the flag is restored even if "Hide_Back" had cleared
            // it.
            updateEnableBack()
        }
    }

    /**
     * Only landscape with at least one bar can return false. Examples: 3 bars plus icons gives
     * false. 5 bars gives 5 % 4 = 1 and 5 < 7, so true. 4 or 8 bars give false through the modulo.
     * 7 bars gives false through the size limit.
     */
    fun shouldDisplayLoginGuideText(
        isPortrait: Boolean,
        authLongDataList: List<AuthData>,
        authShortDataList: List<AuthData>
    ): Boolean {
        // 로그인 안내 문구를 표시해야 하는지 계산하는 순수 함수
        if (!isPortrait && authLongDataList.isNotEmpty()) {
            if (authLongDataList.size == 3 && authShortDataList.isNotEmpty()) {
                return false
            }
            return authLongDataList.size % 4 != 0 && authLongDataList.size < 7
        }
        return true
    }



    fun login(activity: Activity?, authType: AuthType)
    {
        // Email and Facebook only open their sub-screens here and return before any SDK login
        // call.
        when (authType) {
            AuthType.EMAIL -> {
                pushMainScreen(LoginScreen.EmailLogin)
                return
            }
            AuthType.FACEBOOK -> {
                pushMainScreen(LoginScreen.FacebookLogin)
                return
            }
            else -> {}
        }

        // Every other type logs in through the SDK directly; success closes the activity with
        // 15010.
        Joyple.Auth.LoginWithType(activity, authType) { result ->
            if (result.isSuccess) {
                CallbackManager.triggerCallback("Activity_Close", ActivityData(15010, null))
                return@LoginWithType
            }

            when (result.errorCode) {
                // 별도 처리 없음
                -501 -> {}
                -127, -221, -222 -> {
                    // With the revoke-withdrawal UI enabled, the user only sees a toast; otherwise
                    // the activity closes with the error, including error_data as an empty string
                    // when it is null.
                    if (JoypleGameInfoManager.GetInstance().isEnableRevokeWithdrawalUI())
                    {
                        MessageUtils.showErrorToast(activity, result.errorCode)
                    }
                    else{
                        val intent = Intent()
                        intent.putExtra("error_code", result.errorCode)
                        intent.putExtra("error_msg", result.errorMessage)
                        intent.putExtra("error_data", result.errorData?.toString() ?: "")
                        CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, intent))
                    }
                }
                // 에러 정보를 담아 화면을 닫음
                -517, -104, -531, -530, -529, -528 -> {
                    // Unlike the branch above, no error_data extra is added.
                    val intent = Intent()
                    intent.putExtra("error_code", result.errorCode)
                    intent.putExtra("error_msg", result.errorMessage)
                    CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, intent))
                }
                else -> {
                    // Unlisted codes show a toast and leave the screen open.
                    MessageUtils.showErrorToast(activity, result.errorCode)
                }
            }
        }
    }

    fun loginWithFacebook(activity: Activity?) {
        // A null activity ends the call before any login, because the dialogs below need one.
        activity ?: return

        Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK) { result ->
            if (!result.isSuccess)
            {
                when (result.errorCode) {
                    -151 -> {
                        // The confirm button's handler is empty, so this dialog does not close the
                        // activity.
                        JoypleDialog.Builder(activity).setTitle(
                            LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_title")
                        )
                            .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_message"))
                            .setPositiveButton(
                                LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"),
                                { dialog, which -> })
                            .create().show()
                    }
                    -501 -> {}
                    else -> {
                        MessageUtils.showErrorToast(activity, result.errorCode)
                    }
                }
                return@LoginWithType
            }

            // 페이스북, 게스트 외의 다른 연동 계정이 존재하는 경우
            if (isFindAnotherAuthType()) {
                JoypleDialog.Builder(activity)
                    .setAllowBackPress(false)
                    .setTitle(
                        LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_title")
                    )
                    .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_message"))
                    .setPositiveButton(
                        LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm")
                    ) { dialog, which ->
                        CallbackManager.triggerCallback("Activity_Close", ActivityData(15010, null))
                    }
                    .create().show()

                return@LoginWithType
            }

            // A Facebook-only (or guest) account closes with 15021, distinct from the 15010 used
            // elsewhere.
            CallbackManager.triggerCallback("Activity_Close", ActivityData(15021, null))
        }
    }

    // --- Private Helper 함수들 ---
    private fun processAndSetAuthData(sourceAuthData: List<JoypleUIInfo>?) {
        // Clearing first makes repeated calls replace the lists instead of appending.
        _authLongDataList.clear()
        _authShortDataList.clear()

        // The cap applies before filtering, so entries past the eighth are dropped even if earlier
        // ones had other display types; an unrecognized loginTypeCode makes valueOf throw
        // IllegalArgumentException.
        sourceAuthData?.take(8)?.forEach { service ->
            val authType = AuthType.valueOf(service.loginTypeCode)
            val authData = AuthData(authType, service.displayType)
            when (service.displayType) {
                JoypleDisplayType.BAR -> _authLongDataList.add(authData)
                // Display types other than BAR and ICON produce no button.
                JoypleDisplayType.ICON -> _authShortDataList.add(authData)
                else -> {}
            }
        }
    }

    private fun isFindAnotherAuthType(): Boolean {
        // Compares against lowercase enum names such as "facebook"; Locale.ROOT keeps the
        // lowercasing independent of the device language.
        val otherService = Profile.getServices().firstOrNull { joypleService ->
            joypleService.serviceType != AuthType.FACEBOOK.name.lowercase(Locale.ROOT) && joypleService.serviceType != AuthType.GUEST.name.lowercase(Locale.ROOT)
        }

        return otherService != null
    }

    private fun updateEnableBack() {
        // A depth of 1 (only Main) disables back; any pushed screen enables it.
        _enableBack.value = _screenStack.value.size > 1
    }
}
