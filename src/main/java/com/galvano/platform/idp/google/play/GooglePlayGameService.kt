/*
 * Wraps the Play Games Services client so the platform can call sign-in, server auth code,
 * leaderboard and achievement operations as blocking methods that return JoypleResult. One lazily
 * created instance holds the sign-in client made in init. That client is needed by autoLogIn,
 * logIn, requestLoginStateByPGS and requestServerAuthCode, so init must succeed before any of
 * them. Most methods start a Play Games Task and register listeners that store a result in a
 * MutexLock and release it. They then wait on lock() and return the stored content, cast to the
 * expected result type.
 */
package com.galvano.platform.idp.google.play

import android.app.Activity
import android.content.Intent
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementBuffer
import com.galvano.platform.account.idp.info.IIdpAuthInfo
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.MutexLock
import com.galvano.platform.playgame.GoogleInputGroup
import com.galvano.platform.playgame.IJoypleGooglePlayGameHelper

class GooglePlayGameService : IJoypleGooglePlayGameHelper {
    /**
     * Being lateinit, any use before init has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _playGameSignInClient: GamesSignInClient
    private var _isInit = false
    /**
     * Set only by the success listeners of autoLogIn and logIn. A task failure or
     * requestLoginStateByPGS leaves it unchanged.
     */
    private var _isLogIn = false
    override fun isLoginIn(): Boolean {
        return _isLogIn
    }

    override fun init(activity: Activity): JoypleResult<Void> {
        if (_isInit) {
            return JoypleResult.GetSuccessResult()
        }
        // Checked before any SDK call. On failure _isInit stays false, so init can be retried.
        if (!ApplicationUtils.existsGoogleLib()) {
            return JoypleResult.GetFailResult(-516, "Not Find Google library...")
        }
        // The SDK is initialized before the sign-in client is requested from PlayGames.
        PlayGamesSdk.initialize(activity)

        // 구글 플레이 게임 초기화
        _playGameSignInClient = PlayGames.getGamesSignInClient(activity)
        _isInit = true
        return JoypleResult.GetSuccessResult()
    }

    override fun autoLogIn(activity: Activity): JoypleResult<Void> {
        // The lock is created before the task starts, so either listener can hand its result back
        // through it.
        val mutexLock = MutexLock.CreateLock()
        _playGameSignInClient.isAuthenticated()
            .addOnSuccessListener { result ->
                _isLogIn = result.isAuthenticated
                // Not being authenticated and a failed task both produce -535 with the same
                // message, so callers cannot tell the two apart.
                val loginResult: JoypleResult<Void> = if (result.isAuthenticated)
                    JoypleResult.GetSuccessResult()
                else
                    JoypleResult.GetFailResult(-535, "Google Play Game EAP Auto Auth Failed!!")
                mutexLock.unlockWithContent(loginResult)
            }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.e("$TAG Google Eap 자동 인증 실패 : " + e.message)
                e.printStackTrace()
                mutexLock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -535,
                        "Google Play Game EAP Auto Auth Failed!!"
                    )
                )
            }
        // Returns only after one of the listeners has stored a result and released the lock.
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Void>
    }

    override fun logIn(activity: Activity): JoypleResult<Void> {
        // Tries the silent authentication check first and falls back to the interactive signIn
        // only when that check fails. autoLogIn has already updated _isLogIn.
        if (autoLogIn(activity).isSuccess) {
            return JoypleResult.GetSuccessResult()
        }
        val mutexLock = MutexLock.CreateLock()
        _playGameSignInClient.signIn()
            .addOnSuccessListener { result ->
                _isLogIn = result.isAuthenticated
                val loginResult: JoypleResult<Void> = if (result.isAuthenticated)
                    JoypleResult.GetSuccessResult()
                else
                    JoypleResult.GetFailResult(-535, "Google Play Game EAP Auth Failed!!")
                mutexLock.unlockWithContent(loginResult)
            }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.e("$TAG Google Eap 인증 실패 : " + e.message)
                e.printStackTrace()
                mutexLock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -535, "Google Play Game EAP Auth Failed!!"
                    )
                )
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Void>
    }

    override fun logOut(): JoypleResult<Void> {
        // Leaves the sign-in client and _isLogIn untouched and always reports success.
        return JoypleResult.GetSuccessResult()
    }

    override fun requestLoginStateByPGS(): JoypleResult<Boolean> {
        val mutexLock = MutexLock.CreateLock()
        _playGameSignInClient.isAuthenticated()
            .addOnSuccessListener { authenticationResult -> mutexLock.unlockWithContent(JoypleResult.GetSuccessResult(authenticationResult.isAuthenticated)) }
            .addOnFailureListener { exception ->
                JoypleLogger.d("$TAG error message : " + exception.message)
                // A failed check is reported as success with false, so callers only ever see true
                // or false.
                mutexLock.unlockWithContent(JoypleResult.GetSuccessResult(false))
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Boolean>
    }

    override fun requestServerAuthCode(): JoypleResult<String> {
        // The server client id is the authProviderId configured for AuthType.GOOGLE. A missing
        // entry or an empty id returns -533 before any Play Games call is made.
        val joypleAuthProviderInfo: IIdpAuthInfo? = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE)
        val authProviderId: String = joypleAuthProviderInfo?.authProviderId ?: ""
        if (authProviderId.isEmpty()) {
            return JoypleResult.GetFailResult(
                -533, "Google authorization setting error.(or webClientId is null)"
            )
        }
        val mutexLock = MutexLock.CreateLock()
        // false means no refresh token is forced.
        val serverAuthCodeTask = _playGameSignInClient.requestServerSideAccess(
            authProviderId, false
        )
        serverAuthCodeTask
            .addOnSuccessListener { oAuthCode -> mutexLock.unlockWithContent(JoypleResult.GetSuccessResult(oAuthCode)) }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.d("$TAG Google Eap requestServerSideAccess 호출 실패(Exception) : " + e.message)
                mutexLock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -536,
                        "Google Play Game EAP requestServerSideAccess Failed!!"
                    )
                )
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<String>
    }

    override fun showLeaderboardByUI(activity: Activity, leaderBoardId: String?): JoypleResult<Void> {
        // A null or empty id opens the list of all leaderboards. Any other id opens that one
        // leaderboard.
        val leaderboardIntentTask = if (!leaderBoardId.isNullOrEmpty())
            PlayGames.getLeaderboardsClient(activity)
                .getLeaderboardIntent(leaderBoardId)
        else
            PlayGames.getLeaderboardsClient(activity)
                .allLeaderboardsIntent
        val mutexLock = MutexLock.CreateLock()
        // The activity is started inside the listener before success is stored, so success means
        // the intent was launched.
        leaderboardIntentTask.addOnSuccessListener { leaderboardIntent: Intent ->
            activity.startActivity(leaderboardIntent)
            val showResult: JoypleResult<Void> = JoypleResult.GetSuccessResult()
            mutexLock.unlockWithContent(showResult)
        }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.d("Google Failed")
                // Failure returns -538 carrying the exception message, which may be null.
                mutexLock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -538, e.message
                    )
                )
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Void>
    }

    override fun showAchievementsByUI(activity: Activity): JoypleResult<Void> {
        val mutexLock = MutexLock.CreateLock()
        val achievementList =
            PlayGames.getAchievementsClient(activity).achievementsIntent
        achievementList.addOnSuccessListener { achievementIntent: Intent ->
            activity.startActivity(achievementIntent)
            val showResult: JoypleResult<Void> = JoypleResult.GetSuccessResult()
            mutexLock.unlockWithContent(showResult)
        }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.d("Google Failed")
                mutexLock.unlockWithContent(
                    JoypleResult.GetFailResult(
                        -538, e.message
                    )
                )
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Void>
    }

    override fun reportScore(activity: Activity, score: Long, leaderBoardId: String) {
        JoypleLogger.d("$TAG submitScore()  score : $score, leaderBoardID : $leaderBoardId")
        // The submit task is neither awaited nor checked, so the caller gets no result.
        PlayGames.getLeaderboardsClient(activity)
            .submitScore(leaderBoardId, score)
    }

    override fun reportProgress(activity: Activity, achId: String, progress: Double): JoypleResult<Void> {
        val mutexLock = MutexLock.CreateLock()
        val achievementList =
            PlayGames.getAchievementsClient(activity).load(false)
        achievementList.addOnSuccessListener { achievementsResult ->
            val achievementBuffer = achievementsResult.get()
            if (achievementBuffer != null) {
                // Whether a matching achievement was updated is ignored, and success is reported
                // either way. The buffer is released after the scan.
                checkNupdateAchievement(activity, achievementBuffer, achId, progress)
                achievementBuffer.release()
            }
            val reportResult: JoypleResult<Void> = JoypleResult.GetSuccessResult()
            mutexLock.unlockWithContent(reportResult)
        }
            .addOnFailureListener { e: Exception ->
                JoypleLogger.d("$TAG Google achievements load failed : " + e.message)
                mutexLock.unlockWithContent(JoypleResult.GetFailResult(-538, e.message))
            }
        mutexLock.lock()
        return mutexLock.content as JoypleResult<Void>
    }

    override fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>) {
        try {
            // Probes for the input mapping library at runtime. If it is absent,
            // ClassNotFoundException skips the mapping and only logs.
            Class.forName("com.google.android.libraries.play.games.inputmapping.InputMappingProvider")
            GoogleInputMapManager.getInstance().setInputKeyMapping(activity, googleInputGroups)
        } catch (e: ClassNotFoundException) {
            JoypleLogger.d("$TAG not found inputmapping-0.0.1.aar")
        }
    }

    companion object {
        private const val TAG = "GooglePlayGameService2"
        /**
         * JvmStatic exposes the instance getter to Java as a static method. Kotlin's lazy creates
         * the single instance on first access with synchronized initialization.
         */
        @JvmStatic
        val instance: GooglePlayGameService by lazy { GooglePlayGameService() }
    }

    /**
     * Returns true only when an achievement matching achId was sent a setSteps or unlock call. It
     * returns false when there is no match, when progress is below 100 on a standard achievement,
     * or when any exception occurs.
     */
    private fun checkNupdateAchievement(
        activity: Activity, achievementBuffer: AchievementBuffer, achId: String,
        progress: Double
    ): Boolean {
        try {
            for (achievement in achievementBuffer) {
                JoypleLogger.d("$TAG Achievement (" + achievement.achievementId + ") state " + achievement.type)
                // The first achievement with a matching id ends the scan on either branch.
                if (achievement.achievementId.equals(achId)) {
                    JoypleLogger.d("$TAG Achievement type " + achievement.type)
                    if (achievement.type == Achievement.TYPE_INCREMENTAL) {
                        // this is an incremental achievement
                        val curSteps = achievement.currentSteps
                        val totalSteps = achievement.totalSteps
                        // if progress is below 100 but rounds up to totalSteps, keep it
                        // one step short so the achievement is not unlocked yet.
                        var result = Math.round(progress / 100 * totalSteps).toInt()
                        if (progress < 100 && totalSteps == result) {
                            JoypleLogger.d("$TAG Achievement progress = " + progress + ", totalSteps = " + totalSteps + ", result = " + result)
                            result -= 1
                        }
                        JoypleLogger.d("$TAG Achievement curSteps = " + curSteps + ", totalSteps = " + totalSteps + ", result = " + result)
                        // curSteps is only logged. The computed step count is sent as an absolute
                        // value through setSteps.
                        PlayGames.getAchievementsClient(activity).setSteps(achId, result)
                        return true
                    } else { // regular achievement
                        // Standard achievements have no partial state, so they unlock only at a
                        // progress of 100 or more.
                        if (progress >= 100) {
                            JoypleLogger.d("$TAG progress (" + progress + ") interpreted as UNLOCK")
                            PlayGames.getAchievementsClient(activity).unlock(achId)
                            return true
                        } else {
                            JoypleLogger.d("$TAG progress (" + progress + ") not enough to UNLOCK")
                            return false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // any failure is treated as "not updated"
        }
        return false
    }
}
