/*
 * A dialog that shows either a title and content alert with one or two buttons, or a full-screen
 * WebView loading a policy page. Callers set its fields through setters before it is first shown,
 * because onCreate reads them once to build the view and later setter calls do not update it.
 * createAndShow constructs the dialog, applies a configuration block and shows it, all inside one
 * runUIThread block. In WebView mode the page calls back through a JavaScript bridge, and a
 * webview_close action dismisses the dialog on the main thread.
 */
package com.galvano.platform.survey.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.webview.WebViewBaseActivity
import com.galvano.platform.common.webview.iternal.JoypleWebActionData
import com.galvano.platform.survey.R
import com.galvano.platform.survey.databinding.JoypleSurveyDialogBinding
import com.galvano.platform.survey.model.Survey

class SurveyAlertDialog(context: Context) : Dialog(context, R.style.CustomDialogTheme) {
    private lateinit var _binding: JoypleSurveyDialogBinding
    private var _titleText = ""
    private var _contentText = ""
    private var _leftBtnText = ""
    private var _rightBtnText = ""
    private var _singleText = ""
    private var _themeType: Survey.Theme? = null
    private var _leftListener: DialogInterface.OnClickListener? = null
    private var _rightListener: DialogInterface.OnClickListener? = null
    private var _singleListener: DialogInterface.OnClickListener? = null
    private var _isExitStyleEnabled = false
    private var _isWebViewPolicy = false
    private var _policyUrl = "https://policy.example/en/ingame/privacy/1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = JoypleSurveyDialogBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        // System bars are hidden in both modes, before either layout is set up.
        SurveyUtil.hideSystemBars(this.window)

        // The mode is fixed at creation: the WebView mode skips initialize, so the titles, buttons
        // and theme are not applied to it.
        if (_isWebViewPolicy) {
            initWebView()
        } else {
            initialize()

            // Consume all touches on the decor view
            this.window?.decorView?.setOnTouchListener {_, _ -> true}
        }
    }

    private fun initWebView() {
        _binding.wvPolicy.loadUrl(_policyUrl)
        // The page reaches the bridge as the JavaScript object JoypleData and calls its
        // joypleResponse method.
        _binding.wvPolicy.addJavascriptInterface(JoypleAndroidBridge(this), "JoypleData")
        // The alert container is hidden so that only the web view is visible.
        _binding.clDialog.visibility = View.GONE
        _binding.wvPolicy.visibility = View.VISIBLE
    }

    private fun initialize() {
        _binding.tvTitle.text = _titleText
        _binding.tvContent.text = _contentText

        // A non-empty single-button label takes precedence: if both setDialogBtn overloads were
        // called, the pair is hidden and only the single button shows.
        if (_singleText.isNotEmpty()) {
            _binding.btnLeft.visibility = View.GONE
            _binding.btnRight.visibility = View.GONE
            _binding.btnSingle.text = _singleText
            _binding.btnSingle.visibility = View.VISIBLE
        } else {
            _binding.btnLeft.text = _leftBtnText
            _binding.btnRight.text = _rightBtnText
        }

        // Exit style clears the left button's right constraint, which changes how it is laid out
        // against the right button.
        if (_isExitStyleEnabled) {
            applyExitSurveyButtonStyle()
        }

        // An explicit setThemeType wins. Otherwise the default is DARK: with auth info present, a
        // theme named DARK gives DARK and any other name gives LIGHT, and with no auth info it
        // stays DARK.
        if (_themeType == null) {
            _themeType = Survey.Theme.DARK
            JoypleGameInfoManager.GetInstance().getJoypleAuthInfo()?.let {
                _themeType = if (it.theme.name == Survey.Theme.DARK.name)
                    Survey.Theme.DARK
                else
                    Survey.Theme.LIGHT
            }
        }

        // Only the dark theme swaps drawables and text colours; the light theme keeps the layout's
        // own styling.
        if (_themeType == Survey.Theme.DARK) {
            _binding.clDialog.background = ContextCompat.getDrawable(context, R.drawable.survey_all_radius_dark)
            _binding.btnLeft.background = ContextCompat.getDrawable(context, R.drawable.survey_bottom_left_radius_dark)
            _binding.tvTitle.setTextColor(Color.WHITE)
            _binding.tvContent.setTextColor(Color.WHITE)
        }

        _binding.clDialog.visibility = View.VISIBLE
        // Empty content collapses the content view instead of leaving a blank gap.
        _binding.tvContent.visibility = if (_contentText.isEmpty()) View.GONE else View.VISIBLE

        _binding.btnLeft.setOnClickListener {
            // The listener gets which values 0, 1 and 2 for left, right and single. It runs before
            // dismiss, and the dialog closes even with no listener.
            _leftListener?.onClick(this, 0)
            dismiss()
        }

        _binding.btnRight.setOnClickListener {
            _rightListener?.onClick(this, 1)
            dismiss()
        }

        _binding.btnSingle.setOnClickListener {
            _singleListener?.onClick(this, 2)
            dismiss()
        }
    }

    private fun applyExitSurveyButtonStyle() {
        _binding.clDialog.applyConstraintSet {
            clear(_binding.btnLeft.id, ConstraintSet.RIGHT)
        }
    }

    fun setThemeType(type: Survey.Theme) {
        _themeType = type
    }

    fun setExitSurveyStyle(isExit: Boolean) {
        _isExitStyleEnabled = isExit
    }

    fun setSurveyPolicyStyle(isWebViewPolicy: Boolean, url: String) {
        _isWebViewPolicy = isWebViewPolicy
        _policyUrl = url
    }

    fun setDialogTitle(title: String) {
        _titleText = title
    }

    fun setDialogTitle(title: String, content: String) {
        _titleText = title
        _contentText = content
    }

    fun setDialogBtn(leftBtnText: String, rightBtnText: String, leftListener: DialogInterface.OnClickListener?, rightListener: DialogInterface.OnClickListener?) {
        _leftBtnText = leftBtnText
        _rightBtnText = rightBtnText
        _leftListener = leftListener
        _rightListener = rightListener
    }

    fun setDialogBtn(singleBtn: String, singleListener: DialogInterface.OnClickListener?) {
        _singleText = singleBtn
        _singleListener = singleListener
    }

    /**
     * The constraint set is cloned from the layout's current constraints, changed by action, then
     * applied back, so only what action alters is changed.
     */
    private fun ConstraintLayout.applyConstraintSet(action: ConstraintSet.() -> Unit) {
        val constraintSet = ConstraintSet().apply {
            clone(this@applyConstraintSet)
            action(this)
        }
        constraintSet.applyTo(this)
    }

    private class JoypleAndroidBridge(private val dialog: SurveyAlertDialog) {
        /**
         * JavascriptInterface methods run on a WebView background thread, so the work is posted to
         * the main looper before it touches the dialog.
         */
        private var mWebViewHandler: Handler = Handler(Looper.getMainLooper())

        @JavascriptInterface
        fun joypleResponse(response: String) {
            Log.d(WebViewBaseActivity.TAG, "Android Bridge : $response")
            // The raw response string is wrapped in JoypleWebActionData to obtain its action type.
            this.actionRun(JoypleWebActionData(response))
        }

        private fun actionRun(joypleWebActionData: JoypleWebActionData) {
            this.mWebViewHandler.post {
                // A null action type is ignored, and only webview_close has an effect.
                joypleWebActionData.actionType?.let { actionType ->
                    when (actionType) {
                        JoypleWebActionData.eActionType.webview_close -> {
                            dialog.dismiss()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    companion object {
        fun createAndShow(context: Context, configure: SurveyAlertDialog.() -> Unit) {
            // Construction, configuration and show run as one block, so configure always finishes
            // before show triggers onCreate.
            JoypleUtil.runUIThread {
                val dialog = SurveyAlertDialog(context)
                dialog.configure()
                dialog.show()
            }
        }
    }
}
