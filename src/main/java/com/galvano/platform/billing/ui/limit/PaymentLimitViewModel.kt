/*
 * Backs a payment-limit settings screen by holding its title, back-button state and screen stack
 * as StateFlows, and by loading the limit options and preselected index from the game's payment
 * limit config. pushMainScreen and screenBack are the only methods that change the stack, and each
 * recomputes enableBack from its size. requestUserCountryCode chains a country lookup, then a
 * policy lookup, and then moves to the Country screen. requestPaymentLimitChange sends the chosen
 * option's price and the config's currency with userKey. Other screens are reached only through
 * the CallbackManager keys TITLE_Text and Activity_Close.
 */
package com.galvano.platform.billing.ui.limit

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.billing.JoypleIabAPI
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.utils.MessageUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 결제 한도 설정 화면의 상태 및 비즈니스 로직을 관리하는 ViewModel
 *
 * Compose UI의 선언적 특성에 맞춰 StateFlow를 기반으로 화면 상태를 관리하며,
 * 결제 정책 조회 및 한도 변경 API 호출을 담당합니다.
 *
 * 주요 기능:
 * - 결제 한도 옵션 상태 관리
 * - 화면 네비게이션 스택 관리
 * - 국가 설정 데이터 관리
 * - 한도 변경 API 호출
 * - 에러 처리 및 로깅
 *
 * @property userKey 사용자 식별자 (결제 한도 설정 시 필요)
 */
class PaymentLimitViewModel(private val userKey: String = "") : ViewModel() {

    // region Text Service
    /** 화면 타이틀 텍스트 (StateFlow) */
    private val _titleText = MutableStateFlow(
        LanguageDataAdapter.GetInstance().getString(
            "pay_limit_set_flex",
            "결제 한도 설정"
        )
    )
    /**
     * Read-only view for the UI; the value changes only through the TITLE_Text callback registered
     * in init.
     */
    val titleText: StateFlow<String> = _titleText

    /** 결제 한도 옵션 텍스트 리스트 */
    var paymentTextList: List<String> = emptyList()

    /** 다국어 리소스 어댑터 */
    val localize = LanguageDataAdapter.GetInstance()
    // endregion

    // region Screen State
    /** 뒤로가기 버튼 활성화 상태 (StateFlow) */
    private val _enableBack = MutableStateFlow(false)
    /**
     * Starts false because the stack begins with a single screen.
     */
    val enableBack: StateFlow<Boolean> = _enableBack

    /** 화면 네비게이션 스택 (StateFlow) */
    private val _screenStack = MutableStateFlow(listOf(PaymentLimitScreenType.PaymentLimit))
    /**
     * The last element is the screen shown; the root PaymentLimit entry is never removed, because
     * screenBack only pops while the size is above 1.
     */
    val screenStack: StateFlow<List<PaymentLimitScreenType>> = _screenStack
    // endregion

    // region Payment Limit Config
    /** 결제 한도 설정 정보 */
    private var paymentLimitConfig: JoyplePaymentLimitConfig? =
        JoypleGameInfoManager.GetInstance().getPaymentLimitConfig()

    /** 선택된 국가 코드 */
    var country = mutableStateOf("")

    /** 국가 목록 */
    var countryList = emptyList<String>()
    // endregion

    /** 현재 선택된 한도 인덱스 */
    var selectedIndex = 0

    /**
     * PaymentLimitViewModel 생성자
     *
     * paymentLimitConfig에서 결제 한도 옵션을 로드하고, 초기 선택 인덱스를 설정합니다.
     * CallbackManager를 통해 타이틀 업데이트를 리스닝합니다.
     */
    init {
        JoypleLogger.d("PaymentLimitViewModel initialized")

        // paymentLimitConfig에서 텍스트 리스트 로드
        paymentLimitConfig?.let { config ->
            paymentTextList = config.items.map { it.label }
            // 초기 선택 인덱스 설정
            selectedIndex = config.items.indexOfFirst { it.selected }
        }

        // indexOfFirst gives -1 when no item is marked selected, and it also gives -1 for an empty
        // item list, so this clamps the index to the first option.
        if (selectedIndex == -1) {
            selectedIndex = 0
        }

        // 타이틀 업데이트 콜백 리스너 - 다른 화면에서 트리거된 TITLE_Text 콜백 처리
        CallbackManager.registerCallback("TITLE_Text") { data ->
            when (data) {
                is String -> _titleText.value = data
            }
        }
    }

    /**
     * 미리보기용 결제 한도 데이터 업데이트
     *
     * 실제 API 호출 없이 미리보기용으로 데이터를 업데이트합니다.
     *
     * @param list 한도 옵션 라벨 리스트
     * @param selected 선택된 항목 인덱스
     */
    fun updatePaymentLimitForPreview(list: List<String>, selected: Int) {
        // The list and index are replaced as given, with no check that selected falls inside the
        // list.
        paymentTextList = list
        this.selectedIndex = selected
    }

    /**
     * 결제 한도 설정 변경
     *
     * @param config 새로운 결제 한도 설정
     */
    fun setPaymentLimitConfig(config: JoyplePaymentLimitConfig) {
        // Replacing the config also changes getCurrencyCode and the prices that
        // requestPaymentLimitChange uses.
        paymentLimitConfig = config
        paymentTextList = config.items.map { it.label }
        selectedIndex = config.items.indexOfFirst { it.selected }
        // Same fallback as in init: with no selected item, the first option is chosen.
        if (selectedIndex == -1) {
            selectedIndex = 0
        }
    }

    /**
     * 현재 결제 한도의 통화 코드 조회
     *
     * @return 통화 코드 (예: "KRW")
     */
    fun getCurrencyCode(): String {
        // Falls back to KRW only when no config is loaded.
        return paymentLimitConfig?.currencyCode ?: "KRW"
    }

    /**
     * 스택에 새 화면을 추가하여 푸시합니다.
     *
     * @param screen 추가할 화면 타입
     */
    fun pushMainScreen(screen: PaymentLimitScreenType) {
        // A new list is assigned instead of changing the old one, so StateFlow collectors see a
        // distinct value.
        _screenStack.value = _screenStack.value + screen
        updateEnableBack()
    }

    /**
     * 스택에서 현재 화면을 제거하고 이전 화면으로 이동합니다.
     *
     * 국가 설정 화면에서 뒤로가기 시 특별 처리를 포함합니다.
     */
    fun screenBack() {
        // Null only for an empty stack, which the pop rules below never produce.
        val current = _screenStack.value.lastOrNull()
        // Leaving Country skips the screen beneath it as well: for example [PaymentLimit, X,
        // Country] becomes [PaymentLimit]; with only [PaymentLimit, Country], the single pop below
        // is used.
        if (current?.name == "Country" && _screenStack.value.size > 2) {
            _screenStack.value = _screenStack.value.dropLast(2)
            updateEnableBack()
            return
        }
        if (_screenStack.value.size > 1) {
            _screenStack.value = _screenStack.value.dropLast(1)
            updateEnableBack()
        }
    }

    /**
     * 뒤로가기 버튼 활성화 상태를 업데이트합니다.
     *
     * 화면 스택에 2개 이상의 항목이 있으면 활성화합니다.
     */
    private fun updateEnableBack() {
        // Any manual setEnableBack value lasts only until the next push or pop recomputes it here.
        _enableBack.value = _screenStack.value.size > 1
    }

    /**
     * 뒤로가기 버튼 활성화 상태를 수동으로 설정합니다.
     *
     * @param enabled 활성화 상태 (true: 활성화, false: 비활성화)
     */
    fun setEnableBack(enabled: Boolean) {
        _enableBack.value = enabled
    }

    /**
     * 사용자 국가 코드를 요청합니다.
     *
     * JoypleAuthService를 통해 국가 코드를 조회하고,
     * JoyplePolicyManager를 통해 팝업 및 정책 정보를 로드합니다.
     *
     * 성공 시:
     * - TITLE_Text 콜백으로 "국가·지역 설정" 타이틀 업데이트
     * - Country 화면으로 네비게이션
     *
     * 실패 시:
     * - 토스트 메시지로 에러 안내
     *
     * @param activity 화면 전환 및 API 호출을 위한 Activity 인스턴스
     */
    fun requestUserCountryCode(activity: Activity?) {
        // When the lookup fails, country keeps its earlier value, but the policy request still
        // runs.
        JoypleAuthService.getInstance().requestUserCountryCode(activity!!) { result ->
            if (result.isSuccess && result.content != null) {
                country.value = result.content
            }
            JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity) { policyResult ->
                if (policyResult.isSuccess) {
                    val policy = policyResult.content
                    // A successful response with no content leaves the list empty.
                    countryList = policy?.countryList ?: emptyList()
                    // Uses the key registered in init, so the title changes before the Country
                    // screen is pushed.
                    CallbackManager.triggerCallback(
                        "TITLE_Text",
                        LanguageDataAdapter.GetInstance().getString(
                            "country_settings",
                            "국가·지역 설정"
                        )
                    )
                    pushMainScreen(PaymentLimitScreenType.Country)
                } else {
                    MessageUtils.toast(
                        activity,
                        localize.getString(
                            "joyple_alert_server_status",
                            "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
                        )
                    )
                }
            }
        }
    }

    /**
     * 결제 한도 변경 API를 호출합니다.
     *
     * 선택한 인덱스의 결제 한도 금액으로 한도 변경을 요청합니다.
     *
     * 성공 시:
     * - Activity_Close 콜백으로 결과 코드 반환 (resultCode: 15011)
     *
     * 실패 시:
     * - 에러 코드에 따른 토스트 메시지로 에러 안내
     *
     * @param activity 에러 메시지 표시를 위한 Activity 인스턴스
     * @param selectedIndex 선택한 결제 한도 옵션 인덱스
     */
    fun requestPaymentLimitChange(activity: Activity, selectedIndex: Int) {
        // The price is taken from the current config's item at the index passed in, not from the
        // selectedIndex field.
        val price = paymentLimitConfig!!.items[selectedIndex].price

        JoypleIabAPI.updatePaymentLimit(
            userKey,
            paymentLimitConfig!!.currencyCode,
            price,
        ) { result ->
            if (result.isSuccess) {
                // This code is passed on unchanged inside ActivityData through the Activity_Close
                // callback.
                CallbackManager.triggerCallback("Activity_Close", ActivityData(PaymentLimitActivity.RESULT_CHANGED, null))
            } else {
                // The toast text is chosen from the returned error code; the screen stays open.
                MessageUtils.showErrorToast(activity, result.errorCode)
            }
        }
    }
}
