/*
 * The calls the game can make into the Facebook module: setup, app activation, permissions, Graph
 * requests, event and purchase logging, the friend finder, and media uploads. Calls that can fail
 * return a JoypleResult; init alone may return null, and the setters and loggers return nothing.
 */
package com.galvano.platform.facebook

import android.app.Activity
import android.os.Bundle
import com.galvano.platform.common.core.JoypleResult
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject

/** What the Facebook module offers the game; JoypleFacebookService loads it by class name. */
interface IJoypleFacebookHelper {
    fun init(activity: Activity): JoypleResult<Void?>?
    fun activateApp(activity: Activity, appId: String)
    fun addPermissions(permissions: List<String>)
    fun executeGraphRequest(activity: Activity, graphPath: String): JoypleResult<JSONObject>
    /**
     * valueToSum may be null for an event that carries no value.
     */
    fun logEventWithType(activity: Activity, eventName: String, valueToSum: Double?, parameters: Bundle)
    fun logPurchaseWithType(activity: Activity, purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle)
    fun openFriendFinderDialog(activity: Activity): JoypleResult<Void?>
    fun setIsDebugEnabled(isDebugEnabled: Boolean)
    fun uploadImageToMediaLibrary(activity: Activity): JoypleResult<Void?>
    fun uploadVideoToMediaLibrary(activity: Activity): JoypleResult<Void?>
}
