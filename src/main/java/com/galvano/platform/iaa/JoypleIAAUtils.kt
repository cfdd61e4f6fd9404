/*
 * Reads test switches from the app's private preferences file, whose name is the package name
 * followed by PRE_NAME. Each flag counts as on only when its stored string is exactly "true"; a
 * missing key reads as an empty string and so as off. settingTestMcc copies a stored value into
 * the device utilities manager.
 */
package com.galvano.platform.iaa

import android.content.Context
import com.galvano.platform.common.utils.DeviceUtilsManager

object JoypleIAAUtils {
    private const val PRE_NAME = ".v2.playerprefs"
    private const val DEFAULT_AD = "joyple_sdk_qa_iaa_default_ad"
    private const val INIT_FAIL_MAX = "joyple_sdk_qa_iaa_test_init_fail_max"
    private const val INIT_FAIL_ADMOB = "joyple_sdk_qa_iaa_test_init_fail_admob"
    private const val TEST_MCC = "joyple_sdk_qa_iaa_country_mcc"

    fun enableDefaultAdTest(context: Context) : Boolean {
        val preference = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)
        val result = preference.getString(DEFAULT_AD, "")
        return result.equals("true")
    }
    fun enableTestInitFail(context: Context, adNetworkType: AdNetworkType) : Boolean {
        val preference = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)
        // MAX reads INIT_FAIL_MAX, and every other network type, JOYPLE included, reads
        // INIT_FAIL_ADMOB.
        val result = preference.getString(
            when(adNetworkType) {
            AdNetworkType.MAX -> INIT_FAIL_MAX
            else -> INIT_FAIL_ADMOB
        }, "")
        return result.equals("true")
    }
    fun settingTestMcc(context: Context) {
        val preference = context.getSharedPreferences(context.packageName + PRE_NAME, Context.MODE_PRIVATE)
        // If the key is unset, an empty string is passed on to setTestMcc.
        val result = preference.getString(TEST_MCC, "")
        DeviceUtilsManager.GetInstance().setTestMcc(result)

    }
}
