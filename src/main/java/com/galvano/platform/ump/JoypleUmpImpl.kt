/*
 * Implements the consent helper on top of the Google User Messaging Platform SDK. init must run
 * first: it stores the ConsentInformation and requests a consent status update. Until then the
 * status queries return fixed fallbacks. Both form methods post their work to the main thread and
 * turn the SDK's optional FormError into a JoypleResult. After a consent flow ends without error,
 * Firebase Analytics collection is switched on by reflection, so a missing Firebase library is
 * only logged.
 */
package com.galvano.platform.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger

class JoypleUmpImpl: IJoypleUmpHelper {
    /**
     * Stays null until init succeeds in getting it, and remains null if that call throws.
     */
    private var _consentInformation: ConsentInformation? = null
    private val _uiThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun init(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        try {
            // Uses default request parameters, with no debug settings or age tag.
            val params = ConsentRequestParameters
                .Builder()
                .build()

            _consentInformation = UserMessagingPlatform.getConsentInformation(activity)
            _consentInformation?.requestConsentInfoUpdate(
                activity,
                params,
                {
                    // Reports success once the status update finishes; no form is shown at this
                    // step.
                    callback(JoypleResult.GetSuccessResult())
                },
                { formError ->
                    callback(JoypleResult.GetFailResult(formError.errorCode, formError.message))
                }
            )
        } catch (e: Throwable) {
            // Any Throwable, including missing UMP classes, is turned into a failure result with a
            // fixed code.
            e.printStackTrace()
            callback(JoypleResult.GetFailResult(-500, "Not Found UMP SDK!!"))
        }
    }

    override fun IsPrivacyOptionsRequirement(): Boolean {
        // Returns false before init.
        return _consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    override fun canRequestAds(): Boolean {
        // Returns true before init, so ads are allowed by default.
        return _consentInformation?.canRequestAds() ?: true
    }

    override fun showConsentFormIfRequired(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // The SDK form call runs on the main looper, and the callback is called from the SDK's
        // listener.
        _uiThreadHandler.post {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                if(it != null) {
                    callback(JoypleResult.GetFailResult(it.errorCode, it.message))
                } else {
                    // This also runs when no form was required, because the listener then receives
                    // a null error.
                    sendFirebaseAnalytics(activity)
                    callback(JoypleResult.GetSuccessResult())
                }
            }
        }
    }

    override fun showPrivacyOptionsForm(
        activity: Activity,
        callback: (JoypleResult<Void?>) -> Unit
    ) {
        _uiThreadHandler.post {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) {
                if(it != null) {
                    callback(JoypleResult.GetFailResult(it.errorCode, it.message))
                } else {
                    callback(JoypleResult.GetSuccessResult())
                }
            }
        }
    }

    /**
     * getInstance is static, so it is invoked with a null receiver. Boolean::class.java resolves
     * to the primitive boolean parameter type. Any lookup or invoke failure is caught and logged.
     */
    private fun sendFirebaseAnalytics(context: Context) {
        try {
            val firebaseAnalyticsCls = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")

            val getInstanceMethod = firebaseAnalyticsCls.getDeclaredMethod("getInstance", Context::class.java)
            val firebaseAnalytics = getInstanceMethod.invoke(null, context)

            val setAnalyticsCollectionEnabledMethod = firebaseAnalyticsCls.getDeclaredMethod("setAnalyticsCollectionEnabled", Boolean::class.java)
            setAnalyticsCollectionEnabledMethod.invoke(firebaseAnalytics, true)

            JoypleLogger.d( "Firebase Analytics Enabled")
        } catch (t:Throwable) {
            JoypleLogger.d( "Firebase Analytics Not Found")
            t.printStackTrace()
        }
    }
}
