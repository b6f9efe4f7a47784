package com.galvano.platform.playgame

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult

/**
 * What the Play Games module (com.galvano.platform.idp.google.play.GooglePlayGameService) does for the SDK.
 * The calls that return a result block until Play Games has answered, so they run on a worker thread.
 */
interface IJoypleGooglePlayGameHelper {
    fun isLoginIn(): Boolean
    fun init(activity: Activity): JoypleResult<Void>
    fun autoLogIn(activity: Activity): JoypleResult<Void>
    fun logIn(activity: Activity): JoypleResult<Void>
    fun logOut(): JoypleResult<Void>
    fun requestLoginStateByPGS(): JoypleResult<Boolean>
    fun requestServerAuthCode(): JoypleResult<String>
    fun showLeaderboardByUI(activity: Activity, leaderBoardId: String?): JoypleResult<Void>
    fun showAchievementsByUI(activity: Activity): JoypleResult<Void>
    fun reportScore(activity: Activity, score: Long, leaderBoardId: String)
    fun reportProgress(activity: Activity, achId: String, progress: Double): JoypleResult<Void>
    fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>)
}
