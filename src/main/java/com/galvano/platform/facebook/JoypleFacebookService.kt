/*
 * Gives one lazily created instance that fronts Facebook features, whose implementation is loaded
 * by reflection on first use. Graph requests, media uploads and the friend finder dialog obtain
 * the helper inside JoypleUtils.runApi and report results to the caller's callback through
 * JoypleResult. setIsDebugEnabled and addPermissions instead drop any JoypleException. activateApp
 * and the logging methods read the cached helper directly, so they do nothing until a
 * helper-loading call has stored it.
 */
package com.galvano.platform.facebook

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

@Suppress("KotlinConstantConditions")
class JoypleFacebookService private constructor() {
    companion object {
        @JvmStatic
        val instance: JoypleFacebookService by lazy { JoypleFacebookService() }

        private const val JOYPLE_FACEBOOK_CORE_PATH = "com.galvano.platform.idp.facebook.FacebookService"
    }

    /**
     * Stays null until reflection loading succeeds. After that it is reused for the life of the
     * instance.
     */
    private var _facebookService: IJoypleFacebookHelper? = null

    fun setIsDebugEnabled(activity: Activity, enabled: Boolean) {
        // A missing module or other JoypleException is ignored here, so the setting is silently
        // skipped.
        try {
            getJoypleFacebookHelper(activity)?.setIsDebugEnabled(enabled)
        } catch (e: JoypleException) {
            // do nothing
        }
    }

    fun addPermissions(activity: Activity, permissions: List<String>) {
        try {
            getJoypleFacebookHelper(activity)?.addPermissions(permissions)
        } catch (e: JoypleException) {
            // do nothing
        }
    }

    /**
     * 리턴값은 JSONObject로 리턴됩니다.
     *
     * @param activity
     * @param graphPath
     */
    fun executeGraphRequest(activity: Activity, graphPath: String, callback: (JoypleResult<JSONObject?>) -> Unit) {
        // The second lambda forwards runApi's errorCode and errorMessage unchanged to the caller's
        // callback as a failure.
        JoypleUtils.runApi(activity, {
            // If the helper call returns a value, it passes through JoypleUtils.throwException
            // before its content reaches onSuccess. If the helper were null, success would be
            // reported with null content.
            val result = getJoypleFacebookHelper(activity)?.executeGraphRequest(activity, graphPath)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback, result?.content)
        }, { errorCode, errorMessage -> JoypleResult.onFailure(callback, errorCode, errorMessage) })
    }

    fun uploadVideoToMediaLibrary(activity: Activity, callback: (JoypleResult<Nothing>) -> Unit) {
        // The upload result is checked with throwException before success is signalled. The image
        // upload and friend finder methods below follow the same pattern.
        JoypleUtils.runApi(activity, {
            getJoypleFacebookHelper(activity)?.uploadVideoToMediaLibrary(activity)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage -> JoypleResult.onFailure(callback, errorCode, errorMessage) })
    }

    fun uploadImageToMediaLibrary(activity: Activity, callback: (JoypleResult<Nothing>) -> Unit) {
        JoypleUtils.runApi(activity, {
            getJoypleFacebookHelper(activity)?.uploadImageToMediaLibrary(activity)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage -> JoypleResult.onFailure(callback, errorCode, errorMessage) })
    }

    /**
     * @param activity
     * @param callback
     */
    fun openFriendFinderDialog(activity: Activity, callback: (JoypleResult<Nothing>) -> Unit) {
        JoypleUtils.runApi(activity, {
            getJoypleFacebookHelper(activity)?.openFriendFinderDialog(activity)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }, { errorCode, errorMessage -> JoypleResult.onFailure(callback, errorCode, errorMessage) })
    }

    fun activateApp(activity: Activity, appId: String) {
        // This uses only the cached helper and makes no init call. Before a successful load it is
        // a no-op.
        _facebookService?.activateApp(activity, appId)
    }

    fun logEventWithType(activity: Activity, eventName: String, parameters: Bundle) {
        // Delegates with a null valueToSum.
        logEventWithType(activity, eventName, null, parameters)
    }

    fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle) {
        // Like activateApp, this does nothing while no helper has been loaded.
        _facebookService?.logEventWithType(activity, eventName, valueToSum, parameters)
    }

    fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle) {
        _facebookService?.logPurchaseWithType(activity, purchaseAmount, currency, parameters)
    }

    @Throws(JoypleException::class)
    private fun getJoypleFacebookHelper(activity: Activity): IJoypleFacebookHelper? {
        // Reflection runs only while no helper is cached. Later calls skip straight to init.
        if (_facebookService == null) {
            // Facebook 모듈은 리플렉션으로 불러오며, 없으면 JoypleException으로 알립니다.
            try {
                val clazz: Class<*> = Class.forName(JOYPLE_FACEBOOK_CORE_PATH)
                val getInstanceMethod = clazz.getMethod("getInstance")
                // getInstance is invoked as a static method with a null receiver. A null return or
                // a wrong type fails the cast and ends up as the -515 error below.
                _facebookService = getInstanceMethod.invoke(null) as IJoypleFacebookHelper
            } catch (e: Exception) {
                // Any reflection failure, such as a missing class or method, becomes this
                // exception. The field stays null, so the next call retries loading.
                throw JoypleException(-515, "Not Found JoypleIDP_Facebook.aar!")
            }
        }
        // init runs on every call with the current activity, not only after the first load. Its
        // result is checked with throwException before the helper is returned.
        _facebookService?.init(activity)?.let { JoypleUtils.throwException(it) }
        return _facebookService
    }
}
