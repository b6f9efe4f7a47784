/*
 * An AppCompat edit text that passes a back key release, caught in onKeyPreIme before the input
 * method handles it, to a registered listener, and offers text and focus helpers that run on the
 * UI thread through JoypleUtil.runUIThread.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.JoypleUtil

import java.util.Locale

class BackPressEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mListener: OnBackPressListener? = null

    fun setOnBackPressListener(listener: OnBackPressListener?) {
        mListener = listener
    }

    /**
     * Sets the text on the UI thread, and for non-empty text also picks a text locale from the
     * game language code, with any unlisted code falling back to English; null or empty text keeps
     * the previous locale.
     */
    fun setLocalText(text: CharSequence?) {
        JoypleUtil.runUIThread {
            setText(text)

            if (text?.isNotEmpty() == true) {
                // 언어에 따라 텍스트 로케일 적용
                val language = JoypleGameInfoManager.GetInstance().joypleLanguage
                textLocale =
                    when (language) {
                        "zt" -> Locale.TRADITIONAL_CHINESE
                        "zh" -> Locale.SIMPLIFIED_CHINESE
                        "ja" -> Locale.JAPANESE
                        "ko" -> Locale.KOREA
                        else -> Locale.ENGLISH
                    }
            }
        }
    }


    fun requestFocusWithUIThread() {
        JoypleUtil.runUIThread {
            requestFocus()
        }
    }


    /**
     * Only the key-up of the back key reaches the listener, so one press notifies once; the event
     * still goes to the superclass, so the listener does not consume it.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (mListener != null) {
                // 리스너가 달려 있으면 이벤트 전달
                if (mListener != null) {
                    mListener?.onBackPress(this)
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    interface OnBackPressListener {
        fun onBackPress(v: View)
    }
}
