package com.galvano.platform.user

import android.app.Activity

import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult

/**
 * The logged-in user's data from the account server.
 */
class JoypleUserServiceNew {

    /**
     * Fetches the logged-in account's profile into JoypleData, and its country; blocks, so it must
     * not run on the main thread.
     */
    fun requestProfileSync(activity: Activity): JoypleResult<JoypleProfile> {
        val result = JoypleAccountAPINew.requestProfile()
        if (result.isSuccess) {
            JoypleData.getInstance().profile = result.content
            JoypleGameInfoManager.GetInstance().setUserCountryCode(result.content?.userInfo?.countryCode.orEmpty())
        }
        return result
    }

    companion object {
        private val sInstance = JoypleUserServiceNew()

        @JvmStatic
        fun getInstance(): JoypleUserServiceNew = sInstance
    }
}
