package com.galvano.platform.playgame

import android.app.Activity
import com.galvano.common.log.utils.DeviceInfoUtils
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.JoypleUtils.throwException

/**
 * Play Games for the SDK and the game. The Play Games module is loaded by name, as the Facebook and
 * UMP services load theirs, and started before each use; its blocking calls run on a worker thread
 * and their callbacks come back on the main thread.
 */
class JoypleGooglePlayGameService private constructor() {
    private var _helper: IJoypleGooglePlayGameHelper? = null

    /** Blocks until Play Games answers: call it from a worker thread. */
    fun requestServerAuthCode(activity: Activity): JoypleResult<String> =
        getHelper(activity).requestServerAuthCode()

    fun autoLogIn(activity: Activity, callback: IJoypleResultCallback<Void>) =
        run(callback) { getHelper(activity).autoLogIn(activity) }

    fun logout(activity: Activity, callback: IJoypleResultCallback<Void>) =
        run(callback) { getHelper(activity).logOut() }

    /** Whether the game runs on Google Play Games for PC. */
    fun isGooglePC(activity: Activity): Boolean = DeviceInfoUtils.getPlatformDeviceType(activity) == 2

    /** A null or empty id shows all leaderboards. */
    fun showLeaderboard(activity: Activity, leaderBoardId: String?, callback: IJoypleResultCallback<Void>) =
        run(callback) { getHelper(activity).showLeaderboardByUI(activity, leaderBoardId) }

    fun reportScore(activity: Activity, score: Long, leaderBoardId: String) =
        JoypleUtils.runApi(activity, { getHelper(activity).reportScore(activity, score, leaderBoardId) }, ::logError)

    fun showAchievements(activity: Activity, callback: IJoypleResultCallback<Void>) =
        run(callback) { getHelper(activity).showAchievementsByUI(activity) }

    /** progress in percent: an incremental achievement gets that share of its steps. */
    fun reportProgress(activity: Activity, achId: String, progress: Double, callback: IJoypleResultCallback<Void>) =
        run(callback) { getHelper(activity).reportProgress(activity, achId, progress) }

    /** The game's key map for Play Games on PC. */
    fun setInputKeyMapping(activity: Activity, googleInputGroups: List<GoogleInputGroup>) =
        JoypleUtils.runApi(activity, { getHelper(activity).setInputKeyMapping(activity, googleInputGroups) }, ::logError)

    private fun <T> run(callback: IJoypleResultCallback<T>, action: () -> JoypleResult<T>) =
        JoypleUtils.asyncRunApi(action) { result -> JoypleUtil.runUIThread { callback.onResult(result) } }

    private fun logError(errorCode: Int, errorMessage: String) {
        JoypleLogger.e("$TAG $errorCode $errorMessage")
    }

    @Synchronized
    @Throws(JoypleException::class)
    private fun getHelper(activity: Activity): IJoypleGooglePlayGameHelper {
        val helper = _helper ?: try {
            Class.forName(JOYPLE_PLAYGAME_CORE_PATH).getMethod("getInstance").invoke(null) as IJoypleGooglePlayGameHelper
        } catch (e: Exception) {
            throw JoypleException(-516, "Not Found Google Play Game module!")
        }
        _helper = helper
        // init starts Play Games once; it fails (-516) while Google's library is missing.
        helper.init(activity).throwException()
        return helper
    }

    companion object {
        private const val TAG = "JoypleGooglePlayGameService"
        private const val JOYPLE_PLAYGAME_CORE_PATH = "com.galvano.platform.idp.google.play.GooglePlayGameService"
        private val sInstance = JoypleGooglePlayGameService()

        @JvmStatic
        fun getInstance(): JoypleGooglePlayGameService = sInstance
    }
}
