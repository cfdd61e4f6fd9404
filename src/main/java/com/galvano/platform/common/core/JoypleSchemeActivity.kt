/*
 * Relay screen that passes its launch intent to JoypleSchemeManager and finishes at once, so the
 * listener registered there receives the result.
 */
package com.galvano.platform.common.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galvano.platform.common.log.JoypleLogger

/**
 *  앱 외부 페이지에서 호출 시 콜백을 받기위한 Activity
 */

internal class JoypleSchemeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle ?) {
        super.onCreate(savedInstanceState)
        JoypleLogger.d("JoypleSchemeActivity onCreate")

        JoypleSchemeManager.sendSchemeResult(this.intent)

        finish()
    }
}
