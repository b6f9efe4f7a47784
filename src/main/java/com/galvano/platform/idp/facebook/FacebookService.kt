package com.galvano.platform.idp.facebook

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.facebook.IJoypleFacebookHelper
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

/**
 * The Facebook module, which JoypleFacebookService loads by name: its calls done through the
 * Facebook SDK, which reads the game's app id and client token from the app's manifest.
 */
class FacebookService private constructor() : IJoypleFacebookHelper {
    /** The read permissions that Facebook login asks for. */
    val permissions = LinkedHashSet<String>()

    override fun init(activity: Activity): JoypleResult<*> {
        if (!FacebookSdk.isInitialized()) {
            try {
                @Suppress("DEPRECATION")
                FacebookSdk.sdkInitialize(activity.applicationContext)
            } catch (e: FacebookException) {
                return JoypleResult.GetFailResult<Void>(-530, e.message)
            }
        }
        return JoypleResult.GetSuccessResult()
    }

    /** Debugging also logs each app event as it is made. */
    override fun setIsDebugEnabled(enabled: Boolean) {
        FacebookSdk.setIsDebugEnabled(enabled)
        if (enabled) FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    override fun addPermissions(permissions: List<String>) {
        this.permissions.addAll(permissions)
    }

    /** As the logged-in Facebook user, if any; Facebook's error answers -530. */
    override fun executeGraphRequest(activity: Activity, graphPath: String): JoypleResult<JSONObject?> {
        val response = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath, null).executeAndWait()
        val error = response.error ?: return JoypleResult.GetSuccessResult(response.jsonObject)
        return JoypleResult.GetFailResult(-530, error.errorMessage ?: error.toString())
    }

    // Facebook Gaming Services, which this module does not bring
    override fun uploadVideoToMediaLibrary(activity: Activity): JoypleResult<*> = JoypleResult.GetFailResult<Void>(-699, "Not Supported API")

    override fun uploadImageToMediaLibrary(activity: Activity): JoypleResult<*> = JoypleResult.GetFailResult<Void>(-699, "Not Supported API")

    override fun openFriendFinderDialog(activity: Activity): JoypleResult<*> = JoypleResult.GetFailResult<Void>(-699, "Not Supported API")

    override fun activateApp(activity: Activity, appId: String) {
        AppEventsLogger.activateApp(activity.application, appId)
    }

    override fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle) {
        val logger = AppEventsLogger.newLogger(activity)
        if (valueToSum == null) logger.logEvent(eventName, parameters) else logger.logEvent(eventName, valueToSum, parameters)
    }

    override fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle) {
        AppEventsLogger.newLogger(activity).logPurchase(purchaseAmount, currency, parameters)
    }

    companion object {
        private val sInstance = FacebookService()

        @JvmStatic
        fun getInstance(): FacebookService = sInstance
    }
}
