/*
 * A RelativeLayout that reveals a left-side menu by scrolling its own content. setMenu wraps the
 * menu in a FrameLayout placed just left of the visible area. openMenu scrolls to minus the menu
 * width and closeMenu scrolls back to 0, and computeScroll steps the Scroller each frame. An
 * optional shadow is drawn right of every child.
 */
package com.galvano.platform.account.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Scroller

class SlideMenu @JvmOverloads constructor(
    _context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(_context, attrs, defStyleAttr) {
    private val _context = _context
    private var _scroller: Scroller? = Scroller(_context, AccelerateDecelerateInterpolator())
    private var _menu: FrameLayout? = null
    private var _menuShadow: Drawable? = null
    var isShowMenu = false
        private set

    fun setMenu(resource: Int) {
        val inflater = LayoutInflater.from(this.context)
        val view = inflater.inflate(resource, null)
        this.setMenu(view)
    }

    /**
     * Only the first call does anything; later calls keep the first menu and ignore the new view.
     */
    fun setMenu(view: View?) {
        if (_menu == null) {
            _menu = FrameLayout(_context)
            this.addView(_menu)
            if (view != null) {
                _menu!!.removeView(view)
            }
            isShowMenu = false
            if (view != null) _menu!!.addView(view)
        }
    }

    fun setMenuShadow(resId: Int) {
        val drawable = resources.getDrawable(resId)
        this.setMenuShadow(drawable)
    }

    fun setMenuShadow(shadowLeft: Drawable?) {
        _menuShadow = shadowLeft
        invalidate()
    }

    fun openMenu() {
        if (_menu == null) return
        // Example: with a 300 px menu and scrollX at 0, the scroll moves by -300 to end at -300,
        // where the menu fills the left edge.
        if (scrollX == -_menu!!.measuredWidth) return
        isShowMenu = true
        _scroller!!.startScroll(
            scrollX, 0, -_menu!!.measuredWidth - scrollX, 0
        )
        invalidate()
    }

    fun closeMenu() {
        if (scrollX == 0) return
        isShowMenu = false
        _scroller!!.startScroll(
            scrollX, 0, -scrollX, 0
        )
        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (_menu == null) return
        // Spans from minus the menu's measured width to 0 on the x axis, so it stays hidden until
        // scrollX turns negative.
        _menu!!.layout(
            -_menu!!.measuredWidth, 0, 0, b
        )
    }

    override fun computeScroll() {
        if (_scroller!!.computeScrollOffset()) {
            scrollTo(_scroller!!.getCurrX(), 0)
            postInvalidate()
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val result = super.drawChild(canvas, child, drawingTime)
        if (_menuShadow == null) return result
        // The shadow is as wide as the drawable's intrinsic width, spans the child's height and
        // starts at the child's right edge.
        val shadowWidth = _menuShadow!!.intrinsicWidth
        val left = child.right
        _menuShadow!!.setBounds(
            left, child.top, left + shadowWidth, child.bottom
        )
        _menuShadow!!.draw(canvas)

        return result
    }
}
