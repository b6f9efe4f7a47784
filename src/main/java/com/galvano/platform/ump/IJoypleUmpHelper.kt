package com.galvano.platform.ump

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult

/**
 * What the consent module (JoypleUmpImpl, loaded by name) does: Google's User Messaging Platform
 * asks the user for consent to ads and to the use of their data.
 */
interface IJoypleUmpHelper {
    fun init(activity: Activity, callback: (JoypleResult<Void?>) -> Unit)
    fun IsPrivacyOptionsRequirement(): Boolean
    fun canRequestAds(): Boolean
    fun showConsentFormIfRequired(activity: Activity, callback: (JoypleResult<Void?>) -> Unit)
    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void?>) -> Unit)
}
