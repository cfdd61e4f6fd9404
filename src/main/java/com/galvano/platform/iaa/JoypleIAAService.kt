/*
 * Fronts an ad helper that is loaded by reflection at run time, and exposes one lazily created
 * instance through Instance. init loads the helper, forwards the call and records whether it
 * succeeded. The load methods then refuse to run until that flag is set and the game-info manager
 * holds a non-empty user key and character info. Init, interstitial load and rewarded load each
 * have their own in-progress flag under one shared lock, so a second call of the same kind before
 * the first completes fails with -5017, while calls of different kinds may overlap. Results from
 * init and from both load methods are delivered on the main thread.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus

class JoypleIAAService {
    /**
     * Guards the three in-progress flags below; flagStartAsync and flagEndAsync are the only code
     * that reads or writes them.
     */
    private val _asyncInProgressLock = Any()
    private var _asyncInProgressInit = false
    private var _asyncInProgressRewarded = false
    private var _asyncInProgressInterstitial = false
    /**
     * Set from the result of the helper's init, and checked by showPrivacyOptionsForm and
     * checkLoadAd before any ad work.
     */
    private var _isInitialized = false
    /**
     * Stays null until init loads it by reflection; after that, later init calls reuse the same
     * object.
     */
    private var _joypleIAAHelper: IJoypleIAAHelper? = null
    /**
     * Bound to the main looper, so callers receive init and load results on the main thread
     * whatever thread the helper answers on.
     */
    private val _uiThreadHandler = Handler(Looper.getMainLooper())

    enum class AsyncType {
        INIT,
        REWARDED,
        INTERSTITIAL
    }

    companion object {
        private const val JOYPLE_IAA_CORE_PATH = "com.galvano.platform.iaa.JoypleIAAImpl"
        private val TAG = JoypleUtil.GetClassTagName(JoypleIAAService::class.java)
        @JvmStatic
        val Instance: JoypleIAAService by lazy {
            JoypleIAAService()
        }
    }

    /**
     * Marks an async operation of the given type as running.
     * Returns false if one of the same type is already in progress.
     */
    private fun flagStartAsync(type: AsyncType): Boolean {
        // The test and the set happen inside one lock, so two threads racing on the same type
        // cannot both see the flag clear and both start.
        synchronized(_asyncInProgressLock) {
            var isAvailable = false
            when (type) {
                AsyncType.INIT -> {
                    isAvailable = !_asyncInProgressInit
                    if (isAvailable) _asyncInProgressInit = true
                }
                AsyncType.REWARDED -> {
                    isAvailable = !_asyncInProgressRewarded
                    if (isAvailable) _asyncInProgressRewarded = true
                }
                AsyncType.INTERSTITIAL -> {
                    isAvailable = !_asyncInProgressInterstitial
                    if (isAvailable) _asyncInProgressInterstitial = true
                }
            }
            if (isAvailable) JoypleLogger.d(TAG, "Starting async operation: $type")

            return isAvailable
        }
    }

    /**
     * Every early return after a successful flagStartAsync calls this, as does each helper
     * callback, so a type is released once its attempt ends.
     */
    private fun flagEndAsync(type: AsyncType) {
        synchronized(_asyncInProgressLock) {
            when (type) {
                AsyncType.INIT -> _asyncInProgressInit = false
                AsyncType.REWARDED -> _asyncInProgressRewarded = false
                AsyncType.INTERSTITIAL -> _asyncInProgressInterstitial = false
            }
        }
    }

    @Throws(Exception::class)
    private fun getJoypleIAAHelper(): IJoypleIAAHelper {
        // Calls the static no-argument getInstance of the class named by JOYPLE_IAA_CORE_PATH; a
        // missing class or method, or a failed cast, throws, and init turns that into error -5008.
        val joypleIAACoreClass = Class.forName(JOYPLE_IAA_CORE_PATH)
        val getInstanceMethod = joypleIAACoreClass.getMethod("getInstance")
        return getInstanceMethod.invoke(null) as IJoypleIAAHelper
    }

    fun init(activity: Activity?, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {
        // Checked before the INIT flag is taken, so a null activity never leaves INIT marked as
        // running.
        if (activity == null) {
            return JoypleResult.onError(callback, -601, "Activity is Null")
        }
        if (!flagStartAsync(AsyncType.INIT)) {
            return JoypleResult.onError(callback, -5017, "The API has been called redundantly.")
        }
        try {
            // The helper is loaded only once, so a repeated init reuses it and only runs its init
            // again.
            _joypleIAAHelper = _joypleIAAHelper ?: getJoypleIAAHelper()
        } catch (e: Exception) {
            e.printStackTrace()
            JoypleLogger.d("$TAG" + "Not Found JoypleIAACore!!")
            flagEndAsync(AsyncType.INIT)
            return JoypleResult.onError(callback, -5008, "Not Found JoypleIAACore!!")
        }

        _joypleIAAHelper?.init(activity) {
            // The flag is cleared and _isInitialized is updated before the result is posted, so
            // both already reflect this attempt when the callback runs.
            flagEndAsync(AsyncType.INIT)
            _isInitialized = it.isSuccess
            _uiThreadHandler.post {
                callback(it)
            }
        }
    }

    fun canRequestAds() : Boolean
    {
        // Returns true while no helper has been loaded; after that, the helper decides.
        return if (_joypleIAAHelper != null) {
            _joypleIAAHelper!!.canRequestAds()
        }
        else true
    }

    fun loadInterstitialAd(activity: Activity?, joypleUnitId: String?, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
         // The busy check runs first, so while an interstitial load is pending, even a call with
         // bad arguments gets -5017 rather than a parameter error.
         if (!flagStartAsync(AsyncType.INTERSTITIAL)) {
             return JoypleResult.onError(callback, -5017, "The API has been called redundantly.")
         }
        val setUp = checkLoadAd(activity, joypleUnitId)
        if (!setUp.isSuccess) {
            flagEndAsync(AsyncType.INTERSTITIAL)
            return JoypleResult.onError(callback, setUp)
        }
        // A successful checkLoadAd means activity and joypleUnitId are non-null and init has
        // succeeded, so the non-null assertions hold here.
        _joypleIAAHelper?.loadInterstitialAd(activity!!, joypleUnitId!!) {
            flagEndAsync(AsyncType.INTERSTITIAL)
            _uiThreadHandler.post {
                callback(it)
            }
        }
    }

    fun loadRewardedAd(activity: Activity?, joypleUnitId: String?, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        // Follows the same steps as loadInterstitialAd but under the REWARDED flag, so one
        // interstitial load and one rewarded load can run at the same time.
        if (!flagStartAsync(AsyncType.REWARDED)) {
            return JoypleResult.onError(callback, -5017, "The API has been called redundantly.")
        }
        val setUp = checkLoadAd(activity, joypleUnitId)
        if (!setUp.isSuccess) {
            flagEndAsync(AsyncType.REWARDED)
            return JoypleResult.onError(callback, setUp)
        }
        _joypleIAAHelper?.loadRewardedAd(activity!!, joypleUnitId!!) {
            flagEndAsync(AsyncType.REWARDED)
            _uiThreadHandler.post {
                callback(it)
            }
        }
    }

    fun setUserInfo(userKey: String?, userValue: String?) {
        // Only stores the pair in the game-info manager; it needs neither a loaded helper nor a
        // finished init.
        JoypleGameInfoManager.GetInstance().setUserInfo(userKey, userValue)
    }

    fun setVolume(volume : Float) {
        JoypleGameInfoManager.GetInstance().setIAAVolume(volume)
    }

    fun isPrivacyOptionsRequirement() : Boolean
    {
        // Returns false until a helper has been loaded.
        return _joypleIAAHelper?.isPrivacyOptionsRequirement() ?: false
    }

    fun showPrivacyOptionsForm(activity: Activity?, callback: (JoypleResult<Void>) -> Unit) {
        if (activity == null) {
            return JoypleResult.onError(callback, -601, "Activity is Null")
        }

        // Unlike init and the load methods, this takes no in-progress flag, and its callback is
        // invoked directly rather than posted to the main thread.
        if (!_isInitialized) {
            return JoypleResult.onError(callback, -5012, "Joyple IAA Not Init!!")
        }
        _joypleIAAHelper?.showPrivacyOptionsForm(activity) {
            callback(it)
        }
    }

    /**
     * Both this and logAdSkipEvent return null without acting when no helper is loaded, and
     * neither checks _isInitialized.
     */
    fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType) = _joypleIAAHelper?.showMediationDebugger(context, adNetworkType)

    fun logAdSkipEvent(adbSkipEventType: AdSkipEventType, placement : String) = _joypleIAAHelper?.logAdSkipEvent(adbSkipEventType, placement)

    /**
     * The checks run in a fixed order and the first failure wins: a null activity or id gives
     * -5000, and an uninitialised service with an empty unit id reports -5012, not -5001.
     */
    private fun checkLoadAd(activity: Activity?, joypleUnitId: String?): JoypleResult<Void?> {
        if (activity == null || joypleUnitId == null) {
            return JoypleResult.GetFailResult(-5000, "Invalid parameter: activity or joypleUnitId is null.")
        }
        if (!_isInitialized) {
            return JoypleResult.GetFailResult(-5012, "Joyple IAA Not Init!!")
        }
        // joypleUnitId is known to be non-null here, so this check only rejects an empty id.
        if (ObjectUtils.isEmpty(joypleUnitId)) {
            return JoypleResult.GetFailResult(-5001, "Ad unitId is null!!")
        }
        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getIAAUserKey())) {
            return JoypleResult.GetFailResult(-5002, "userkey is null!!")
        }
        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo())) {
            return JoypleResult.GetFailResult(-5003, "joypleGameCharacter is null!!")
        }
        return JoypleResult.GetSuccessResult()
    }
}
