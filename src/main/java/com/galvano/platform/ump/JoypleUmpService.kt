/*
 * Serves as a lazily created singleton front for the consent helper, which it loads by class name
 * through reflection. Call init before anything else. Before init, or when loading fails, queries
 * return defaults (privacy options not required, ads allowed). In the same case, the form requests
 * report success without showing anything.
 */
package com.galvano.platform.ump

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil

class JoypleUmpService {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleUmpService::class.java)
        private const val JOYPLE_UMP_CORE_PATH = "com.galvano.platform.ump.JoypleUmpImpl"
        @JvmStatic
        val instance: JoypleUmpService by lazy { JoypleUmpService() }
    }

    private var _joypleUmpHelper: IJoypleUmpHelper? = null
    private var _isInitialized = false

    fun init(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        try {
            // Creates the helper only once and reuses it on later init calls.
            _joypleUmpHelper = _joypleUmpHelper ?: getJoypleUmpHelper()

        } catch (t: Throwable) {
            t.printStackTrace()
            JoypleLogger.d("${TAG}Not Found JoypleUmp.aar!!")
            JoypleResult.onError(callback, -500, "Not Found JoypleUmp.aar!!")
            return
        }

        _joypleUmpHelper?.init(activity) {
            // Records whether the most recent init succeeded.
            _isInitialized = it.isSuccess
            callback(it)
        }
    }

    fun isPrivacyOptionsRequirement(): Boolean {
        return _joypleUmpHelper?.IsPrivacyOptionsRequirement() ?: false
    }

    fun canRequestAds(): Boolean {
        return _joypleUmpHelper?.canRequestAds() ?: true
    }

    fun showConsentFormIfRequired(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        // The elvis branch runs only when no helper exists; a present helper returns Unit, which
        // is not null.
        _joypleUmpHelper?.showConsentFormIfRequired(
            activity = activity
        ) { callback(it) } ?: callback(JoypleResult.GetSuccessResult())
    }

    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {
        _joypleUmpHelper?.showPrivacyOptionsForm(
            activity = activity
        ) { callback(it) } ?: callback(JoypleResult.GetSuccessResult())
    }

    /**
     * Needs a public no-argument constructor. A missing class or wrong type throws into init's
     * catch.
     */
    private fun getJoypleUmpHelper(): IJoypleUmpHelper {
        val clazz = Class.forName(JOYPLE_UMP_CORE_PATH)
        val constructor = clazz.getConstructor()
        return constructor.newInstance() as IJoypleUmpHelper
    }
}
