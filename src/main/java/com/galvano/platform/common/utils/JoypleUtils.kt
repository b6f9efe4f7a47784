package com.galvano.platform.common.utils

import android.app.Activity
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleThreadManager

/**
 * Runs SDK work off the main thread and turns failed results into exceptions and back.
 */
object JoypleUtils {

    /**
     * Runs [action] on a worker thread. A failure thrown there reaches [onError] on the main thread:
     * a JoypleException with its code and message, anything else as -500.
     */
    fun runApi(activity: Activity? = null, action: () -> Unit, onError: (Int, String) -> Unit) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON) {
            try {
                action()
            } catch (e: JoypleException) {
                JoypleUtil.runUIThread { onError(e.errorCode, e.errorMessage) }
            } catch (e: Exception) {
                JoypleUtil.runUIThread { onError(-500, e.message ?: e.toString()) }
            }
        }
    }

    /**
     * Runs [action] on a worker thread and hands its result, or -500 for what it throws, to
     * [callback] on that thread.
     */
    fun <T> asyncRunApi(action: () -> JoypleResult<T>, callback: (JoypleResult<T>) -> Unit) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON) {
            val result = try {
                action()
            } catch (e: JoypleException) {
                JoypleResult.GetFailResult(e.errorCode, e.errorMessage, e.errorData)
            } catch (e: Exception) {
                JoypleResult.GetFailResult(-500, e.message)
            }
            callback(result)
        }
    }

    /** Returns a successful result, and throws a failed one as a JoypleException. */
    fun <T> throwException(result: JoypleResult<T>): JoypleResult<T> {
        if (!result.isSuccess) {
            throw JoypleException(result.errorCode, result.errorMessage, result.errorData)
        }
        return result
    }

    @JvmName("throwExceptionOf")
    fun <T> JoypleResult<T>.throwException(): JoypleResult<T> = throwException(this)

    /** Marks that no SDK screen is up any more. */
    fun resetAsyncJoypleUI() {
        JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
    }
}
