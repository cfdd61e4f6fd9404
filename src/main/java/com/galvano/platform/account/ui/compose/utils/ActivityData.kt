package com.galvano.platform.account.ui.compose.utils

import android.content.Intent

/** The result a Compose screen hands its activity to finish with. */
data class ActivityData(val resultCode: Int, val intent: Intent?)
