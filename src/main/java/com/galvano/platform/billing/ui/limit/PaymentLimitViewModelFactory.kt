/*
 * Supplies PaymentLimitViewModel instances carrying the given userKey to a ViewModelProvider; a
 * request for any other class throws IllegalArgumentException.
 */
package com.galvano.platform.billing.ui.limit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PaymentLimitViewModelFactory(private val userKey: String): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PaymentLimitViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PaymentLimitViewModel(userKey) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
