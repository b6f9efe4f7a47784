package com.galvano.platform.common.policy

import android.app.Activity
import android.content.Intent
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.policy.model.PolicyUIType
import com.galvano.platform.common.policy.ui.PolicyActivity
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel.PolicyScreen
import com.galvano.platform.common.server.JoypleServer

/**
 * The game's terms: fetched from the common server for a country, and shown for agreement in
 * PolicyActivity. What the user agreed to and the country chosen are kept in JoypleGameInfoManager
 * until the login sends them (JoypleCommonService.updateUserPolicy).
 */
class JoyplePolicyManager private constructor() {
    private var mCallback: ((JoypleResult<Void>) -> Unit)? = null

    /** The terms for a country, with the countries a user may choose; callback on the main thread. */
    fun requestPolicyInfo(countryCode: String, callback: (JoypleResult<JoyplePolicy>) -> Unit) {
        val info = JoypleGameInfoManager.GetInstance()
        val request = JoypleHttpRequest.Builder(JoypleServer.getInstance().commonServerUrl + "/policy")
            .method(HttpMethod.GET)
            .addParameter("gcode", info.gameCode)
            .addParameter("c", info.clientSecret)
            .addParameter("lan", info.joypleLanguage)
            .addParameter("country", countryCode)
            .build()
        JoypleHttpCall.call(request, ServerResponseHandler("JoyplePolicyManager ") { result ->
            if (result.isSuccess) {
                callback(JoypleResult.GetSuccessResult(JoyplePolicy(result.content!!)))
            } else {
                callback(JoypleResult.GetFailResult(result))
            }
        })
    }

    /** The terms and countries for the user's country. */
    fun requestPopUpPolicyInfo(activity: Activity, callback: (JoypleResult<JoyplePolicy>) -> Unit) {
        requestPolicyInfo(userCountryCode(), callback)
    }

    /**
     * Shows the terms (and the country choice when the game asks for it) and answers once the user
     * has agreed (success) or left (-501).
     */
    fun showPolicyUI(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        val country = userCountryCode()
        requestPolicyInfo(country) { result ->
            val policy = result.content
            if (!result.isSuccess || policy == null) {
                callback(JoypleResult.GetFailResult(result.errorCode, result.errorMessage))
                return@requestPolicyInfo
            }
            val info = JoypleGameInfoManager.GetInstance()
            val screen = when {
                info.policyUIType == PolicyUIType.IMPLICIT_TERMS -> PolicyScreen.ImmediatePolicy
                policy.policyInfo.isEmpty() -> PolicyScreen.Country
                info.isRequiredCountrySelect -> PolicyScreen.PolicyAndCountry
                else -> PolicyScreen.Policy
            }
            mCallback = callback
            activity.startActivity(
                Intent(activity, PolicyActivity::class.java)
                    .putExtra(PolicyActivity.EXTRA_POLICY, policy)
                    .putExtra(PolicyActivity.EXTRA_SCREEN, screen.name)
                    .putExtra(PolicyActivity.EXTRA_COUNTRY, country)
            )
        }
    }

    internal fun onPolicyUIClosed(result: JoypleResult<Void>) {
        val callback = mCallback
        mCallback = null
        callback?.invoke(result)
    }

    private fun userCountryCode(): String {
        val info = JoypleGameInfoManager.GetInstance()
        return info.userCountryCode.ifEmpty { info.countryCode }
    }

    companion object {
        private val INSTANCE = JoyplePolicyManager()

        @JvmStatic
        fun GetInstance(): JoyplePolicyManager = INSTANCE
    }
}
