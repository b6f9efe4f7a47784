package com.galvano.platform.account.model.local

import com.galvano.platform.account.model.JoypleProfile

/**
 * The session's data held in memory: the logged-in profile.
 */
class JoypleData {
    @Volatile
    var profile: JoypleProfile? = null

    fun clear() {
        profile = null
    }

    companion object {
        private val sInstance = JoypleData()

        @JvmStatic
        fun getInstance(): JoypleData = sInstance
    }
}
