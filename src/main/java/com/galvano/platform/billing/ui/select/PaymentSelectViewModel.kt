/*
 * Keeps the payment chooser's visibility and pending activity result as Compose state. A choice
 * stores result code 15011 with the chosen event's name, while a close stores a cancel with code
 * 15022 unless a result already exists; both then hide the UI. triggerFinalClose hands the stored
 * result to CallbackManager as "Activity_Close", so it belongs after a choice or a close.
 */
package com.galvano.platform.billing.ui.select

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent

class PaymentSelectViewModel : ViewModel() {
    private val uiVisibleState = mutableStateOf(false)
    val uiVisible: Boolean by uiVisibleState

    private val resultDataState = mutableStateOf<ActivityData?>(null)
    val resultData: ActivityData? by resultDataState

    fun show() {
        setUiVisible(true)
    }

    fun onInAppPaymentSelected() {
        prepareFinish(PaymentUIEvent.MARKET)
    }

    fun onGalvanoPaymentSelected() {
        prepareFinish(PaymentUIEvent.EXTERNAL)
    }

    fun onClose() {
        val intent = Intent().apply {
            putExtra("error_code", -501)
            putExtra("error_msg", "User canceled")
        }
        // A payment chosen during the exit delay stays the result.
        if (resultData == null) setResultData(ActivityData(15022, intent))
        setUiVisible(false)
    }

    /**
     * With no stored result, this first runs onClose, so a cancel result is always reported.
     */
    fun triggerFinalClose() {
        resultData?.let {
            CallbackManager.triggerCallback("Activity_Close", it)
            return
        }
        // No result yet: treat as a user cancel and report that
        onClose()
        resultData?.let {
            CallbackManager.triggerCallback("Activity_Close", it)
        }
    }

    private fun prepareFinish(event: PaymentUIEvent) {
        val intent = Intent().apply {
            // The enum name is stored, not its number, and PaymentUIEvent.fromString reads it
            // back.
            putExtra("payment_ui_event", event.name)
        }
        setResultData(ActivityData(15011, intent))
        setUiVisible(false)
    }

    private fun setUiVisible(visible: Boolean) {
        uiVisibleState.value = visible
    }

    private fun setResultData(data: ActivityData?) {
        resultDataState.value = data
    }
}
