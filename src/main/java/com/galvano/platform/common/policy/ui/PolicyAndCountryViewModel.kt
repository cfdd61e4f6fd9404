/*
 * Holds the policy screens' Compose state and the rules for setting it. The policy can be given
 * only once, the screen follows the requested type, and finishing hands the chosen country and
 * agreements to the game before firing the close callback. The composables read and write these
 * states directly.
 */
package com.galvano.platform.common.policy.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.policy.model.JoyplePolicy
import org.json.JSONObject

/** The policy and country screens' state: the policy, the chosen country and the screen on show. */
class PolicyAndCountryViewModel : ViewModel() {

    /** Immediate: agree by playing, with a country; Country: pick it from there; CountrySelect: only pick a country. */
    enum class PolicyScreen { Immediate, Country, CountrySelect }

    /** An empty policy (no terms, no countries) until the caller gives one; a host screen may fill its countries. */
    val policy = mutableStateOf<JoyplePolicy?>(JoyplePolicy(JSONObject()))
    /**
     * Latches on the first policyInfo set; later sets, even null, are ignored, so only the first
     * caller's policy is kept.
     */
    private var policyGiven = false
    val country = mutableStateOf("")
    val screen = mutableStateOf(PolicyScreen.Immediate)

    /** The screen the caller asked for, where the screens start. */
    var policyType: PolicyScreen = PolicyScreen.Immediate
        set(value) {
            // Setting the same type again leaves the screen alone, so a screen moved by
            // ChangeScreen is not reset; setting Immediate at the start changes nothing.
            if (field != value) screen.value = value
            field = value
        }

    var policyInfo: JoyplePolicy?
        get() = policy.value
        set(value) {
            if (!policyGiven) policy.value = value
            policyGiven = true
        }

    fun ChangeScreen(next: PolicyScreen) {
        screen.value = next
    }

    /**
     * False while the policy is null or has no countries.
     */
    fun isCountryIncluded(code: String) = policy.value?.countryList?.any { it.equals(code, ignoreCase = true) } == true

    fun isCountrySelected() = country.value.isNotEmpty()

    fun checkPolicy(agree: Boolean) {
        // Marks every policy alike, agreed or not; no single policy is set on its own here.
        policy.value?.policyInfo?.forEach { it.isAgreed = agree }
    }

    /** Keeps the chosen country and the agreed policy for the game, and closes the screen with them. */
    fun finishJoyplePolicyUI(activity: Activity?) {
        // The code is stored upper-case, e.g. "kr" becomes "KR"; an empty choice stays empty.
        JoypleGameInfoManager.GetInstance().setUserCountryCode(country.value.uppercase())
        policy.value?.let { JoypleGameInfoManager.GetInstance().setPolicyInfo(it.policyInfo) }
        // The result travels through the Policy_Close callback as RESULT_OK, with the same
        // upper-cased code as the country extra.
        CallbackManager.triggerCallback("Policy_Close", ActivityData(Activity.RESULT_OK, Intent().putExtra("country", country.value.uppercase())))
    }
}
