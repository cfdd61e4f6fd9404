package com.galvano.platform.idp.vtc

import android.app.Activity

import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.MutexLock

import vn.telvazo.gamesdk.core.GoPlaySDK
import vn.telvazo.gamesdk.enums.LoginViewType
import vn.telvazo.gamesdk.eventObserver.EventBusManager
import vn.telvazo.gamesdk.eventObserver.GoPlayEvent
import vn.telvazo.gamesdk.models.GoPlaySession

/**
 * init - activity, clientId, clientSecret
 * manualLogin() -> event -> result
 * logout()
 */

class VTCManager {
    /**
     * One lazily created instance is shared by every caller, so SDK setup and login observers are
     * shared too.
     */
    companion object {
        @JvmStatic
        val instance: VTCManager by lazy { VTCManager() }
    }

    /**
     * Stays null until the UI-thread runnable in init has run.
     */
    var goPlay: GoPlaySDK? = null


    @Throws(JoypleException::class)
    fun init(activity: Activity, clientId: String, clientSecret: String) {
        // The SDK is set up on the UI thread, so init returns before goPlay is assigned.
        activity.runOnUiThread() {
            // The game info sandbox flag selects the environment passed to the SDK.
            goPlay = GoPlaySDK.getInstance().init(activity, JoypleGameInfoManager.GetInstance().isVTCSandbox, clientId, clientSecret)
            // LoginViewType.GO_ID, LoginViewType.CLASSIC -> 둘 중에 하나 선택
            goPlay?.loginViewType = LoginViewType.GO_ID
            // Ẩn login với các phương thức social, VTC sẽ không gọi ra màn hình login với các phương thức social: google, fb,...
            // Chỉ hiển thị màn hình login VTC
            goPlay?.hideSocialLogin = true
            // Tự động đăng nhập
            goPlay?.autoLogin = false
        }
    }

    /**
     * Returns only after one of the four handled action events unlocks the lock. Any other action
     * name is ignored and the wait continues.
     */
    fun login(activity: Activity): JoypleResult<GoPlaySession> {
        val res = MutexLock.CreateLock<JoypleResult<GoPlaySession>>()

        // The observer is registered before manualLogin opens the view, so an event that arrives
        // quickly is not missed.
        EventBusManager.observerGoPlayEvent(this, { goEvent ->
            when (goEvent) {
                is GoPlayEvent.Action -> {
                    val action = goEvent.actionName
                    val bundle = goEvent.bundle
                    when (action) {
                        "vn.telvazo.sdk.login.success", "vn.telvazo.sdk.update.success" -> {
                            val user: GoPlaySession? = bundle.getParcelable("com.goplay.gamesdk.user")
                            if (user == null) {
                                JoypleLogger.d("VTC User is Null!!!")
                                // A success event without a session parcel is reported as a -531
                                // failure.
                                res.unlockWithContent(JoypleResult.GetFailResult(-531, "GoPlaySession Empty"))
                                return@observerGoPlayEvent
                            }

                            JoypleLogger.d("VTC Login Success!!!")

                            val userText = """
                                    userId : ${user.userId}
                                    userName : ${user.userName}
                                """.trimIndent()

                            JoypleLogger.d(userText)
                            res.unlockWithContent(JoypleResult.GetSuccessResult(user))
                        }
                        "vn.telvazo.sdk.login.error" -> {
                            val error = bundle.getString("com.goplay.gamesdk.error")
                            JoypleLogger.d("VTC Login Error!!! + " + error)
                            // The SDK error text can be null and is passed through as the message.
                            res.unlockWithContent(JoypleResult.GetFailResult(-531, error))
                        }
                        "vn.telvazo.sdk.login.cancel" -> {
                            JoypleLogger.d("VTC Login Cancel!!!")
                            res.unlockWithContent(JoypleResult.GetFailResult(-501, "User canceled log in"))
                        }
                    }
                }
                else -> {}
            }
        })

        // On the UI thread, after the SDK set-up that init posted there, so the login view opens
        // from the activity that init gave the SDK.
        activity.runOnUiThread { GoPlaySDK.getInstance().manualLogin() } // Gọi hàm này sẽ mở login view để user login
        res.lock()
        // Every handled branch unlocks with a result, so content is set once lock returns.
        return res.getContent()!!
    }

    fun logout() {
        GoPlaySDK.getInstance().logout(false)
    }
}
