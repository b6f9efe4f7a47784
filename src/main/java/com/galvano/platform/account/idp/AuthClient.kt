/*
 * Runs account sign-in for one identity provider: subclasses supply the provider login, account
 * parameters and expiry hooks, and authorize chains the shared steps of maintenance check,
 * provider login, terms agreement, server token request, profile sync and game maintenance check.
 * Each step's JoypleResult goes through throwException, so the first failure stops the chain and
 * lands in one catch block. Callback-based calls are made blocking with MutexLock: the callback
 * stores its result with unlockWithContent, the method waits at lock() and then reads that content
 * back. Errors go through handleError to either a full session teardown or a state-only reset, and
 * the link, verify, merge, logout and withdraw flows reuse the same API and expiry helpers.
 */
package com.galvano.platform.account.idp

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.model.JoypleToken
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleCommonService
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.age.AgeRangeManager
import com.galvano.platform.common.age.UserState
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.notice.maintenance.MaintenanceManager
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.PolicyUIType
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.message.JoypleMessageService
import com.galvano.platform.playgame.JoypleGooglePlayGameService
import com.galvano.platform.recommend.JoypleRecommendService
import com.galvano.platform.user.JoypleUserServiceNew

import org.json.JSONObject

/**
 * Base for provider clients; the abstract members are the hooks the shared flows below call, with
 * getAccountInfo supplying the request parameters for each AccountTaskType.
 */
abstract class AuthClient {

    /**
     * Gates linkService, unlinkService, requestVerityAccount and requestMergeAccount; when false
     * they throw -699 before sending any request.
     */
    abstract val isAccountLinkable: Boolean
    /**
     * Checked together with isAccountLinkable; verify and merge need both to be true.
     */
    abstract val isAccountChangeable: Boolean

    /**
     * Selects the server endpoint in requestJoypleAuthorize, the terms path in
     * handleTermsAgreement and the mapped error in getThirdPartyAuthErrorCode.
     */
    abstract val authType: AuthType
    /**
     * Compared with the stored user through JoypleUtil.isMatchingUserId after a provider login in
     * onlyIDPLogin and getIdpImageUrl.
     */
    abstract val idpUserId: String
    abstract val idpImageUrl: String

    abstract fun init(activity: Activity): JoypleResult<Void?>
    abstract fun setExtraData(bundle: Bundle?)

    /**
     * getIdpImageUrl reads only isSuccess from this result and replaces any failure with its own
     * error.
     */
    abstract fun idpAutoLogin(activity: Activity): JoypleResult<Void?>
    abstract fun idpLogin(activity: Activity): JoypleResult<Void?>
    /**
     * Returns the parameters sent with the request for the given task; each of CHECK, LOGIN, LINK
     * and VERITY is used by one flow here.
     */
    abstract fun getAccountInfo(accountTaskType: AccountTaskType): Map<String, Any?>
    /**
     * Called at the end of authorize, linkService and requestMergeAccount, only after their
     * requests succeed.
     */
    abstract fun notifySessionStatus()
    /**
     * isAllClean is false only from linkService for codes -121 and -122; every other caller here
     * passes true.
     */
    abstract fun authExpires(isAllClean: Boolean)

    /**
     * An empty accessToken means a fresh login, so the provider login and the server token request
     * run; a non-empty one skips both and restores the session from the given tokens, with
     * refreshToken passed as is. Terms handling runs in both cases.
     */
    fun authorize(
        activity: Activity,
        accessToken: String = "",
        refreshToken: String = ""
    ) {
        // Each step runs only if all earlier ones succeeded, so the order here is also the order
        // in which failures are reported.
        try {
            // 1. 점검 여부 확인
            checkJoypleMaintenance(activity).throwException()

            // 2. 系统登录(AutoLogin인 경우 토큰을 이미 가지고 있음. 이 요청은 생략)
            if (accessToken.isEmpty()) idpLogin(activity).throwException()

            // 3. 系统及JOYPLE用户协议确认
            handleTermsAgreement(activity).throwException()

            // 4. JOYPLE用户登录
            if (accessToken.isEmpty()) {
                // requestJoypleAuthorize already turns a null token into a failure, so content is
                // non-null here and the ?. calls only satisfy the nullable type.
                val result = requestJoypleAuthorize().throwException().content
                JoypleSession.getInstance().restoreSessionByTokenInfo(result?.accessToken, result?.refreshToken)
            } else {
                // AutoLogin인 경우 토큰을 이미 가지고 있음
                JoypleSession.getInstance().restoreSessionByTokenInfo(accessToken, refreshToken)
            }

            // 5. Profile sync
            JoypleUserServiceNew.getInstance().requestProfileSync(activity).throwException()

            // 6. 게임 점검 여부 확인
            checkGameMaintenance(activity).throwException()

            // Runs after the session is restored, so a pending policy agreement is sent for the
            // logged-in user key.
            updateLocalTermsOfService(activity)
            notifySessionStatus()

            //成功后初始化的一些过程
            initOnAuthSuccess(activity)

            // The server auth code is passed to collectThirdPartyInfo only on success; authorize
            // does not act on a failure of this call.
            JoypleUtils.asyncRunApi(
                {
                    JoypleGooglePlayGameService.getInstance().requestServerAuthCode(activity)
                },
                { result ->
                    if (result.isSuccess) {
                        JoypleCommonService.GetInstance()
                            .collectThirdPartyInfo(result.content)
                    }
                }
            )

            // The country tag is registered only when a country code is known, and the empty
            // result handler drops the outcome.
            val countryCode = JoypleGameInfoManager.GetInstance().getUserCountryCode()
            if (countryCode.isNotEmpty()) {
                JoypleUtils.asyncRunApi(
                    {
                        JoypleAccountAPINew.registerTag("country", countryCode)
                    },
                    { _ ->

                    }
                )
            }
        } catch (e: JoypleException) {
            // Cleanup runs before any rethrow, so the session is expired or reset whatever the
            // caller does with the exception.
            handleError(e.errorCode)

            // For -150 handleError only expires the session and authorize returns normally, so the
            // caller gets no exception.
            if (e.errorCode == -150) {
                return
            } else if (e.errorCode == -145) {
                // -145 is replaced by the provider-specific code, e.g. a GOOGLE client throws -528
                // with the original message; types not listed in getThirdPartyAuthErrorCode keep
                // -145.
                throw JoypleException(getThirdPartyAuthErrorCode(authType), e.errorMessage)
            } else {
                throw e
            }
        } catch (e: Exception) {
            // Any other exception takes the state-only reset, since -500 falls to the else branch
            // of handleError, and is rethrown as -500 with its message.
            handleError(-500)

            throw JoypleException(-500, e.message.orEmpty())
        }
    }

    /**
     * Reads the age signal for the login user; when access is refused it shows a dialog, waits for
     * confirmation and throws -500, otherwise it returns normally.
     */
    fun checkAgeRestriction(activity: Activity) {
        val signal = AgeRangeManager.getAgeSignal(activity, Profile.getLoginUserKey())
            .throwException().content

        // -1 in either bound means unknown, so the under-13 check needs both bounds; e.g. ageLower
        // 10 and ageUpper 12 is refused, while ageUpper -1 falls through to the userState checks.
        if (signal != null &&
            signal.ageUpper != -1 && signal.ageLower != -1 &&
            signal.ageUpper < 13
        ) {
            val unlockScreen = MutexLock.CreateLock()
            // 13세 미만인 경우
            JoypleDialog.Builder(activity)
                .setTitle("연령 확인")
                .setMainContent("만 13세 미만은 서비스 이용이 제한됩니다.")
                .setPositiveButton("확인") { _, _ ->
                    unlockScreen.unlockWithContent(null)
                }.create()
                .show()
            // Waits for the button press, so the exception is thrown only after the user has seen
            // the dialog.
            unlockScreen.lock()

            throw JoypleException(-500, "Age restriction: Under 13")
        }
        // Each refused state shows its own dialog and throws -500 with a distinct message; any
        // other state, or a null signal, returns without error.
        when (signal?.userState) {
            UserState.REQUIRED -> {
                val unlockScreen = MutexLock.CreateLock()
                // 마켓 설정에 문제가 있어서 정상 입력이 안된 경우 - 안드
                JoypleDialog.Builder(activity)
                    .setTitle("연령 확인")
                    .setMainContent("마켓 계정 설정에서 연령이 정상적으로 입력되지 않아 서비스 이용이 제한됩니다. " +
                            "구글 플레이 스토어에서 연령을 확인하시기 바랍니다.")
                    .setPositiveButton("확인") { _, _ ->
                        unlockScreen.unlockWithContent(null)
                    }.create()
                    .show()
                unlockScreen.lock()

                throw JoypleException(-500, "Age verification required")
            }
            UserState.SUPERVISED_APPROVAL_PENDING -> {
                val unlockScreen = MutexLock.CreateLock()
                // 보호자 승인이 완료된 후 이용 가능한 경우 - 안드
                JoypleDialog.Builder(activity)
                    .setTitle("부모님 동의 대기")
                    .setMainContent("부모님 동의가 완료될 때까지 서비스 이용이 제한됩니다.")
                    .setPositiveButton("확인") { _, _ ->
                        unlockScreen.unlockWithContent(null)
                    }.create()
                    .show()
                unlockScreen.lock()

                throw JoypleException(-500, "Parental consent pending")
            }
            UserState.SUPERVISED_APPROVAL_DENIED -> {
                val unlockScreen = MutexLock.CreateLock()
                // 보호자 부결됨 - 안드
                JoypleDialog.Builder(activity)
                    .setTitle("부모님 동의 거절")
                    .setMainContent("부모님 동의가 거절되어 서비스 이용이 제한됩니다.")
                    .setPositiveButton("확인") { _, _ ->
                        unlockScreen.unlockWithContent(null)
                    }.create()
                    .show()
                unlockScreen.lock()

                throw JoypleException(-500, "Parental consent denied")
            }
            else -> {}
        }
    }

    /**
     * Logs in with the provider and sends the LINK parameters; on any failure the provider state
     * is expired before the error is rethrown.
     */
    fun linkService(activity: Activity) {
        try {
            if (!isAccountLinkable) {
                throw JoypleException(-699, "Not Supported API")
            }

            idpLogin(activity).throwException()
            JoypleAccountAPINew.reqeustLink(getAccountInfo(AccountTaskType.LINK)).throwException()

            notifySessionStatus()
        } catch (e: JoypleException) {
            // Codes -121 and -122 keep part of the provider state by passing false to authExpires;
            // every other code cleans everything.
            val allClean =
                e.errorCode != -121 && e.errorCode != -122
            authExpires(allClean)
            throw e
        } catch (e: Exception) {
            authExpires(true)
            throw JoypleException(-500, e.message.orEmpty())
        }
    }

    /**
     * Unlike linkService, a failed request here is rethrown without calling authExpires.
     */
    fun unlinkService() {
        if (!isAccountLinkable) {
            throw JoypleException(-699, "Not Supported API")
        }

        JoypleAccountAPINew.requestUnLink(authType).throwException()
    }

    /**
     * Returns the content of the verify response, which may be null; a failed request throws
     * instead.
     */
    fun requestVerityAccount(): JSONObject? {
        if (!isAccountLinkable || !isAccountChangeable) {
            throw JoypleException(-699, "Not Supported API")
        }

        return JoypleAccountAPINew.requestVerityAccount(getAccountInfo(AccountTaskType.VERITY))
            .throwException().content
    }

    fun requestMergeAccount(selectedUserKey: String, verifiedUserkey: String) {
        if (!isAccountLinkable || !isAccountChangeable) {
            throw JoypleException(-699, "Not Supported API")
        }

        // 여기서 유효성 체크 안해도 서버에서 체크한다.
        JoypleAccountAPINew.requestMergeAccount(authType, selectedUserKey, verifiedUserkey).throwException()
        notifySessionStatus()
    }

    /**
     * The server logout must succeed first; if it throws, local session data stays. Then all local
     * session state is cleared and the Play Games logout runs with an empty callback.
     */
    fun logout(activity: Activity){
        JoypleAccountAPINew.requestLogout().throwException()
        JoypleLogger.d("${TAG} Has been logout successfully, AuthType : ${authType.name}")

        doExpiresSession()
        JoypleGooglePlayGameService.getInstance().logout(activity) { }
    }

    /**
     * Same teardown as logout, run after the withdraw request succeeds.
     */
    fun withdraw(activity: Activity){
        JoypleAccountAPINew.requestWithdraw().throwException()
        JoypleLogger.d("${TAG} Has been withraw successfully, AuthType : ${authType.name}")

        doExpiresSession()
        JoypleGooglePlayGameService.getInstance().logout(activity) { }
    }

    /**
     * Only GOOGLE and FACEBOOK clients are supported. If the provider account differs from the
     * stored user, provider state is cleared and -546 is thrown, so the caller cannot continue
     * with another account.
     */
    fun onlyIDPLogin(activity: Activity) {
        if (authType != AuthType.GOOGLE && authType != AuthType.FACEBOOK) {
            throw JoypleException(-699, "Not Supported API")
        }

        idpLogin(activity).throwException()

        if (!JoypleUtil.isMatchingUserId(authType, idpUserId)) {
            authExpires(true)

            throw JoypleException(-546, "NOT MATCHING USER ACCOUNT")
        }
    }

    /**
     * Relies on auto login only; any auto-login failure becomes -545 rather than its own code.
     */
    fun getIdpImageUrl(activity: Activity): String {
        if (authType != AuthType.GOOGLE && authType != AuthType.FACEBOOK) {
            throw JoypleException(-699, "Not Supported API")
        }

        if (!idpAutoLogin(activity).isSuccess) {
            throw JoypleException(-545, "THIRD PARTY LOGIN REQUIRED")
        }

        if (!JoypleUtil.isMatchingUserId(authType, idpUserId)) {
            authExpires(true)

            throw JoypleException(-546, "NOT MATCHING USER ACCOUNT")
        }

        return idpImageUrl
    }

    /**
     * Returns success at once when the maintenance notice is inactive; otherwise it fetches
     * maintenance info, then checks emergency maintenance, and returns the first failure or
     * success.
     */
    private fun checkJoypleMaintenance(activity: Activity): JoypleResult<Void> {
        var result = JoypleResult.GetSuccessResult<Void>()

        if (!MaintenanceManager.GetInstance().isMaintenanceNoticeActive()) {
            return result
        }

        // 점검 정보 요청 후 긴급 점검 여부 확인
        val unlockScreen = MutexLock.CreateLock()
        MaintenanceManager.GetInstance()
            .requestMaintenanceInfo { maintenanceInfoResult ->
                if (!maintenanceInfoResult.isSuccess) {
                    var errorCode = maintenanceInfoResult.errorCode
                    var errorMessage = maintenanceInfoResult.errorMessage
                    // Codes -1000 and -1001 pass through unchanged; any other fetch error is
                    // reported as -518 with a fixed message, e.g. an error -3 becomes -518.
                    if (errorCode != -1000 && errorCode != -1001) {
                        errorCode = -518
                        errorMessage = "LOGIN_FAILED_REQUEST_MAINTENANCE_INFO_ERROR_CODE"
                    }
                    unlockScreen.unlockWithContent(
                        JoypleResult.GetFailResult<Void>(errorCode, errorMessage)
                    )
                    return@requestMaintenanceInfo
                }

                MaintenanceManager.GetInstance().checkEmergencyMaintenance(activity)
                { maintenanceResult ->
                    if (!maintenanceResult.isSuccess) {
                        unlockScreen.unlockWithContent(
                            JoypleResult.GetFailResult<Void>(maintenanceResult)
                        )
                        return@checkEmergencyMaintenance
                    }

                    // A null content counts as not in maintenance.
                    val isMaintenance = maintenanceResult.content ?: false

                    if (isMaintenance) {
                        // 긴급 점검 중
                        unlockScreen.unlockWithContent(
                            JoypleResult.GetFailResult<Void>(-517, "MAINTENANCE_ERROR")
                        )

                        return@checkEmergencyMaintenance
                    }

                    unlockScreen.unlockWithContent(result)
                }
            }
        unlockScreen.lock()

        // The cast relies on every callback branch storing a JoypleResult<Void> before unlocking.
        result = unlockScreen.getContent() as JoypleResult<Void>

        return result
    }

    /**
     * Same wait-on-callback pattern as checkJoypleMaintenance but with no notice check or info
     * fetch; it runs after the session is restored and passes the login user key.
     */
    private fun checkGameMaintenance(activity: Activity): JoypleResult<Void> {
        var result = JoypleResult.GetSuccessResult<Void>()

        val unlockScreen = MutexLock.CreateLock()

        val loginUserKey = Profile.getLoginUserKey()

        // 1. 게임 점검 여부 확인
        MaintenanceManager.GetInstance().checkJoypleMaintenance(
            activity,
            loginUserKey
        )
        { maintenanceResult ->
            if (!maintenanceResult.isSuccess) {
                unlockScreen.unlockWithContent(
                    JoypleResult.GetFailResult<Void>(maintenanceResult)
                )
                return@checkJoypleMaintenance
            }

            val isMaintenance = maintenanceResult.content ?: false

            if (isMaintenance) {
                unlockScreen.unlockWithContent(
                    JoypleResult.GetFailResult<Void>(-517, "MAINTENANCE_ERROR")
                )

                return@checkJoypleMaintenance
            }

            unlockScreen.unlockWithContent(result)
        }
        unlockScreen.lock()

        result = unlockScreen.getContent() as JoypleResult<Void>

        return result
    }

    /**
     * Skips everything for types in isSkipPolicy; JOIN with implicit terms and no country
     * selection only records the immediate policy; other types are checked on the server and, with
     * implicit terms and no country selection, record the policy without UI unless already agreed.
     * All remaining cases show the policy UI and wait for it.
     */
    private fun handleTermsAgreement(activity: Activity): JoypleResult<Void> {
        var result = JoypleResult.GetSuccessResult<Void>()

        if (isSkipPolicy()) {
            return result
        }

        // 약관 관련 상태는 한번 초기화를 해주고 진행하도록.
        // ui를 띄우기 전에는 항상 비동의 상태가 되어야 함.
        JoypleSharedPreferenceManager.setAgreementStatus(activity, false)

        // 3. 회원가입 플로우 내에서 vaild 확인
        var isAgreeTermsOfService = false
        val policyUIType = JoypleGameInfoManager.GetInstance().getPolicyUIType()
        val isRequiredCountrySelect = JoypleGameInfoManager.GetInstance().isRequiredCountrySelect()

        if (
            authType == AuthType.JOIN &&
            policyUIType == PolicyUIType.IMPLICIT_TERMS &&
            !isRequiredCountrySelect
        ) {
            // 회원가입이면서 국가 선택이 필요 없는 경우, 즉시 적용할 약관 정보만 기록
            JoypleGameInfoManager.GetInstance()
                .setPolicyInfo(JoypleGameInfoManager.GetInstance().getImmediatePolicyInfo())
            return result
        }

        if (authType != AuthType.JOIN) {
            // REFRESH_TOKEN checks the account with an authorization request; every other non-JOIN
            // type uses a common request.
            val isAuthorization = (authType == AuthType.REFRESH_TOKEN)

            val requestResult =
                JoypleAccountAPINew.requestCheckAccount(
                    if (isAuthorization) HttpRequestType.AUTHORIZATION else HttpRequestType.COMMON,
                    getAccountInfo(AccountTaskType.CHECK)
                )
            if (!requestResult.isSuccess) {
                return JoypleResult.GetFailResult(requestResult)
            }

            val content = requestResult.content

            // Only the value 1 counts as agreed; a missing field or null content gives false.
            isAgreeTermsOfService = content?.optInt("policy") == 1

            // EMAIL logins get their account errors here, before any token request: game_exists 0
            // gives -100, otherwise password_match 0 gives -101.
            if (authType == AuthType.EMAIL) {
                if (content?.optInt("game_exists") == 0) {
                    return JoypleResult.GetFailResult(-100, "UNREGISTERD_USER")
                } else if (content?.optInt("password_match") == 0) {
                    return JoypleResult.GetFailResult(-101, "WRONG_PWD")
                }
            }

            // The stored status takes the server's answer before the UI decision, so it is set
            // even when no UI is shown.
            JoypleSharedPreferenceManager.setAgreementStatus(activity, isAgreeTermsOfService)

            if (
                policyUIType == PolicyUIType.IMPLICIT_TERMS &&
                !isRequiredCountrySelect
            ) {
                if (isAgreeTermsOfService) {
                    // 기존에 약관에 동의한 경우라면 UI를 띄울 필요가 없음.
                    return result
                }

                // 업데이트 이력이 없던 약관이면 메모리에 기록해둠
                JoypleGameInfoManager.GetInstance()
                    .setPolicyInfo(JoypleGameInfoManager.GetInstance().getImmediatePolicyInfo())

                return result
            }
        }

        val unlockScreen = MutexLock.CreateLock()
        JoyplePolicyManager.GetInstance().showPolicyUI(
            activity
        ) { policyResult ->
            if (!policyResult.isSuccess) {
                // Any policy UI failure becomes -521 with the UI's message.
                unlockScreen.unlockWithContent(
                    JoypleResult.GetFailResult<Void>(-521, policyResult.errorMessage)
                )
                return@showPolicyUI
            }

            unlockScreen.unlockWithContent(result)
        }
        unlockScreen.lock()

        result = unlockScreen.getContent() as JoypleResult<Void>

        return result
    }

    /**
     * AUTO_LOGIN and REFRESH_TOKEN use the auto endpoint, JOIN the join endpoint and every other
     * type the normal one, all with the LOGIN parameters.
     */
    private fun requestJoypleAuthorize(): JoypleResult<JoypleToken> {
        val requestResult = when (authType) {
            AuthType.AUTO_LOGIN,
            AuthType.REFRESH_TOKEN -> {
                JoypleAccountAPINew.requestAutoJoypleAuth(getAccountInfo(AccountTaskType.LOGIN))
            }

            AuthType.JOIN -> {
                JoypleAccountAPINew.requestJoypleJoin(getAccountInfo(AccountTaskType.LOGIN))
            }

            else -> {
                JoypleAccountAPINew.requestJoypleAuth(getAccountInfo(AccountTaskType.LOGIN))
            }
        }

        if (!requestResult.isSuccess) {
            return requestResult
        } else if (requestResult.content == null) {
            // 정상 응답이지만 토큰이 없는 경우
            return JoypleResult.GetFailResult(-500, "Token is null")
        }

        return requestResult
    }

    /**
     * Prefers the policy held in memory over the copy saved for this user key, and sends nothing
     * when both are empty; a failed update saves the policy for a later retry, a successful one
     * clears both copies.
     */
    private fun updateLocalTermsOfService(activity: Activity) {
        val loginUserKey = Profile.getLoginUserKey()

        val policyInfo = JoypleGameInfoManager.GetInstance().getPolicyInfo().let { policyInfo ->
            if (ObjectUtils.isEmpty(policyInfo)) {
                // 메모리에 없으면 저장해둔 약관 동의 정보 사용
                JoypleSharedPreferenceManager.getPolicyAgreement(activity, loginUserKey)
            } else {
                policyInfo
            }
        }

        if (ObjectUtils.isEmpty(policyInfo)) {
            // 업데이트 실패했던 정보가 없음
            return
        }

        JoypleCommonService.GetInstance()
            .updateUserPolicy(activity, policyInfo) { updateTermsResult ->
                // 유저 정보 업데이트 try
                if (!updateTermsResult.isSuccess) {
                    // 저장해두고 다음에 다시 업데이트 시도
                    JoypleSharedPreferenceManager.addPolicyAgreement(
                        activity,
                        loginUserKey,
                        policyInfo
                    )
                    return@updateUserPolicy
                }

                // 이제 다시 업데이트 할 필요 없음
                JoypleGameInfoManager.GetInstance().setPolicyInfo(null)

                JoypleSharedPreferenceManager.deletePolicyAgreement(activity, loginUserKey)
            }
    }

    /**
     * Marks that a login has happened and drops cached character and recommendation data, so
     * nothing from before this login carries over.
     */
    private fun initOnAuthSuccess(activity: Activity) {
        // SharedPreferenceUtil
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true)

        // CharacterInfo
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null)

        // Recommendation 캐싱 데이터 초기화
        JoypleRecommendService.GetInstance().clear()
    }

    /**
     * Policy is skipped when the game does not show it on sign up, and always for GOOGLE_PLAY and
     * FACEBOOK whatever that setting is.
     */
    private fun isSkipPolicy(): Boolean {
        val showPolicy = JoypleGameInfoManager.GetInstance().isShowPolicyOnSignUp()
        return !showPolicy || authType == AuthType.GOOGLE_PLAY || authType == AuthType.FACEBOOK
    }

    private fun getThirdPartyAuthErrorCode(authType: AuthType): Int {
        return when (authType) {
            AuthType.GOOGLE -> -528
            AuthType.APPLE -> -529
            AuthType.FACEBOOK -> -530
            AuthType.VTC -> -531
            AuthType.LINE -> -552
            AuthType.X -> -554
            AuthType.DISCORD -> -555
            else -> -145
        }
    }

    /**
     * -11 tears down the whole session, -150 only expires the token, and every other code clears
     * stored data and resets session state while keeping the provider state.
     */
    private fun handleError(errorCode: Int) {
        when (errorCode) {
            -11 -> {
                doExpiresSession()
            }

            -150 -> {
                JoypleSession.getInstance().expires()
            }

            else -> {
                doExpiresSessionState()
            }
        }
    }

    /**
     * Full teardown used by logout, withdraw and error -11; it also calls authExpires(true), so
     * the subclass clears all provider state.
     */
    private fun doExpiresSession() {
        // NOTE: 세션 기록 제거
        JoypleData.getInstance().clear()

        // NOTE: 캐릭터 정보 제거 및 Joyple API 호출시 Authorization 제거하기 위해 초기화.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null)

        // NOTE: 유저 국가 코드 제거
        JoypleGameInfoManager.GetInstance().setUserCountryCode("")

        // NOTE: 토큰 초기화
        JoypleSession.getInstance().expires()

        authExpires(true)

        // NOTE: 인게임 푸시 정보 제거
        JoypleMessageService.getInstance().pushInfoClear(JoypleGameInfoManager.GetInstance().getMainContext())
    }

    /**
     * Lighter reset for most errors: clears stored data and session state but leaves character
     * info, country code, provider state and push info as they were.
     */
    private fun doExpiresSessionState() {
        JoypleData.getInstance().clear()

        JoypleSession.getInstance().resetSessionStateOnly()
    }

    /**
     * Tells getAccountInfo which flow the parameters are built for.
     */
    enum class AccountTaskType {
        CHECK,
        LOGIN,
        LINK,
        VERITY
    }

    companion object {
        /**
         * Prefix for the log lines written by logout and withdraw.
         */
        const val TAG: String = "AuthClient2"
    }
}
