/*
 * Drives the payment limit screens. It keeps a stack of screen types, and the stack's size decides
 * whether back is enabled. It also holds the title text and the option labels and selected index
 * taken from the payment limit config. Submitting a limit sends the chosen item's price and
 * currency to the billing API. Loading the user's country, then the policy's country list, pushes
 * the Country screen and sets the title through the "TITLE_Text" callback, which init registers to
 * update the title flow.
 */
package com.galvano.platform.billing.ui.limit

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.billing.JoypleIabAPI
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoyplePolicy
import com.galvano.platform.common.utils.MessageUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * userKey defaults to empty and is passed unchanged to updatePaymentLimit.
 */
class PaymentLimitViewModel(private val userKey: String = "") : ViewModel() {
    private val _titleText = MutableStateFlow(LanguageDataAdapter.GetInstance().getString("pay_limit_set_flex", "결제 한도 설정"))
    val titleText: StateFlow<String> = _titleText

    var paymentTextList: List<String> = emptyList()

    val localize = LanguageDataAdapter.GetInstance()

    private val _enableBack = MutableStateFlow(false)
    val enableBack: StateFlow<Boolean> = _enableBack

    /**
     * The stack starts with PaymentLimit, and screenBack never pops below one entry.
     */
    private val _screenStack = MutableStateFlow<List<PaymentLimitScreenType>>(listOf(PaymentLimitScreenType.PaymentLimit))
    val screenStack: StateFlow<List<PaymentLimitScreenType>> = _screenStack

    private var paymentLimitConfig: JoyplePaymentLimitConfig? = JoypleGameInfoManager.GetInstance().paymentLimitConfig

    var country = mutableStateOf("")

    var countryList: List<String> = emptyList()

    /**
     * Falls back to "KRW" when no config is present, while requestPaymentLimitChange reads
     * config.getCurrencyCode() instead.
     */
    val currencyCode: String
        get() = paymentLimitConfig?.currencyCode ?: "KRW"

    var selectedIndex: Int = 0

    private fun updateEnableBack() {
        // For example, [PaymentLimit, Country] gives true and [PaymentLimit] gives false.
        _enableBack.value = (_screenStack.value.size > 1)
    }

    fun pushMainScreen(screen: PaymentLimitScreenType) {
        // The += builds a new list and reassigns value, so collectors of screenStack see the
        // change.
        _screenStack.value += screen
        updateEnableBack()
    }

    fun requestPaymentLimitChange(activity: Activity?, index: Int) {
        // Index must lie within config.items. Without a config the server-status toast shows.
        val config = paymentLimitConfig ?: run {
            MessageUtils.toast(activity, localize.getString("joyple_alert_server_status", "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."))
            return
        }
        // An index outside config.items throws IndexOutOfBoundsException here, before any request
        // is sent.
        val item = config.items[index]
        val currencyCode = config.getCurrencyCode()

        // On success a close request carrying 15011 goes through CallbackManager; on failure the
        // result's error code is shown as a toast.
        JoypleIabAPI.updatePaymentLimit(userKey, currencyCode, item.price) { result ->
            if (result.isSuccess) {
                CallbackManager.triggerCallback("Activity_Close", ActivityData(15011, null))
            } else {
                MessageUtils.showErrorToast(activity, result.errorCode)
            }
        }
    }

    fun requestUserCountryCode(activity: Activity?) {
        // The activity must be non-null, since !! throws otherwise.
        JoypleAuthService.instance
            .requestUserCountryCode(activity!!) { result ->
                val countrycode = result.content
                // A failed or empty country lookup leaves country unchanged, and the policy
                // request still runs.
                if (result.isSuccess && countrycode != null) {
                    country.value = countrycode
                }
                // Only a successful policy response sets the list and title and pushes Country; a
                // failure toasts and leaves the stack as it is.
                JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity) { policyResult ->
                    if(!policyResult.isSuccess){
                        MessageUtils.toast(activity, localize.getString("joyple_alert_server_status","서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."))
                        return@requestPopUpPolicyInfo
                    }
                    val data: JoyplePolicy? = policyResult.content
                    countryList = data?.countryList ?: emptyList()
                    // The title reaches _titleText through the callback registered in init.
                    CallbackManager.triggerCallback("TITLE_Text", LanguageDataAdapter.GetInstance().getString("country_settings", "국가·지역 설정"))
                    pushMainScreen(PaymentLimitScreenType.Country)
                }
            }
    }

    fun screenBack(){
        // With Country on top of three or more entries, Country and the screen below it are both
        // removed, so [PaymentLimit, X, Country] becomes [PaymentLimit], while [PaymentLimit,
        // Country] falls through to a single pop.
        if(_screenStack.value.lastOrNull()?.name == "Country" && _screenStack.value.size > 2){
            _screenStack.value = _screenStack.value.dropLast(2)
            updateEnableBack()
            return
        }
        if (_screenStack.value.size > 1) {
            _screenStack.value = _screenStack.value.dropLast(1)
            updateEnableBack()
        }
    }

    /**
     * This value holds until the next push or pop recomputes it from the stack size.
     */
    fun setEnableBack(enable: Boolean) {
        _enableBack.value = enable
    }

    init {
        JoypleLogger.d("PaymentLimitViewModel initialized")
        paymentLimitConfig?.let { config ->
            paymentTextList = config.items.map { item -> item.label }
            // indexOfFirst gives -1 when no item is marked selected.
            selectedIndex = config.items.indexOfFirst { item -> item.selected }
        }
        // -1 is reset to the first option; without a config the index stays 0.
        if (selectedIndex == -1) selectedIndex = 0
        CallbackManager.registerCallback("TITLE_Text") { data ->
            if (data is String) _titleText.value = data
        }
    }

    fun setPaymentLimitConfig(config: JoyplePaymentLimitConfig) {
        // Replacing the config also changes currencyCode and the items that
        // requestPaymentLimitChange indexes into.
        paymentLimitConfig = config
        config.let {
            paymentTextList = it.items.map { item -> item.label }
            selectedIndex = it.items.indexOfFirst { item -> item.selected }
        }
        if (selectedIndex == -1) selectedIndex = 0
    }

    fun updatePaymentLimitForPreview(list: List<String>, selectedIndex: Int) {
        // The config is left untouched, so these labels and this index may not match config.items.
        paymentTextList = list
        this.selectedIndex = selectedIndex
    }
}
