/*
 * The two Boolean queries answer at once. init and both form methods report back through a
 * callback whose JoypleResult carries no content, only success or failure.
 */
package com.galvano.platform.ump

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult

/** The consent helper that JoypleUmpService creates and hands each call to. */
interface IJoypleUmpHelper {
    fun isPrivacyOptionsRequirement(): Boolean
    fun canRequestAds(): Boolean
    fun init(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit)
    fun showConsentFormIfRequired(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit)
    fun showPrivacyOptionsForm(activity: Activity, callback: (result: JoypleResult<Void?>) -> Unit)
}
