/*
 * Exposes Google Play Games sign-in, server auth code, achievements, leaderboards and PC key
 * mapping through one shared instance. Every operation first goes through
 * getJoypleGooglePlayGameHelper, which looks up the helper by reflection once, caches it in a
 * field, and initialises it again with the current activity. Callback operations run their work
 * inside JoypleUtils.runApi and report to the callback through JoypleResult.onSuccess or onError.
 * A non-null value from a helper call is handed to JoypleUtils.throwException before success is
 * reported.
 */
package com.galvano.platform.playgame

import android.app.Activity
import android.content.Context
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.idp.google.play.GooglePlayGameService

class JoypleGooglePlayGameService {
    /**
     * Null until the first successful reflective lookup; after that the same helper is reused by
     * every method and read directly by isLoginIn.
     */
    private var _googlePlayGameService: IJoypleGooglePlayGameHelper? = null

    private fun getJoypleGooglePlayGameHelper(activity: Activity): IJoypleGooglePlayGameHelper? {
        if (_googlePlayGameService == null) {
            try {
                // Calls the static getInstance with a null receiver; a missing method, a failed
                // call or a result that is not an IJoypleGooglePlayGameHelper all end in the catch
                // below.
                val method = GooglePlayGameService::class.java.getMethod("getInstance")
                _googlePlayGameService = method.invoke(null) as IJoypleGooglePlayGameHelper
            } catch (ignore: Exception) {
                // Every lookup failure becomes the same code -515 and message, and the field stays
                // null, so the next call tries the lookup again.
                throw JoypleException(
                    -515,
                    "Not Found JoypleIDP_GooglePlay.aar!"
                )
            }
        }

        // init runs on every call, not only after the first lookup, so the helper always gets the
        // activity of the current request.
        _googlePlayGameService?.init(activity)?.let { JoypleUtils.throwException(it) }
        return _googlePlayGameService
    }

    /**
     * Gives false until some other method has created the helper, even if the player is already
     * signed in.
     */
    val isLoginIn: Boolean
        get() = _googlePlayGameService?.isLoginIn() ?: false

    fun login(
        activity: Activity,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        JoypleUtils.runApi(activity, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.logIn(activity)?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    fun autoLogIn(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleUtils.runApi(activity, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.autoLogIn(activity)?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    fun logout(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleUtils.runApi(null, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.logOut()?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    /**
     * Only a JoypleException is turned into a fail result here. A null result from the helper
     * becomes a success with an empty string.
     */
    fun requestServerAuthCode(activity: Activity): JoypleResult<String> {
        try {
            val helper = getJoypleGooglePlayGameHelper(activity)

            val result = helper?.requestServerAuthCode();
            return if (result != null) {
                result;
            } else {
                JoypleResult.GetSuccessResult("");
            }
        } catch (ex: JoypleException) {
            return JoypleResult.GetFailResult(ex.errorCode, ex.errorMessage)
        }
    }

    /**
     * Has no try block, so a JoypleException from the helper lookup reaches the caller. A null
     * result from the helper counts as success with false.
     */
    fun requestLoginStateByPGS(activity: Activity): JoypleResult<Boolean> {
        val helper = getJoypleGooglePlayGameHelper(activity)
        val result = helper?.requestLoginStateByPGS();
        return if (result != null) {
            result;
        } else {
            JoypleResult.GetSuccessResult(false);
        }
    }

    fun showAchievementsByUI(
        activity: Activity,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        JoypleUtils.runApi(null, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.showAchievementsByUI(activity)?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    fun showLeaderboardByUI(
        activity: Activity, leaderBoardId: String?, callback: (JoypleResult<Void>) -> Unit
    ) {
        JoypleUtils.runApi(activity, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.showLeaderboardByUI(activity, leaderBoardId)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    fun reportProgress(
        activity: Activity, achId: String, progress: Double,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        JoypleUtils.runApi(null, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.reportProgress(activity, achId, progress)
                ?.let { JoypleUtils.throwException(it) }
            JoypleResult.onSuccess(callback)
        }) { code, message ->
            JoypleResult.onError(callback, code, message)
        }
    }

    /**
     * The helper's return value is not checked, and the error handler is empty, so the caller gets
     * no report of failure.
     */
    fun reportScore(activity: Activity, score: Long, leaderBoardId: String) {
        JoypleUtils.runApi(activity, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.reportScore(activity, score, leaderBoardId)
        }) { _, _ -> }
    }

    fun isGooglePC(context: Context): Boolean {
        // True only when the device's package manager reports this system feature string.
        return context.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
    }

    fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>) {
        // 구글 PC 일 때만 가동.
        if (!isGooglePC(activity)) {
            // On other devices the helper is never looked up or initialised for this call.
            return;
        }

        JoypleUtils.runApi(activity, {
            val helper = getJoypleGooglePlayGameHelper(activity);
            helper?.setInputKeyMapping(activity, googleInputGroups)
        }) { _, _ -> }
    }

    companion object {
        /**
         * Lets Java callers reach the instance as a static getter. The lazy delegate creates it on
         * first access and is synchronized by default.
         */
        @JvmStatic
        val instance: JoypleGooglePlayGameService by lazy { JoypleGooglePlayGameService() }
        private const val JOYPLE_GOOGLE_CORE_PATH = "com.galvano.platform.idp.google.play.GooglePlayGameService"
    }
}
