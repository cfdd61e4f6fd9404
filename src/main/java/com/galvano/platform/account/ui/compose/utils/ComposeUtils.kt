/*
 * Compose helpers for soft-keyboard handling: a modifier that shifts content up so a focused
 * custom text field stays above the keyboard, a lookup for the hosting Activity, the full window
 * height in pixels, and a focus requester that fires after a short delay. The modifier takes the
 * keyboard height from KeyboardHeightProvider and field positions from CallbackManager, and
 * ImeOffsetY combines them into a vertical offset.
 */
package com.galvano.platform.account.ui.compose.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.galvano.platform.account.ui.compose.components.PostionData
import kotlinx.coroutines.delay

@SuppressLint("ModifierFactoryUnreferencedReceiver")
fun Modifier.customImePadding(activity: Activity) = composed {
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    val windowInsets = LocalView.current
    // Measured once and kept by remember, so later size changes such as rotation are not picked
    // up. Pixels are converted to dp so the value can be combined with the field positions.
    val windowHeight by remember { mutableStateOf(with(density) { getWindowHeight(activity).toDp() }) }

    var isFocusedCustomField by remember {
        mutableStateOf(false)
    }

    var keyboardHeightDp by remember { mutableStateOf(0.dp) }
    var textFieldPositionY by remember { mutableStateOf(0.dp) }
    // Plain holder, not state: its offset is read during composition, so a change shows only when
    // one of the state values above causes recomposition.
    val imeOffsetY = remember { ImeOffsetY() }
    // Keyed on the current View, so a new View stops the old provider and starts a new one. The
    // provider reports heights in pixels, which are converted to dp.
    DisposableEffect(windowInsets) {
        val keyboardHeightProvider = KeyboardHeightProvider(activity).apply {
            start {
                keyboardHeightDp = with(density) { it.toDp() }
            }
        }

        CallbackManager.registerCallback("CustomTextFild_Position") {
            if (it is PostionData) {
                isFocusedCustomField = it.isFocused
                // Stored as the distance from the bottom of the window. For example, a window of
                // 800dp and a field at y 600dp gives 200dp.
                textFieldPositionY = windowHeight - it.positionY
            }
        }

        onDispose {
            keyboardHeightProvider.stop()
        }
    }
    //포커스
    if (isFocusedCustomField) {
        imeOffsetY.calculateHeight(keyboardHeightDp, textFieldPositionY)
    } else {
        // When no custom field has focus, this resets the shift and clears focus everywhere. Below
        // Android 11 it also re-applies the fullscreen immersive flags to the decor view.
        imeOffsetY.offsetY = 0.dp
        focusManager.clearFocus()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
    offset(y = imeOffsetY.offsetY) // 키보드 높이만큼 이동
}

@Composable
fun getActivitySafely(): Activity? {
    // Returns null when LocalContext is not itself an Activity, including a wrapper around one.
    val context = LocalContext.current
    return when (context) {
        is Activity -> context
        else -> null
    }
}


fun getWindowHeight(context: Context): Float {
    // Full display height in pixels: the maximum window bounds from API 30, and the real metrics,
    // including system bars, before that.
    val displayMetrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)!!.maximumWindowMetrics
        windowMetrics.bounds.height()
    } else {
        val windowMetrics =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)!!.defaultDisplay
        val display = DisplayMetrics()
        windowMetrics.getRealMetrics(display)
        display.heightPixels
    }
    return displayMetrics.toFloat()
}


@Composable
fun rememberDelayedFocusRequester(

): Pair<FocusRequester, () -> Unit> {
    val requester = remember { FocusRequester() }
    var trigger by remember { mutableStateOf(false) }

    // Setting trigger to true relaunches this effect: it waits 20ms, requests focus, then resets
    // trigger, which relaunches the effect once more with no action. Calls made while trigger is
    // already true do not restart the wait. The requester must be attached to a focusable element
    // before it fires.
    LaunchedEffect(trigger) {
        if (trigger) {
            delay(20L)
            requester.requestFocus()
            trigger = false  // 한 번만 실행
        }
    }

    return Pair(requester) { trigger = true }
}
