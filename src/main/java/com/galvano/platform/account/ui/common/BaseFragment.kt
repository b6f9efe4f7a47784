/*
 * Base for the account screens' fragments: it holds the hosting JoypleActivity and forwards
 * result, navigation, keyboard and sync-flag calls to the activity's hooks. On creation it
 * registers itself through fragmentOnStart. When its view is built, it releases the sync flag and
 * then inflates the layout id it was constructed with.
 */
package com.galvano.platform.account.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvano.platform.common.log.JoypleLogger

open class BaseFragment(
    private val _joypleActivity: JoypleActivity,
    private val _fragmentType: FragmentType,
    private val _layoutId: Int
) : Fragment() {

    /**
     * Set only after a successful inflate in onCreateView; it stays null when the layout id is -1.
     */
    protected var rootView: View? = null

    protected val joypleActivity: JoypleActivity get() = _joypleActivity

    val fragmentType: FragmentType
        get() = this._fragmentType

    protected fun setMainVisibility(visibility: Int) {
        _joypleActivity.setMainVisibility(visibility)
    }

    protected fun setResult(resultCode: Int, intent: Intent? = null) {
        _joypleActivity.setResult(resultCode, intent)
    }

    protected fun finish() {
        _joypleActivity.fragmentFinish(this)
    }

    protected fun fragmentSwitch(newFragment: BaseFragment) {
        _joypleActivity.fragmentSwitch(newFragment)
    }

    protected fun fragmentBack() {
        _joypleActivity.fragmentPushBack()
    }

    protected fun showSoftkeyboard(view: View) {
        _joypleActivity.showSoftkeyboard(view)
    }

    protected fun hideSoftKeyboard(view: View) {
        _joypleActivity.hideSoftKeyboard(view)
    }

    protected fun flagStartSync(): Boolean = _joypleActivity.flagStartSync()
    protected fun flagEndSync() = _joypleActivity.flagEndSync()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes rather than rebuilding it, since the
        // class has no no-argument constructor for the framework to rebuild it with.
        retainInstance = true
        _joypleActivity.fragmentOnStart(this)

        JoypleLogger.v("[BaseFragment] onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, even when no layout is set and null is returned below, so
        // the flag never stays held because of a missing layout.
        flagEndSync()

        // -1 이면 레이아웃이 지정되지 않은 상태
        val root: View
        // -1 means no layout, the same sentinel JoypleActivity uses for an unset container id.
        if (_layoutId != -1) {
            root = inflater.inflate(_layoutId, container, false)
        } else {
            JoypleLogger.e("[BaseFragment] Galvano.getStaticContext() is null")
            // The fragment ends up with no view, and rootView keeps its previous value.
            return null
        }

        rootView = root
        return root
    }

    companion object {
        const val TAG = "BaseFragment"
    }
}
