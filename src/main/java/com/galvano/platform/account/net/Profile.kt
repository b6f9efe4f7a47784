/*
 * Reads the profile held by the JoypleData singleton and exposes its user, services, devices and
 * games. Every accessor fetches the profile again on each call, so results follow whatever profile
 * is stored at that moment. Each list accessor returns an empty list when there is no profile or
 * no list, and isMatchService relies on that to treat "no profile" as no match.
 */
package com.galvano.platform.account.net

import com.galvano.platform.account.model.JoypleDevice
import com.galvano.platform.account.model.JoypleGame
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.model.JoypleService
import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.common.core.AuthType
import java.util.Locale

object Profile {

    fun getProfile(): JoypleProfile? =
        JoypleData.getInstance().profile

    fun getLocalUser(): JoypleUser? =
        getProfile()?.userInfo

    /**
     * Returns an empty string, not null, when there is no profile or user, so callers must test
     * for emptiness.
     */
    fun getLoginUserKey(): String = getLocalUser()?.userKey ?: ""

    fun getServices(): List<JoypleService> =
        getProfile()?.services ?: emptyList()

    // serviceCode 에 해당되는 service를 리턴
    fun getServices(serviceCode: Int): JoypleService? {
        // The first service with that code wins; the result is null when none matches or the list
        // is empty.
        return getServices().firstOrNull { it.serviceCode == serviceCode }
    }

    fun isMatchService(authType: AuthType, userId: String) : Boolean {
        val services = getServices()
        if (services.isEmpty()) {
            return false
        }

        for (service in services) {
            // serviceType is the enum constant's name in lower case; the service must also be
            // the given user's.
            if (service.serviceType == authType.name.lowercase(Locale.ROOT) && service.thirdUserId == userId) {
                return true
            }
        }
        return false
    }

    fun getDevice(): List<JoypleDevice> = getProfile()?.devices ?: emptyList()
    fun getGames(): List<JoypleGame> = getProfile()?.games ?: emptyList()
}
