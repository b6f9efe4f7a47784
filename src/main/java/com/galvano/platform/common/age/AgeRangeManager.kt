/*
 * Fetches the user's age signal from the Play Age Signals API, or from a fake manager when a test
 * mode is stored in shared preferences, and turns the response into an AgeRange. getAgeSignal
 * blocks on a MutexLock until the success or failure listener hands over its result, then
 * registers the resulting state as a tag for the user key. getAgeSignalAsync wraps that blocking
 * call for callback use. An ineligible market, disabled verification, an API failure and a timeout
 * each yield a success result carrying a default AgeRange in the UNKNOWN state.
 */
package com.galvano.platform.common.age

import android.content.Context

import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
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

    private const val TAG = "AgeRangeManager"
    /**
     * Suffix added to the package name to form the shared-preferences file that testAgeMode reads.
     */
    private const val PRE_NAME = ".v2.playerprefs"

    private const val AGE_TEST_MODE = "joyple_sdk_qa_age_test_mode"

    fun getAgeSignalAsync(
        context: Context,
        callback: (JoypleResult<AgeRange>) -> Unit
    ) {
        // Uses the logged-in user's key from Profile as the key for the tag registered in
        // getAgeSignal.
        getAgeSignalAsync(context, Profile.getLoginUserKey(), callback)
    }

    fun getAgeSignalAsync(
        context: Context,
        userKey: String,
        callback: (JoypleResult<AgeRange>) -> Unit
    ) {
        // The blocking getAgeSignal runs inside JoypleUtils.runApi, and its result passes through
        // JoypleUtils.throwException before it reaches the callback. onError reports the error
        // code and message to the same callback as a JoypleResult.
        JoypleUtils.runApi(
            action = {
                val result = JoypleUtils.throwException(getAgeSignal(context, userKey))
                callback(result)
            },
            onError = { errorCode, errorMessage ->
                callback(JoypleResult(errorCode, errorMessage))
            }
        )
    }

    fun getAgeSignal(context: Context, userKey: String):  JoypleResult<AgeRange> {
        // Only the GOOGLE market with age verification enabled reaches the Play API. Otherwise a
        // default AgeRange is returned as success, and no tag is registered.
        if (JoypleGameInfoManager.GetInstance().market != Market.GOOGLE
            || !JoypleGameInfoManager.GetInstance().isAgeVerificationEnable) {
            JoypleLogger.d(
                TAG + " Not Eligible for Age Signals. " +
                        "Market : ${JoypleGameInfoManager.GetInstance().market}, " +
                        "isAgeVerificationEnable : ${JoypleGameInfoManager.GetInstance().isAgeVerificationEnable}"
            )
            return JoypleResult.GetSuccessResult(AgeRange())
        }

        val ageRangeManager = getAgeRangeManager(context)
        // The lock lets the asynchronous listeners feed this synchronous return: each listener
        // stores its result with unlockWithContent, and lock() below waits for it.
        val lock = MutexLock.CreateLock()

        ageRangeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
            .addOnSuccessListener { response ->
                JoypleLogger.i("$TAG AgeSignalsResponse : $response")
                // Status 5: an age lower bound of 18 or more counts as verified, otherwise declared
                val ageRange = if (response.userStatus() == AgeSignalsVerificationStatus.DECLARED) {
                    // A missing lower bound compares as 0 and so stays DECLARED. For example,
                    // ageLower 18 gives VERIFIED and 17 gives DECLARED, while a missing bound is
                    // stored as -1.
                    val userState = if ((response.ageLower() ?: 0) >= 18) {
                        UserState.VERIFIED
                    } else {
                        UserState.DECLARED
                    }
                    AgeRange(
                        userState,
                        response.ageLower() ?: -1,
                        response.ageUpper() ?: -1,
                        response.mostRecentApprovalDate(),
                        response.installId()
                    )
                } else {
                    // Any other status is converted by UserState.fromInt, and bounds missing from
                    // the response are stored as -1.
                    AgeRange(
                        UserState.fromInt(response.userStatus()),
                        response.ageLower() ?: -1,
                        response.ageUpper() ?: -1,
                        response.mostRecentApprovalDate(),
                        response.installId()
                    )
                }
                lock.unlockWithContent(JoypleResult.GetSuccessResult(ageRange))
            }
            .addOnFailureListener { e ->
                JoypleLogger.e("$TAG AgeSignalsResponse Error : ${e.message}")
                // A failed request is still reported as success with a default AgeRange, so the
                // caller never sees the API error. The tag then records UNKNOWN.
                lock.unlockWithContent(JoypleResult.GetSuccessResult(AgeRange()))
            }

        lock.lock()

        // On timeout the default AgeRange is returned and no tag is registered.
        if (lock.isTimeout()) {
            JoypleLogger.e("$TAG AgeSignalsResponse Timeout")
            return JoypleResult.GetSuccessResult(AgeRange())
        }

        @Suppress("UNCHECKED_CAST")
        val result = (lock.content as JoypleResult<AgeRange>).content
        JoypleAccountAPINew.registerTag(
            userKey,
            "age_range_state",
            result?.userState?.name ?: "UNKNOWN"
        )
        return lock.content as JoypleResult<AgeRange>
    }

    private fun getAgeRangeManager(context: Context): AgeSignalsManager {
        val testAgeMode = testAgeMode(context)
        // A null or empty stored mode uses the real manager from AgeSignalsManagerFactory. Any
        // other value builds a fake response.
        if (testAgeMode.isNullOrEmpty()) {
            return AgeSignalsManagerFactory.create(context)
        } else {
            JoypleLogger.i("$TAG Test Age Mode : $testAgeMode")
            val fakeResultBuilder = AgeSignalsResult.builder()

            // Modes that set only a status, such as VERIFIED and REQUIRED, leave both bounds null,
            // which getAgeSignal stores as -1.
            when (testAgeMode) {
                "CHILD" ->  { // 13세 미만
                    fakeResultBuilder
                        .setUserStatus(1)
                        .setAgeLower(2)
                        .setAgeUpper(12)
                }
                "SUPERVISED" ->  { // 청소년 교사 플로우 완료
                    fakeResultBuilder
                        .setUserStatus(1)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_teen_install_id")
                }
                "SUPERVISED_APPROVAL_PENDING" -> { // 청소년 교사 플로우 보호자 승인 대기 중
                    fakeResultBuilder
                        .setUserStatus(2)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_teen_install_id")
                }
                "SUPERVISED_APPROVAL_DENIED" -> { // 청소년 교사 플로우 보호자 승인 거부 후
                    val denialDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                        set(Calendar.YEAR, 2026)
                        set(Calendar.MONTH, Calendar.FEBRUARY)
                        set(Calendar.DAY_OF_MONTH, 1)
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.time

                    fakeResultBuilder
                        .setUserStatus(3)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setMostRecentApprovalDate(denialDate)
                        .setInstallId("fake_teen_install_id")
                }
                "VERIFIED" -> { // 성인
                    fakeResultBuilder
                        .setUserStatus(0)
                }
                "UNKNOWN" -> { // 정보 없음
                    fakeResultBuilder
                        .setUserStatus(null)
                }
                "REQUIRED" -> { // 에러 발생
                    fakeResultBuilder
                        .setUserStatus(4)
                }
                "BRAZIL_TEEN" -> {
                    fakeResultBuilder
                        .setUserStatus(5)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                }
                "BRAZIL_ADULT" -> {
                    // No upper bound is set here, so this mode yields ageUpper -1 in the AgeRange.
                    fakeResultBuilder
                        .setUserStatus(5)
                        .setAgeLower(18)
                }
                else -> {
                    // An unrecognised mode still installs a fake manager, which returns a result
                    // built with no fields set.
                    JoypleLogger.w("$TAG Unknown Test Age Mode : $testAgeMode")
                }
            }
            val fakeAgeSignalsManager = FakeAgeSignalsManager()
            // The fake answers the next checkAgeSignals call with this prepared result.
            fakeAgeSignalsManager.setNextAgeSignalsResult(fakeResultBuilder.build())
            return fakeAgeSignalsManager
        }
    }

    private fun testAgeMode(context: Context): String? {
        val sharedPrefs = context.getSharedPreferences(
            context.packageName + PRE_NAME, Context.MODE_PRIVATE
        )
        // Returns null when the key was never stored, which selects the real manager.
        return sharedPrefs.getString(AGE_TEST_MODE, null)
    }
}
