/*
 * Wraps the Chinese real-name account calls: registering a name and ID number, checking whether an
 * ID number is already registered, and checking whether the current account already has a
 * real-name record. The three API methods share one pattern. They reject non-China builds with
 * -509 and empty input with -500, then run the server call through JoypleUtils.runApi. The
 * response content, or the error code and message, goes to the caller's callback.
 * showChineseRealNameAuthUI builds on checkExistChineseRealName. If a record exists it succeeds
 * without UI; otherwise it shows a dialog that can open JoypleChineseRealNameActivity through
 * JoypleProxyActivity and turns that activity's result into success or -510.
 */
package com.galvano.platform.account.china

import android.app.Activity
import android.content.Intent
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.ui.JoypleChineseRealNameActivity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleResult.Companion.onError
import com.galvano.platform.common.core.JoypleResult.Companion.onSuccess
import com.galvano.platform.common.internal.JoypleDialog
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils
import org.json.JSONObject

/**
 * Holds no fields, so separate calls share no state; every outcome reaches the caller only through
 * the callback passed in.
 */
class JoypleChinaImpl {

    companion object {
        private const val TAG = "JoypleChinaImpl"
    }

    fun addChineseRealName(
        activity: Activity,
        name: String?,
        idNumber: String?,
        callback: (JoypleResult<String?>) -> Unit
    ) {

        JoypleLogger.d("$TAG addChineseRealName 2")

        // The build check runs before input validation, so a non-China build reports -509 even
        // when the arguments are also empty.
        if (!JoypleGameInfoManager.GetInstance().isChinaBuild) {
            onError(callback, -509, "Not China Game")
            return
        }

        // Both values are required; null or "" in either one fails with -500 and no request is
        // sent.
        if (name.isNullOrEmpty() || idNumber.isNullOrEmpty()) {
            onError(callback, -500, "Name or ID Number is empty")
            return
        }

        JoypleUtils.runApi(activity, {
            val throwable =
                JoypleUtils.throwException(JoypleAccountAPINew.addChineseRealName(name, idNumber))
            // A null content makes result null, and the callback then receives "" instead of null.
            val content = (throwable.content as JSONObject?)
            // optString yields "" when the response has no userkey entry.
            val result = content?.optString("userkey")
            onSuccess(callback, result ?: "")
        }, { errorCode, errorMessage ->
            onError(callback, errorCode, errorMessage)
        })

    }

    fun checkDuplicateExistChineseIDNumber(
        activity: Activity,
        idNumber: String?,
        callback: (JoypleResult<JoypleChineseRealNameInfo?>) -> Unit
    ) {

        JoypleLogger.d("$TAG checkDuplicateExistChineseIDNumber 2")

        if (!JoypleGameInfoManager.GetInstance().isChinaBuild) {
            onError(callback, -509, "Not China Game")
            return
        }

        // A null or "" ID number fails with -500 before any request is made.
        if (idNumber.isNullOrEmpty()) {
            onError(callback, -500, "ID Number is empty")
            return
        }

        JoypleUtils.runApi(activity, {
            val throwable =
                JoypleUtils.throwException(JoypleAccountAPINew.checkDuplicateExistChineseIDNumber(idNumber))
            // Null content is passed through; JoypleChineseRealNameInfo then reports isExist false
            // and empty strings.
            val result = JoypleChineseRealNameInfo(throwable.content as JSONObject?)
            onSuccess(callback, result)
        }, { errorCode, errorMessage ->
            onError(callback, errorCode, errorMessage)
        })

    }

    fun checkExistChineseRealName(
        activity: Activity,
        callback: (JoypleResult<JoypleChineseRealNameInfo?>) -> Unit
    ) {

        JoypleLogger.d("$TAG checkExistChineseRealName 2")

        if (!JoypleGameInfoManager.GetInstance().isChinaBuild) {
            onError(callback, -509, "Not China Game")
            return
        }

        JoypleUtils.runApi(activity, {
            val throwable = JoypleUtils.throwException(JoypleAccountAPINew.checkExistChineseRealName())
            val result = JoypleChineseRealNameInfo(throwable.content as JSONObject?)
            onSuccess(callback, result)
        }, { errorCode, errorMessage ->
            onError(callback, errorCode, errorMessage)
        })
    }

    fun showChineseRealNameAuthUI(activity: Activity, callback: (JoypleResult<Void?>) -> Unit) {

        // Reuses the existence check, so its -509 and server errors reach this callback unchanged.
        checkExistChineseRealName(activity) { result ->
            if (!result.isSuccess) {
                onError(callback, result.errorCode, result.errorMessage)
                return@checkExistChineseRealName
            }

            // An existing record ends the flow with success, and no dialog is shown.
            if (result.content?.isExist == true) {
                onSuccess(callback)
                return@checkExistChineseRealName
            }

            val message = JR.getString("ui_chinese_realname_policy_dialog")

            JoypleDialog.Builder(activity)
                .setTitle(JR.getString("ui_chinese_realname_title"))
                .setMainContent(message)
                .setPositiveButton(JR.getString("ui_chinese_realname_go")) { _, _ ->
                    val intent = Intent(activity, JoypleChineseRealNameActivity::class.java)
                    // The proxy activity delivers the launched activity's result to the listener
                    // below.
                    JoypleProxyActivity.RunJoypleActivity(
                        activity,
                        intent,
                        object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                                // the real-name activity reports success with result code 15015
                                if (15015 == resultCode) {
                                    MessageUtils.toast(activity, JR.getString("ui_chinese_realname_success"))
                                    onSuccess(callback)
                                    return
                                }

                                // Any result code other than 15015, including backing out of the
                                // activity, is reported as -510 "User Cancel".
                                onError(callback, -510, "User Cancel")
                            }
                        }
                    )
                }.setNegativeButton(JR.getString("ui_chinese_realname_cancel")) { _, _ ->
                    onError(callback, -510, "User Cancel")
                }.create().show()
        }
    }

}
