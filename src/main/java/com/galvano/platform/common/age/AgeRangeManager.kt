/*
 * Resolves a player's age range from the Play age signals API and records the resulting state as
 * an account tag. getAgeSignal is the core path: it checks the market and feature gating, then
 * gets a manager from getAgeRangeManager. It waits for the asynchronous check to report back or
 * for a minute to pass, and it folds the signal result into an AgeRange that a MutexLock carries
 * across threads. getAgeRangeManager substitutes a fake manager with a canned result whenever a
 * test mode string is stored in shared preferences. The async overloads wrap the blocking call and
 * deliver the outcome to a callback.
 */
package com.galvano.platform.common.age

import android.content.Context

import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.Market
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MutexLock

import java.util.Calendar
import java.util.TimeZone

object AgeRangeManager {
    /**
     * Preference key whose stored string, when non-empty, switches getAgeRangeManager into fake
     * mode.
     */
    private const val AGE_TEST_MODE = "joyple_sdk_qa_age_test_mode"
    /**
     * Suffix appended to the package name to form the shared preferences file name that
     * testAgeMode reads.
     */
    private const val PRE_NAME = ".v2.playerprefs"

    private const val TAG = "AgeRangeManager"
    /**
     * Returns a real manager from AgeSignalsManagerFactory unless testAgeMode yields a non-empty
     * string, so a null value and an empty value both mean normal mode.
     */
    private fun getAgeRangeManager(context: Context): AgeSignalsManager {
        val mode = testAgeMode(context)

        if (!mode.isNullOrEmpty()) {
            JoypleLogger.i("AgeRangeManager Test Age Mode : $mode")
            val fakeResultBuilder = AgeSignalsResult.builder()
            // Each recognized mode fills the builder with a fixed status, and the teen and child
            // cases also get an age span, such as 13 to 17 for teens or 2 to 12 for a child.
            when (mode) {
                "VERIFIED" -> { // Adult (Verified)
                    fakeResultBuilder.setUserStatus(UserState.VERIFIED.value)
                }

                "SUPERVISED" -> { // Teen + Parent Controlled
                    fakeResultBuilder
                        .setUserStatus(UserState.SUPERVISED.value)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_teen_install_id")
                }

                "SUPERVISED_APPROVAL_PENDING" -> { // Teen waiting for parent approval
                    fakeResultBuilder
                        .setUserStatus(UserState.SUPERVISED_APPROVAL_PENDING.value)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_teen_install_id")
                }

                "SUPERVISED_APPROVAL_DENIED" -> { // Parent denied teen
                    // Set Date to Feb 1, 2026 (UTC)
                    val pastDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                        set(
                            Calendar.YEAR,
                            2026
                        )
                        set(Calendar.MONTH, Calendar.FEBRUARY)
                        set(Calendar.DAY_OF_MONTH, 1)
                        set(
                            Calendar.HOUR_OF_DAY,
                            0
                        )
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(
                            Calendar.MILLISECOND,
                            0
                        )
                    }.time

                    fakeResultBuilder
                        .setUserStatus(UserState.SUPERVISED_APPROVAL_DENIED.value)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_teen_install_id")
                        .setMostRecentApprovalDate(pastDate)
                }

                "BRAZIL_ADULT" -> { // Brazil Adult (app store declared)
                    fakeResultBuilder
                        .setUserStatus(UserState.DECLARED.value)
                        .setAgeLower(18)
                }

                "BRAZIL_TEEN" -> { // Brazil Teen (app store declared)
                    fakeResultBuilder
                        .setUserStatus(UserState.DECLARED.value)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                }

                "CHILD" -> { // Child (under 13)
                    fakeResultBuilder
                        .setUserStatus(UserState.SUPERVISED.value)
                        .setAgeLower(2)
                        .setAgeUpper(12)
                }

                "UNKNOWN" -> fakeResultBuilder.setUserStatus(null)
                "REQUIRED" -> fakeResultBuilder.setUserStatus(UserState.REQUIRED.value)
                else -> {
                    // An unrecognized mode leaves the builder untouched but still falls through to
                    // a fake manager rather than the real one.
                    JoypleLogger.w("AgeRangeManager Unknown Test Age Mode : $mode")
                }
            }
            // The fake manager answers the next checkAgeSignals call with the built result, so
            // getAgeSignal goes through the same listener path as it does with a real manager.
            return FakeAgeSignalsManager(
            ).apply {
                setNextAgeSignalsResult(fakeResultBuilder.build())
            }
        }
        return AgeSignalsManagerFactory.create(context)
    }

    /**
     * Returns null when the preference was never set.
     */
    private fun testAgeMode(context: Context): String? {
        return context.getSharedPreferences(
            "${context.packageName}${PRE_NAME}",
            Context.MODE_PRIVATE
        ).getString(AGE_TEST_MODE, null)
    }

    /**
     * Always returns a success result, and the content is a default AgeRange when the market is
     * not GOOGLE, the feature flag is off, the check fails or it times out. The calling thread is
     * blocked until a listener unlocks the lock or the wait runs out.
     */
    fun getAgeSignal(context: Context, userKey: String): JoypleResult<AgeRange> {
        if (JoypleGameInfoManager.GetInstance().market == Market.GOOGLE &&
            JoypleGameInfoManager.GetInstance().isAgeVerificationEnable
        ) {
            val ageSignalsManager = getAgeRangeManager(context)
            // Carries the listener's result back to this thread, and lock.content is read only
            // after lock returns without timing out.
            val lock = MutexLock.CreateLock<JoypleResult<AgeRange>>()
            ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener { result: AgeSignalsResult ->
                    JoypleLogger.i("AgeRangeManager AgeSignalsResponse : $result")
                    val ageRangeResp: AgeRange
                    // Store-declared results are re-graded by their lower bound: an ageLower of 18
                    // becomes VERIFIED, 13 stays DECLARED, and a missing lower bound also stays
                    // DECLARED. The else branch cannot be reached because an Int is either at
                    // least 18 or below it.
                    if (result.userStatus() == UserState.DECLARED.value) {
                        val userState = result.ageLower()?.let {
                            when {
                                it >= 18 -> UserState.VERIFIED
                                it < 18 -> UserState.DECLARED
                                else -> null
                            }
                        } ?: UserState.DECLARED
                        ageRangeResp = AgeRange(
                            userState = userState,
                            ageLower = result.ageLower() ?: -1,
                            ageUpper = result.ageUpper() ?: -1,
                            mostRecentApprovalDate = result.mostRecentApprovalDate(),
                            ageRangeId = result.installId()
                        )
                    } else {
                        // Other statuses go through UserState.fromInt, so a null status, as set by
                        // the UNKNOWN test mode, or an unlisted code maps to UNKNOWN. Missing
                        // bounds become -1 here, as they do in the declared branch.
                        ageRangeResp = AgeRange(
                            userState = UserState.fromInt(result.userStatus()),
                            ageLower = result.ageLower() ?: -1,
                            ageUpper = result.ageUpper() ?: -1,
                            mostRecentApprovalDate = result.mostRecentApprovalDate(),
                            ageRangeId = result.installId()
                        )
                    }
                    lock.unlockWithContent(JoypleResult.GetSuccessResult(ageRangeResp))
                }.addOnFailureListener { exception ->
                    JoypleLogger.e("AgeRangeManager AgeSignalsResponse Error : ${exception.message}")
                    // A failed check is reported as a success carrying a default AgeRange, so
                    // callers cannot tell a failure from an empty signal by the result type.
                    lock.unlockWithContent(
                        JoypleResult.GetSuccessResult(
                            AgeRange()
                        )
                    )
                }
            // Waits here, at most a minute, for one of the listeners above to unlock with content.
            lock.lock(60)
            // The timeout path returns before registerTag, so no tag is sent for a timed-out
            // check.
            if (lock.isTimeout()) {
                JoypleLogger.e("AgeRangeManager AgeSignalsResponse Timeout")
                return JoypleResult.GetSuccessResult(AgeRange())
            }
            // Records the state name under the age_range_state tag for this userKey, and falls
            // back to the UNKNOWN name when the content or its state is null.
            JoypleAccountAPINew.registerTag(
                userKey,
                "age_range_state",
                lock.content.content?.userState?.name ?: UserState.UNKNOWN.name
            )
            return lock.content
        } else {
            JoypleLogger.d(
                "AgeRangeManager Not Eligible for Age Signals. Market : ${JoypleGameInfoManager.GetInstance().market}, isAgeVerificationEnable : ${JoypleGameInfoManager.GetInstance().isAgeVerificationEnable}")
            return JoypleResult.GetSuccessResult(AgeRange())
        }
    }

    fun getAgeSignalAsync(
        context: Context, userKey: String,
        callback: (result: JoypleResult<AgeRange>) -> Unit
    ) {
        // Errors reported by runApi reach the same callback through JoypleResult.onError, along
        // with their code and message.
        JoypleUtils.runApi(
            block = {
                callback.invoke(
                    JoypleUtils.throwException(
                        getAgeSignal(context, userKey)
                    )
                )
            },
            onError = { errorCode: Int, errorMessage: String -> JoypleResult.onError(callback, errorCode, errorMessage) }
        )
    }

    fun getAgeSignalAsync(
        context: Context,
        callback: (result: JoypleResult<AgeRange>) -> Unit
    ) {
        // Uses the logged-in user's key from Profile, read at the time of the call.
        getAgeSignalAsync(
            context,
            Profile.loginUserKey,
            callback
        )
    }
}
