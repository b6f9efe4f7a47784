/*
 * Measures the soft keyboard height by showing an invisible, zero-width, full-height popup that
 * resizes with the input method, then comparing its visible frame bottom against the largest
 * bottom seen so far. start stores the callback and shows the popup once the decor view is
 * attached, and each global layout pass reports a height. stop clears the callback, removes the
 * layout listener added in init and dismisses the popup.
 */
package com.galvano.platform.account.ui.compose.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.PopupWindow

import com.galvano.platform.common.log.JoypleLogger

@Suppress("DEPRECATION")
class KeyboardHeightProvider(activity: Activity) : PopupWindow(activity) {

    /**
     * Receives each computed height in pixels; it is null before start and after stop, which
     * silences reports.
     */
    private var heightListener: ((Int) -> Unit)? = null
    private val rootView = View(activity)
    /**
     * Largest visible-frame bottom seen so far, used as the keyboard-closed baseline.
     */
    private var heightMax = 0

    @Suppress("DEPRECATION")
    private val globalLayoutListener: OnGlobalLayoutListener = OnGlobalLayoutListener {
        if (contentView == null) return@OnGlobalLayoutListener

        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        JoypleLogger.d("Rect: $r")
        if (r.bottom > heightMax) {
            heightMax = r.bottom
        }

        // Example: a baseline of 2000 and a current bottom of 1200 give 800; with the keyboard
        // closed, the bottom equals the baseline and the result is 0.
        var height = heightMax - r.bottom
        if (height > 0) {
            height += getNavigationBarHeight(activity)
        }

        JoypleLogger.d("Keyboard height: $height, Rect bottom: ${r.bottom}, Height max: $heightMax")

        heightListener?.invoke(height)
    }

    init {
        contentView = rootView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        setBackgroundDrawable(null)
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // Resizing with the input method makes this popup's visible frame shrink when the keyboard
        // opens, which is what the layout listener measures.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
    }

    fun start(listener: (Int) -> Unit) {
        heightListener = listener
        contentView.also { view ->
            val parent = view.context as Activity
            val decorView = parent.window.decorView
            decorView.post {
                // Showing needs an attached window token, and the isShowing check keeps a repeated
                // start from showing the popup twice.
                if (!isShowing && decorView.windowToken != null) {
                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
                }
            }
        }
    }

    fun stop() {
        heightListener = null
        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }

        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Returns 0 in landscape and from API 30 on; otherwise returns real display height minus
     * app-visible height, which is 0 when no default display is available.
     */
    fun getNavigationBarHeight(activity: Activity): Int {
        val config = activity.resources.configuration
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return 0
        }

        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display? = windowManager.defaultDisplay

        // 실제 디스플레이 높이를 포함하는 DisplayMetrics 객체 생성
        val displayMetrics = DisplayMetrics()
        defaultDisplay?.getRealMetrics(displayMetrics)
        val realHeight = displayMetrics.heightPixels

        // 상태바를 포함한 디스플레이 높이를 포함하는 DisplayMetrics 객체 생성
        val nonRealMetrics = DisplayMetrics()
        defaultDisplay?.getMetrics(nonRealMetrics)
        val shownHeight: Int = nonRealMetrics.heightPixels

        return realHeight - shownHeight
    }
}
