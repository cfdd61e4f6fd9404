/*
 * Wraps Google Play Games sign-in, achievements, leaderboards, server auth codes and input key
 * mapping behind the helper interface. init must succeed before logIn, autoLogIn,
 * requestLoginStateByPGS or requestServerAuthCode, because they use the lateinit sign-in client
 * that init creates. Most methods turn an asynchronous Play Task into a blocking return: they
 * create a MutexLock, add success and failure listeners that each call unlockWithContent with a
 * JoypleResult, then wait in lock() and return getContent(). The shared flags _isInit and _isLogIn
 * record setup and a successful sign-in.
 */
package com.galvano.platform.idp.google.play

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.tasks.Task
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.playgame.GoogleInputGroup
import com.galvano.platform.playgame.IJoypleGooglePlayGameHelper

/**
 * Callers normally reach this through the lazy companion instance, so the flags and sign-in client
 * are shared by everyone using it.
 */
class GooglePlayGameService : IJoypleGooglePlayGameHelper {
    /**
     * Set only in init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var _playGameSignInClient: GamesSignInClient

    override fun init(activity: Activity): JoypleResult<Void?> {
        // Repeated calls return success without initializing the SDK or replacing the client
        // again.
        if (_isInit)
            return JoypleResult.GetSuccessResult()

        // On failure _isInit stays false, so a later call can try again once the library is
        // present.
        if (!ApplicationUtils.existsGoogleLib())
            return JoypleResult.GetFailResult(-516, "Not Find Google library...")

        // The SDK is initialized before the sign-in client is requested from PlayGames.
        PlayGamesSdk.initialize(activity)
        _playGameSignInClient = PlayGames.getGamesSignInClient(activity)
        _isInit = true

        return JoypleResult.GetSuccessResult()
    }

    /**
     * Returns the cached flag only, with no query to Play Games; requestLoginStateByPGS asks the
     * service.
     */
    override fun isLoginIn(): Boolean = _isLogIn

    override fun logIn(activity: Activity): JoypleResult<Void?> {
        // The silent check runs first, and the interactive signIn is shown only when it fails; the
        // failure result from autoLogIn is discarded.
        var result = autoLogIn(activity)
        if (result.isSuccess) return JoypleResult.GetSuccessResult()

        // Blocks the calling thread until a listener unlocks. Listeners added without an executor
        // run on the main thread, so calling this from the main thread would wait on itself.
        val lock: MutexLock<JoypleResult<Void?>> = MutexLock.CreateLock()
        _playGameSignInClient
            .signIn()
            .addOnSuccessListener {
                // A completed task can still report not authenticated. That case gets the same
                // -535 code as a task failure.
                if(!it.isAuthenticated) {
                    JoypleLogger.d("GooglePlayGameService2 Google Eap 인증 실패")
                    lock.unlockWithContent(JoypleResult.GetFailResult(-535, "Google Play Game EAP Auth Failed!!"))
                    return@addOnSuccessListener
                }
                JoypleLogger.d("GooglePlayGameService2 Google Eap 인증 성공")

                // The flag is set before unlocking, so the caller sees it as true once lock()
                // returns.
                _isLogIn = true
                lock.unlockWithContent(JoypleResult.GetSuccessResult())
            }
            .addOnFailureListener {
                JoypleLogger.e("GooglePlayGameService2 Google Eap 인증 실패 : ${it.message}")
                it.printStackTrace()
                lock.unlockWithContent(JoypleResult.GetFailResult(-535, "Google Play Game EAP Auth Failed!!"))
            }
        lock.lock()
        return lock.getContent()
    }

    /**
     * Checks the existing authentication without showing any UI and sets _isLogIn on success.
     */
    override fun autoLogIn(activity: Activity): JoypleResult<Void?> {
        val lock: MutexLock<JoypleResult<Void?>> = MutexLock.CreateLock()
        _playGameSignInClient
            .isAuthenticated()
            .addOnSuccessListener {
                if(!it.isAuthenticated()) {
                    JoypleLogger.d("GooglePlayGameService2 Google Eap 자동 인증 실패")
                    lock.unlockWithContent(JoypleResult.GetFailResult(-535, "Google Play Game EAP Auto Auth Failed!!"))
                    return@addOnSuccessListener
                }
                JoypleLogger.d("GooglePlayGameService2 Google Eap 자동 인증 성공")

                _isLogIn = true
                lock.unlockWithContent(JoypleResult.GetSuccessResult())
            }
            .addOnFailureListener {
                JoypleLogger.e("GooglePlayGameService2 Google Eap 자동 인증 실패 : ${it.message}")
                it.printStackTrace()
                lock.unlockWithContent(JoypleResult.GetFailResult(-535, "Google Play Game EAP Auto Auth Failed!!"))
            }
        lock.lock()
        return lock.getContent()
    }

    /**
     * Does nothing beyond reporting success, and _isLogIn is left unchanged.
     */
    override fun logOut(): JoypleResult<Void?> {
        return JoypleResult.GetSuccessResult()
    }

    /**
     * progress is read as a percentage: 100 or more completes the achievement, and lower values
     * are scaled to steps for incremental ones.
     */
    override fun reportProgress(
        activity: Activity,
        achievementID: String,
        progress: Double
    ): JoypleResult<Void?> {
        val lock: MutexLock<JoypleResult<Void?>> = MutexLock.CreateLock()
        PlayGames
            .getAchievementsClient(activity)
            .load(false)
            .addOnSuccessListener {
                // The annotated data can hold no buffer, and that is reported as a load failure.
                val achievementBuffer = it.get()
                if (achievementBuffer != null) {
                    val isUpdated = checkNupdateAchievement(activity, achievementBuffer, achievementID, progress)
                    // Released right after the check, since the buffer is not used again. The
                    // setSteps or unlock call has only been issued at this point, not confirmed.
                    achievementBuffer.release()
                    // Both update and load failures use -538 and differ only in the message.
                    if (!isUpdated) {
                        lock.unlockWithContent(
                            JoypleResult.GetFailResult(
                                -538, "Google Play Game Achievements update failed."
                            )
                        )
                        return@addOnSuccessListener
                    }
                    lock.unlockWithContent(JoypleResult.GetSuccessResult())
                    return@addOnSuccessListener
                }
                lock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -538, "Google Play Game Achievements load failed."
                    )
                )
            }
            .addOnFailureListener {
                lock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -538, "Google Play Game Achievements load failed."
                    )
                )
            }
        lock.lock()
        return lock.getContent()
    }

    /**
     * Fire and forget: the submitScore task is neither awaited nor checked, so failures never
     * reach the caller.
     */
    override fun reportScore(activity: Activity, score: Long, leaderboardId: String) {
        JoypleLogger.d("GooglePlayGameService2 submitScore()  score : " + score + ", leaderBoardID : " + leaderboardId)
        PlayGames
            .getLeaderboardsClient(activity)
            .submitScore(leaderboardId, score)
    }

    /**
     * Failures become a success result holding false, so callers cannot tell a service error from
     * being signed out.
     */
    override fun requestLoginStateByPGS(): JoypleResult<Boolean> {
        val lock: MutexLock<JoypleResult<Boolean>> = MutexLock.CreateLock()
        _playGameSignInClient
            .isAuthenticated()
            .addOnSuccessListener {
                lock.unlockWithContent(JoypleResult.GetSuccessResult(it.isAuthenticated()))
            }
            .addOnFailureListener {
                JoypleLogger.d("@TAG error message : " + it.message)
                lock.unlockWithContent(JoypleResult.GetSuccessResult(false))
            }
        lock.lock()
        return lock.getContent()
    }

    override fun requestServerAuthCode(): JoypleResult<String> {
        val provider =
            JoypleGameInfoManager
                .GetInstance()
                .getAuthProvider(AuthType.GOOGLE)
        // The web client id comes from the configured GOOGLE auth provider. A missing provider or
        // an empty id fails with -533 before any Play call is made.
        var clientId = provider?.getAuthProviderId()
        if (clientId.isNullOrEmpty()) {
            return JoypleResult.GetFailResult(-533, "Google authorization setting error.(or webClientId is null)")
        }
        val lock: MutexLock<JoypleResult<String>> = MutexLock.CreateLock()
        _playGameSignInClient
            .requestServerSideAccess(clientId,false)
            .addOnSuccessListener {
                JoypleLogger.d("GooglePlayGameService2 Google serverCode received")
                lock.unlockWithContent(JoypleResult.GetSuccessResult(it))
            }
            .addOnFailureListener {
                JoypleLogger.d("GooglePlayGameService2 Google Eap requestServerSideAccess 호출 실패(Exception) : ${it.message}")
                lock.unlockWithContent(JoypleResult.GetFailResult(-536, "Google Play Game EAP requestServerSideAccess Failed!!"))
            }
        lock.lock()
        return lock.getContent()
    }

    override fun setInputKeyMapping(activity: Activity, inputGroups: List<GoogleInputGroup>) {
        // Only ClassNotFoundException is caught, which covers the input-mapping library being
        // absent; other exceptions reach the caller.
        try {
            GoogleInputMapManager.instance.setInputKeyMapping(activity, inputGroups)
        } catch (e: ClassNotFoundException) {
            JoypleLogger.d("GooglePlayGameService2 not found inputmapping-0.0.1.aar")
        }
    }

    override fun showAchievementsByUI(activity: Activity): JoypleResult<Void?> {
        val lock: MutexLock<JoypleResult<Void?>> = MutexLock.CreateLock()
        PlayGames.getAchievementsClient(activity)
            .achievementsIntent
            .addOnSuccessListener {
                // Shows the achievements screen through the proxy activity and keeps the lock held
                // until that activity reports a result.
                JoypleProxyActivity.RunJoypleActivity(activity, it,
                    object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // Closing the screen normally returns RESULT_CANCELED, which is
                            // treated as success like RESULT_OK; any other code fails with -538
                            // and the code in the message.
                            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                                val msg = "Google Play Game showAchievements Error ($resultCode)"
                                lock.unlockWithContent(JoypleResult.GetFailResult(-538, msg))
                                return
                            }
                            lock.unlockWithContent(JoypleResult.GetSuccessResult())
                        }
                    }
                )
            }
            .addOnFailureListener {
                JoypleLogger.d("Google Failed")
                // The exception message may be null, and it is passed on unchanged.
                lock.unlockWithContent(JoypleResult.GetFailResult(-538, it.message))
            }
        lock.lock()
        return lock.getContent()
    }

    override fun showLeaderboardByUI(
        activity: Activity,
        leaderboardID: String?
    ): JoypleResult<Void?> {
        // A null or empty id opens the list of all leaderboards; otherwise that single leaderboard
        // opens.
        val task: Task<Intent> = if (leaderboardID.isNullOrEmpty())
            PlayGames.getLeaderboardsClient(activity).allLeaderboardsIntent
        else
            PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardID)

        val lock: MutexLock<JoypleResult<Void?>> = MutexLock.CreateLock()
        task
            .addOnSuccessListener {
                JoypleProxyActivity.RunJoypleActivity(activity, it,
                    object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // Uses the same result-code rule as the achievements screen: OK or
                            // CANCELED is success.
                            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                                val msg = "Google Play Game showAchievements Error ($resultCode)"
                                lock.unlockWithContent(JoypleResult.GetFailResult(-538, msg))
                                return
                            }
                            lock.unlockWithContent(JoypleResult.GetSuccessResult())
                        }
                    }
                )
            }
            .addOnFailureListener {
                JoypleLogger.d("Google Failed")
                lock.unlockWithContent(JoypleResult.GetFailResult(-538, it.message))
            }
        lock.lock()
        return lock.getContent()
    }

    /**
     * Scans the buffer for the matching id and issues at most one update. It returns true once
     * setSteps or unlock is called; it returns false if the id is absent, progress is too low to
     * unlock, or an exception occurs.
     */
    @SuppressLint("VisibleForTests")
    private fun checkNupdateAchievement(
        activity: Activity,
        achievementBuffer: AchievementBuffer,
        achievementID: String,
        progress: Double
    ): Boolean {
        try {
            for (ach in achievementBuffer) {
                JoypleLogger.d("GooglePlayGameService2 Achievement (" + ach.achievementId + ") state " + ach.getType())
                // Every entry is logged, but only the one with the requested id is acted on.
                if (ach.achievementId != achievementID) continue

                JoypleLogger.d("GooglePlayGameService2 Achievement type " + ach.type)
                if (ach.type == Achievement.TYPE_INCREMENTAL) {
                    //현재 진행도
                    val curSteps = ach.currentSteps
                    //최대 진행도
                    val totalSteps = ach.totalSteps

                    // Math.round gives a Long, narrowed to Int. Example: progress 50 with 10 total
                    // steps gives 5; progress 99.9 gives round(9.99) = 10.
                    var result = Math.round((progress / 100) * totalSteps).toInt()
                    // Continuing the example: 10 equals totalSteps while progress is below 100, so
                    // the result drops to 9. An incremental achievement therefore completes only
                    // at 100 percent.
                    if (progress < 100 && totalSteps == result) {
                        JoypleLogger.d("GooglePlayGameService2 Achievement progress = $progress, totalSteps = $totalSteps, result = $result")
                        result--
                    }
                    JoypleLogger.d("GooglePlayGameService2 Achievement curSteps = $curSteps, totalSteps = $totalSteps, result = $result")
                    // setSteps sets an absolute step count rather than adding steps.
                    PlayGames.getAchievementsClient(activity)
                        .setSteps(achievementID, result)
                    return true
                } else {
                    // Non-incremental achievements have no partial state, so anything below 100
                    // returns false and reportProgress reports -538.
                    if (progress >= 100) {
                        JoypleLogger.d("GooglePlayGameService2 progress (" + progress + ") interpreted as UNLOCK")
                        PlayGames.getAchievementsClient(activity).unlock(achievementID)
                        return true
                    }
                    JoypleLogger.d("GooglePlayGameService2 progress (" + progress + ") not enough to UNLOCK")
                    return false
                }
            }
        } catch (e: Exception ) {
            return false
        }

        // Reached when no entry has the requested id.
        return false
    }

    companion object {
        private const val TAG = "GooglePlayGameService2"

        @JvmStatic
        val instance: GooglePlayGameService by lazy {
            GooglePlayGameService()
        }
    }

    /**
     * Set only after the SDK and client are initialized successfully.
     */
    private var _isInit = false

    /**
     * Internal, so other code in the module can read or change the login state.
     */
    internal var _isLogIn = false
}
