/*
 * A ScrollView whose scrolling starts disabled and is toggled by setScrollingEnabled; while
 * disabled, it neither intercepts child touches nor takes a down event.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ScrollView(context, attrs, defStyle) {
    
    private var _isScrollable = false

    fun setScrollingEnabled(enabled: Boolean) {
        _isScrollable = enabled
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false on the down event declines the whole gesture, so the parent can handle
        // it as a click.
        if (_isScrollable == false && ev.action == MotionEvent.ACTION_DOWN) {
            // 움직임만 막기 -> 부모 레이아웃 클릭 이벤트 동작함
            return false
        }

        return super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (_isScrollable == false) {
            // 터치 자체 막기 -> 부모 레이아웃 클릭 이벤트 동작 안함
            return false
        }

        return super.onInterceptTouchEvent(ev)
    }
}
