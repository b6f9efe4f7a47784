/*
 * Abstract host activity for the account screens. It runs the fragment transactions that place
 * BaseFragments in a single container view, and it declares the hooks those fragments call back
 * into. A subclass must pass its container id to setContentViewId before adding or switching
 * fragments. addFragment only adds a fragment. switchFragment replaces the current fragment,
 * animates the change and pushes a back stack entry named after the fragment type.
 */
package com.galvano.platform.account.ui.common

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.utils.JoypleUtils

abstract class JoypleActivity : FragmentActivity() {
    abstract val mainFragment: FragmentType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before any content view is set, so subclasses should
        // call setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // _fragmentManager is lateinit, so addFragment and switchFragment throw if they run before
        // onCreate.
        _fragmentManager = supportFragmentManager
    }

    protected override fun onDestroy() {
        super.onDestroy()
        JoypleUtils.resetAsyncJoypleUI()
    }

    fun addFragment(baseFragment: BaseFragment) {
        val fragmentTransaction = _fragmentManager.beginTransaction()

        // Tags the fragment with its type name so it can be found with findFragmentByTag; this
        // transaction adds no back stack entry.
        fragmentTransaction.add(_contentViewId, baseFragment, baseFragment.fragmentType.name)

        fragmentTransaction.commit()
    }

    fun switchFragment(baseFragment: BaseFragment) {
        val fragmentTransaction = _fragmentManager.beginTransaction()

        // facebook 제한 기능과 facebook link fragment의 경우에는 애니매이션이 없어야 한다.
        baseFragment.fragmentType.run {
            when (this) {
                FragmentType.JOYPLE_FACEBOOK_RESTRICTION,
                FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK -> {
                    // no animation
                }
                else -> {
                    // The order is enter, exit, popEnter and popExit; the last two play when this
                    // back stack entry is popped.
                    fragmentTransaction.setCustomAnimations(JR.anim("layout_leftin"),JR.anim("layout_leftout"),
                        JR.anim("layout_rightin"),JR.anim("layout_rightout"))
                }
            }
        }

        fragmentTransaction.replace(_contentViewId, baseFragment, baseFragment.fragmentType.name)

        // 백스택에 추가
        fragmentTransaction.addToBackStack(baseFragment.fragmentType.name)
        // Lets a switch happen even after state has been saved, but the transaction may then be
        // lost on restore; addFragment's plain commit throws in that case instead.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * BaseFragment forwards its calls to these hooks, so each subclass defines what back, finish,
     * switch and the sync flag mean.
     */
    abstract fun fragmentPushBack()
    abstract fun fragmentOnStart(fragment: BaseFragment?)
    abstract fun setMainVisibility(visible: Int)

    abstract fun flagStartSync(): Boolean

    abstract fun flagEndSync()

    abstract fun fragmentFinish(fragment: BaseFragment)

    abstract fun fragmentSwitch(newFragment: BaseFragment)

    protected lateinit var _fragmentManager: FragmentManager

    /**
     * Used as the container id by both transaction methods, so a real view id must be set before
     * either runs.
     */
    private var _contentViewId = -1

    fun hideSoftKeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard up if it had been shown with a forced request.
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun showSoftkeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is not treated as an explicit user request, so the system may decline to
        // show the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    protected fun setContentViewId(contentViewId: Int) {
        _contentViewId = contentViewId
    }

    companion object {
        private const val TAG = "JoypleActiviy2"
    }
}
