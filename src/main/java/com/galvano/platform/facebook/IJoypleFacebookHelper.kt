/*
 * Declares the Facebook calls the SDK makes, with outcomes returned as JoypleResult; setup,
 * permission and event-logging calls return nothing.
 */
package com.galvano.platform.facebook

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.core.JoypleResult
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

/**
 * What the Facebook module (com.galvano.platform.idp.facebook.FacebookService) does for the SDK.
 * init runs before each call; executeGraphRequest blocks until Facebook answers.
 */
interface IJoypleFacebookHelper {
    fun init(activity: Activity): JoypleResult<*>
    fun setIsDebugEnabled(enabled: Boolean)
    fun addPermissions(permissions: List<String>)
    /**
     * The result's content is nullable, so a successful answer may carry no JSON.
     */
    fun executeGraphRequest(activity: Activity, graphPath: String): JoypleResult<JSONObject?>
    fun uploadVideoToMediaLibrary(activity: Activity): JoypleResult<*>
    fun uploadImageToMediaLibrary(activity: Activity): JoypleResult<*>
    fun openFriendFinderDialog(activity: Activity): JoypleResult<*>
    fun activateApp(activity: Activity, appId: String)
    /**
     * A null valueToSum logs the event with no value, not with zero.
     */
    fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle)
    fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle)
}
