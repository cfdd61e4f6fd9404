/*
 * Reads the signed-in account's profile from the shared JoypleData singleton and exposes its user,
 * services, devices and games, with lookups over the services. Every property re-reads the
 * singleton on each access and caches nothing. A missing profile yields null, an empty string or
 * empty lists rather than an exception.
 */
package com.galvano.platform.account.net

import com.galvano.platform.account.model.JoypleDevice
import com.galvano.platform.account.model.JoypleGame
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.model.JoypleService
import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.account.model.local.JoypleData
import com.galvano.platform.common.core.AuthType

object Profile {
    val localUser: JoypleUser?
        get() = profile?.userInfo

    /**
     * With no profile or no user, this returns an empty string, not null.
     */
    val loginUserKey: String
        get() = localUser?.userKey ?: ""

    val services: List<JoypleService>
        get() = profile?.services ?: emptyList()

    val device: List<JoypleDevice>
        get() = profile?.devices ?: emptyList()

    val games: List<JoypleGame>
        get() = profile?.games ?: emptyList()

    val profile: JoypleProfile?
        get() = JoypleData.getInstance().profile

    fun getServices(serviceCode: Int): JoypleService? {
        // Returns the first service whose code matches, or null when none match or the list is
        // empty.
        return services.firstOrNull { it.serviceCode == serviceCode }
    }

    /**
     * A match needs both fields to be equal. The comparison uses the enum constant's name and is
     * case-sensitive.
     */
    fun isMatchService(authType: AuthType, userId: String): Boolean {
        if (services.isEmpty()) {
            // An empty list returns false before any scan.
            return false
        }
        return services.any {
            it.serviceType == authType.name && it.serviceId == userId
        }
    }
}
