/*
 * Keeps the Compose state behind the terms and country screens, and the ticks live in agreed,
 * keyed by term type. selectCountry fetches another country's terms through JoyplePolicyManager
 * and swaps them in with cleared ticks, while country names follow the SDK language held by
 * JoypleGameInfoManager. confirm stores the agreement and the country in JoypleGameInfoManager and
 * reports success through onClose only when every required term is ticked. cancel reports a -501
 * failure through the same callback.
 */
package com.galvano.platform.common.policy.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoypleCountry
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.model.JoyplePolicyInfo
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo
import com.galvano.platform.common.policy.model.PolicyType
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.MessageUtils
import java.util.Locale

/**
 * The state of the terms and country screens: the screen shown, the terms of the chosen country
 * and which of them the user has ticked. [onClose] gets the outcome once.
 */
class PolicyAndCountryViewModel(
    policy: JoyplePolicy,
    private val startScreen: PolicyScreen,
    country: String,
    private val onClose: (JoypleResult<Void>) -> Unit
) : ViewModel() {
    /**
     * CountrySelect is the country picker; leaving it always returns to startScreen, not to
     * whichever screen opened it.
     */
    enum class PolicyScreen { PolicyAndCountry, Country, ImmediatePolicy, CountrySelect, Policy }

    private val _currentScreen = mutableStateOf(startScreen)
    val currentScreen: State<PolicyScreen> = _currentScreen
    val policy = mutableStateOf(policy)
    val country = mutableStateOf(country)
    /**
     * A missing key counts as unticked, because every read compares with true.
     */
    val agreed = mutableStateMapOf<PolicyType, Boolean>()

    /** The countries the game supports, by name in the SDK's language. */
    val countries: List<JoypleCountry>
        get() = JoypleUtil.ascendingSort(policy.value.countryList.map { JoypleCountry(it, countryName(it)) }.toMutableList())

    /**
     * Terms that are not required never block. With a required A ticked and an optional B absent
     * this is true; with A absent it is false.
     */
    val allRequiredAgreed: Boolean
        get() = policy.value.policyInfo.all { !it.required || agreed[it.type] == true }

    fun countryName(code: String): String =
        Locale("", code.uppercase(Locale.ROOT)).getDisplayCountry(Locale(JoypleGameInfoManager.GetInstance().joypleLanguage))

    fun toggle(info: JoyplePolicyInfo) {
        // Flips the tick, so a term never touched goes from absent to true.
        agreed[info.type] = agreed[info.type] != true
    }

    fun agreeAll() {
        policy.value.policyInfo.forEach { agreed[it.type] = true }
    }

    fun openCountrySelect() {
        _currentScreen.value = PolicyScreen.CountrySelect
    }

    fun closeCountrySelect() {
        _currentScreen.value = startScreen
    }

    /** Loads the chosen country's terms, which start unticked. */
    fun selectCountry(activity: android.app.Activity, code: String) {
        JoyplePolicyManager.GetInstance().requestPolicyInfo(code) { result ->
            val newPolicy = result.content
            // A success with no content also takes the error branch and leaves the current terms
            // and ticks as they were.
            if (result.isSuccess && newPolicy != null) {
                policy.value = newPolicy
                country.value = code
                // The new country's terms may differ, so the old ticks are dropped.
                agreed.clear()
                closeCountrySelect()
            } else {
                MessageUtils.showErrorToast(activity, result.errorCode)
            }
        }
    }

    /** Keeps the agreement and the country for the login to send; implicit terms count as agreed. */
    fun confirm() {
        // On the immediate-terms screen every term is ticked first, so the check below always
        // passes there.
        if (startScreen == PolicyScreen.ImmediatePolicy) agreeAll()
        // While a required term is unticked, this returns without calling onClose, so no outcome
        // is sent.
        if (!allRequiredAgreed) return
        val info = JoypleGameInfoManager.GetInstance()
        // Sends one entry per term of the shown country, with unticked terms as false.
        info.setPolicyInfo(policy.value.policyInfo.map { JoypleUserPolicyInfo(it.type, agreed[it.type] == true) })
        info.setUserCountryCode(country.value)
        onClose(JoypleResult.GetSuccessResult())
    }

    fun cancel() {
        onClose(JoypleResult.GetFailResult(-501, "USER_CANCELED"))
    }
}
