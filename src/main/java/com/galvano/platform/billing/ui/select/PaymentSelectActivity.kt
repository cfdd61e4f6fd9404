/*
 * Shows a product payment-choice sheet as a Compose overlay in a full-screen, edge-to-edge window.
 * onCreate reads the product name, price and benefit strings from the launching intent into a
 * PaymentProductInfo, registers an "Activity_Close" callback that sets the activity result and
 * finishes, then passes the product info and a PaymentSelectViewModel to PaymentSelectScreen. The
 * view model's uiVisible flag drives the slide-in and slide-out animation, and a delayed effect
 * calls triggerFinalClose once the sheet is hidden and result data is present. onDestroy
 * unregisters the callback and clears shared UI, message and loading state.
 */
package com.galvano.platform.billing.ui.select

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.JoypleThemeType
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.billing.ui.select.model.PaymentProductInfo
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils
import kotlinx.coroutines.delay

class PaymentSelectActivity: ComponentActivity() {
    /**
     * Starts as a no-op lambda and is replaced in onCreate by the value that registration returns,
     * so onDestroy can pass that same value back to unregisterCallback.
     */
    private var activityClose: (Any?) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val joypleAuthInfo = JoypleGameInfoManager.GetInstance().getJoypleAuthInfo()
        // Falls back to DARK when there is no auth info or it carries no theme.
        val theme = joypleAuthInfo?.theme ?: JoypleThemeType.DARK
        val _productName = intent.getStringExtra("product_name")
        // A missing extra becomes an empty string, so PaymentProductInfo always receives non-null
        // text.
        val productName = intent.getStringExtra("product_name") ?: ""
        val productPrice = intent.getStringExtra("product_price") ?: ""
        val externalBenefitBadge = intent.getStringExtra("external_benefit_badge") ?: ""
        val externalBenefitDescription = intent.getStringExtra("external_benefit_description") ?: ""

        val productInfo = PaymentProductInfo(
            productName,
            productPrice,
            externalBenefitBadge,
            externalBenefitDescription
        )

        activityClose = CallbackManager.registerCallback("Activity_Close") { data ->
            if(data is ActivityData){
                setResult(data.resultCode, data.intent)
                finish()
            }
        }


        setContent {
            val vm: PaymentSelectViewModel = viewModel()
            val configuration = LocalConfiguration.current

            // alignment
            val contentAlignment = when {
                configuration.smallestScreenWidthDp >= 580 -> Alignment.Center
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> Alignment.BottomCenter
                else -> Alignment.Center
            }

            // The Unit key makes this run once when the content first composes, not on every
            // recomposition.
            LaunchedEffect(Unit) { vm.show() }

            // dismiss animation
            LaunchedEffect(vm.uiVisible) {
                if (!vm.uiVisible && vm.resultData != null) {
                    delay(350)
                    vm.triggerFinalClose()
                }
            }

            JoypleTheme (theme){

                // Each clickable area gets its own interaction source and a null indication, so
                // neither shows a press ripple.
                val overlayInteraction = remember { MutableInteractionSource() }
                val contentInteraction = remember { MutableInteractionSource() }

                // An initial offset equal to the content's full height starts it just below its
                // own bounds, so it rises from the bottom edge.
                val slideIn = slideInVertically(
                    initialOffsetY = { fullHeight -> fullHeight }
                ) + fadeIn(initialAlpha = 0f)

                val slideOut = slideOutVertically(
                    targetOffsetY = { fullHeight -> fullHeight }
                ) + fadeOut(targetAlpha = 0f)

                // A translucent black scrim fills the screen, and a tap anywhere on it calls
                // vm.onClose.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = Color(0x70000000)
                        )
                        .clickable(
                            interactionSource = overlayInteraction,
                            indication = null
                        ) { vm.onClose()
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Without the empty click handler, taps on non-clickable parts of the sheet
                    // would fall through to the scrim and close it.
                    AnimatedVisibility(
                        visible = vm.uiVisible,
                        modifier = Modifier
                            .align(contentAlignment)
                            .clickable(
                                interactionSource = contentInteraction,
                                indication = null
                            ) { /* block click propagation */ },
                        enter = slideIn,
                        exit = slideOut
                    ) {
                        PaymentSelectScreen(Modifier, vm, contentAlignment, productInfo)
                    }
                }
            }
        }
        setupFullScreenWindow(this)
    }

    private fun setupFullScreenWindow(activity: Activity) {
        val window = activity.window

        // This lets the Compose content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // API 30 and above use WindowInsetsController, while older versions use the
        // systemUiVisibility flags. A null controller returns early and leaves the bars shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val controller = window.insetsController ?: return
            controller.hide(WindowInsets.Type.systemBars())
            // A swipe brings the bars back only temporarily.
            controller.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key and the stored handler, so the callback no longer reaches this
        // destroyed activity.
        CallbackManager.unregisterCallback("Activity_Close", activityClose)
        JoypleUtils.resetAsyncJoypleUI()
        MessageUtils.clear()
        JoypleLoadingManager.GetInstance().clear()
    }

}
