/*
 * Loads a survey named by the survey_id query parameter of a deep link whose host is "survey". It
 * then shows the survey either as a bottom-sheet dialog or as a full-screen question list.
 * onCreate fetches the data through SurveyService and turns error codes into dialogs and status
 * notifications. On the UI thread it then picks a layout from the display type, the orientation
 * type and whether a tablet is held in landscape. It either shows a dialog at once or requests a
 * rotation and lets onConfigurationChanged show the sheet. In the list flow a SurveyDialogPortrait
 * runs first, and its result replaces _surveyData before initActivity inflates the RecyclerView.
 * The back, exit and submit actions either save partial answers through
 * JoypleSharedPreferenceManager or send them with updateSurveyData.
 */
package com.galvano.platform.survey.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.MarginItemDecoration
import com.galvano.platform.survey.databinding.JoypleSurveyActivityMainBinding
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil

class SurveyActivity : AppCompatActivity() {
  /**
   * Stays null until the fetch succeeds, and the list flow replaces it with the portrait dialog's
   * result. Helpers read it through ?.also, so they do nothing while it is null, and initActivity
   * finishes instead.
   */
  private var _surveyData: Survey? = null
  /**
   * The top safe inset in pixels, written by the insets listener. It stays 0 if no cutout is
   * reported before setDisplayCutOut reads it.
   */
  private var _topDisplayCut: Int = 0
  /**
   * Keeps repeated back or exit presses from stacking exit dialogs. Only the continue button
   * resets it.
   */
  private var _isAlertDialogShowing: Boolean = false
  private var _isSurveyLandscape: Boolean = false
  private var _isSingle: Boolean = false
  /**
   * Set once a layout has been chosen. While it is false, the next onConfigurationChanged shows
   * the bottom sheet. For example, a single-question portrait survey opened in landscape requests
   * portrait and leaves this false, so the rotation shows the sheet.
   */
  private var _isConfigurationChange: Boolean = false
  /**
   * Holds the orientation from before the survey changed it, and onDestroy restores it.
   */
  private var _orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

  val localize = LanguageDataAdapter.GetInstance()
  private lateinit var _binding: JoypleSurveyActivityMainBinding

  /*****************************************
   * Lifecycle
   ******************************************/
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a main context the survey is not fetched, and the error dialog's button closes the
    // activity.
    if (JoypleGameInfoManager.GetInstance().mainContext == null) {
      finishSurveyOnError()
      return
    }

    // A fresh LayoutParams replaces the window attributes as a whole and adds a 50% dim behind the
    // window.
    val adjustParam = WindowManager.LayoutParams()

    adjustParam.flags = adjustParam.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    adjustParam.dimAmount = 0.5F
    window?.attributes = adjustParam

    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    // Only data URIs with host "survey" are handled. Any other intent leaves the activity with no
    // content and no dialog.
    val uri = intent?.data
    if (uri != null && uri.host.equals("survey")) {
      // get 'survey_id' data from uri parameters.
      val surveyId = uri.getQueryParameter("survey_id")
      if (!surveyId.isNullOrEmpty()) {
        // Marks platform UI as running, and onDestroy clears it.
        JoypleLoadingManager.GetInstance().setRunJoypleUI(true)
        SurveyService.GetInstance().getSurveyData(this, surveyId) { result: JoypleResult<Survey> ->
          if (!result.isSuccess) {
            // Per the inline comments, -8 means the user already joined and -5 means the survey
            // ended. Any other failure shows the generic server error dialog.
            when (result.errorCode) {
              -8 -> { // if already joined survey user
                showSurveyFinishDialog()
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_ALREADY_JOINED)
              }
              -5 -> { // if survey has end
                SurveyAlertDialog.createAndShow(this) {
                  setDialogTitle(localize.getString("survey_has_end", "이미 종료된 설문입니다."))
                  setDialogBtn(localize.getString("survey_ok", "확인")) { _, _ -> finish() }
                  show()
                }
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_EXPIRED)
              }
              else -> finishSurveyOnError()
            }
            return@getSurveyData
          }

          JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_START)
          _surveyData = result.content

          // Orientation changes and dialogs are posted to the UI thread, because the service
          // callback is not assumed to run there.
          JoypleUtil.runUIThread {
            // Registers the insets listener early, so the inset is stored before initActivity
            // applies it.
            getDisplayCutOut()
            _isSingle = _surveyData?.questionDisplayType == Survey.DisplayType.SINGLE
            _isSurveyLandscape =
              _surveyData?.orientationType == Survey.OrientationType.HORIZONTAL
            // Captured before the orientation is changed below.
            _orientation = requestedOrientation
            // A tablet in landscape with a portrait survey keeps its orientation and uses tablet
            // mode, which narrows the list in initActivity. No rotation is requested, so the flag
            // is set at once.
            if (SurveyUtil.isTablet(this) && isDeviceLandscape() && !_isSurveyLandscape) {
              _surveyData?.isTabletMode = true
              _isConfigurationChange = true
              if (_isSingle)
                showBottomSheetDialog()
              else
                showActivityFlow()
            } else {
              if (_isSingle) {
                // A single-question survey is locked to its own orientation. If the device already
                // matches, the sheet shows now. Otherwise the flag stays false, and the rotation's
                // onConfigurationChanged shows it.
                requestedOrientation = if (_isSurveyLandscape)
                  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else
                  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                if ((_isSurveyLandscape && isDeviceLandscape()) || (!_isSurveyLandscape && !isDeviceLandscape())) {
                  showBottomSheetDialog()
                  _isConfigurationChange = true
                }
              } else {
                // The list flow always forces portrait and shows its dialog immediately. Setting
                // the flag first stops the resulting rotation from also opening a bottom sheet.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                _isConfigurationChange = true
                showActivityFlow()
              }
            }
          }
        }
      } else {
        // surveyId is null or empty
        finishSurveyOnError()
      }
    }
  }

  /*****************************************
   * Common
   ******************************************/
  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    // While any view has focus, each touch first hides the keyboard and system bars, then
    // dispatches normally.
    if (currentFocus != null) {
      SurveyUtil.hideKeyboardAndSystemBar(this, window)
    }
    return super.dispatchTouchEvent(event)
  }

  /**
   * First step of the list flow. A failed dialog result finishes the activity, and a successful
   * one stores the returned survey and builds the activity layout.
   */
  private fun showActivityFlow() {
    _surveyData?.also { data ->
      val dialog = SurveyDialogPortrait(
        this,
        data,
        true,
        data.questionDisplayType == Survey.DisplayType.ALL
      ) { result ->
        if (!result.isSuccess) this.finish()
        else {
          _surveyData = result.content
          initActivity()
        }
      }
      dialog.show()
    }
  }

  /*****************************************
   * BottomSheet
   ******************************************/
  private fun showBottomSheetDialog() {
    // Horizontal surveys use SurveyDialogLandscape and all others the portrait dialog. Dismissing
    // either one finishes the activity, so in this flow the sheet is the whole UI.
    _surveyData?.also { data ->
      val dialog =
        if (_isSurveyLandscape)
          SurveyDialogLandscape(this, data)
        else
          SurveyDialogPortrait(
            this,
            data,
            false,
            data.questionDisplayType == Survey.DisplayType.ALL
          )
      dialog.setOnDismissListener {
        finish()
      }
      dialog.show()
    }
  }

  /*****************************************
   * Activity(init, view)
   ******************************************/
  private fun initActivity() {
    _surveyData?.also { data ->
      _binding = JoypleSurveyActivityMainBinding.inflate(layoutInflater)
      setContentView(_binding.root)
      SurveyUtil.hideSystemBars(window)
      // Tablet mode centres the content at 60% width. For example, a 2000 px screen gives a 1200
      // px width with 400 px margins on each side.
      if (data.isTabletMode) {
        val screenWidth = resources.displayMetrics.widthPixels
        val topMainWidth = (screenWidth * 0.6f).toInt()
        val layoutParams =
          _binding.topMain.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = topMainWidth
        val layoutMargin = ((screenWidth - topMainWidth) / 2f).toInt()
        layoutParams.marginStart = layoutMargin
        layoutParams.marginEnd = layoutMargin
        _binding.topMain.layoutParams = layoutParams
      }
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

      setDisplayCutOut()

      // The back press opens the exit dialog. The callback is tied to this activity's lifecycle
      // and is only registered once the list layout exists.
      onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          showSurveyExitDialog()
        }
      })

      initView(data)
    } ?: finish()
  }

  private fun initView(surveyData: Survey) {
    backClickListener()
    exitClickListener()
    startClickListener()

    _binding.topTitle.text = localize.getString("survey_title", "설문조사")

    // Uses an explicit false check, so a null value keeps the back button visible.
    if (_surveyData?.hasPersonalData == false) {
      _binding.btnBack.visibility = View.GONE
    }

    if (_surveyData?.themeType == Survey.Theme.DARK) {
      _binding.topMain.setBackgroundColor(
        ContextCompat.getColor(
          this,
          com.galvano.platform.survey.R.color.JoypleBottomSheetDark
        )
      )
    }

    val recyclerLayoutManager = LinearLayoutManager(this)
    _binding.rvContents.layoutManager = recyclerLayoutManager
    // Spacing between the question items; the value 70 is passed to MarginItemDecoration as is.
    _binding.rvContents.addItemDecoration(MarginItemDecoration(70))

    val recyclerItemAnimator = _binding.rvContents.itemAnimator
    // Turns off change animations, so updated items are redrawn without the default change
    // animation.
    if (recyclerItemAnimator is SimpleItemAnimator) {
      recyclerItemAnimator.supportsChangeAnimations = false;
    }

    val recyclerAdapter = SurveyRecyclerAdapter(
      surveyData,
      null,
      false,
      false,
      this,
      window,
      surveyData.themeType == Survey.Theme.DARK
    )
    _binding.rvContents.adapter = recyclerAdapter
  }

  /*****************************************
   * Event Arrow
   ******************************************/
  private fun backClickListener() {
    _binding.btnBack.setOnClickListener {
      _surveyData?.also {
        // Saves the survey as JSON under its ID only when SurveyUtil finds any valid question,
        // then always finishes. Unlike the exit dialog, it sends no status notification.
        if (SurveyUtil.isAnyQuestionValid(it)) {
          JoypleSharedPreferenceManager.addSurveyInfo(this, it.toJson(), it.surveyID)
        }
      }
      finish()
    }
  }

  private fun exitClickListener() {
    _binding.btnExit.setOnClickListener {
      showSurveyExitDialog()
    }
  }

  private fun startClickListener() {
    _binding.btnStart.setOnClickListener {
      _surveyData?.also { survey ->
        val (isCompleted, incompleteQuestions) = SurveyUtil.isSurveyCompleted(survey)
        if (!isCompleted) {
          // scroll to the first unanswered required question
          var isFirst = true
          for (position in incompleteQuestions) {
            if (isFirst) {
              _binding.rvContents.smoothScrollToPosition(position)
              isFirst = false
            }
          }
        } else requestUpdateSurvey(survey)
      }
    }
    _binding.btnStart.text = localize.getString("survey_submit", "제출하기")
  }

  private fun showSurveyExitDialog() {
    // Also set before the dialog opens, so a second call returns early until continue clears it.
    if (_isAlertDialogShowing) return
    _isAlertDialogShowing = true

    // set content
    val content =
      if (_surveyData?.reward == null) {
        localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")
      } else {
        localize.getString(
          "survey_exit_title",
          "지금 설문을 종료하시면 보상을 받을 수 없습니다."
        ) + "\n" +
            localize.getString(
              "survey_exit_content",
              "설문을 종료하시겠습니까?"
            )
      }

    SurveyAlertDialog.createAndShow(this) {
      setDialogTitle(
        localize.getString("survey_warning", "WARNING"),
        content
      )
      setDialogBtn(
        localize.getString("survey_exit", "종료"),
        localize.getString("survey_continue", "설문 진행하기"),
        { _, _ ->
          _surveyData?.also {
            if (SurveyUtil.isAnyQuestionValid(it)) {
              SurveyUtil.removeRequiredDescription(it)

              JoypleSharedPreferenceManager.addSurveyInfo(this@SurveyActivity, it.toJson(), it.surveyID)
            }
          }
          JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.SURVEY_CANCEL)
          finish()
        }, { _, _ ->
          SurveyUtil.hideSystemBars(this@createAndShow.window)
          _isAlertDialogShowing = false
        })
      // Uses the dark theme when no survey is loaded.
      setThemeType(_surveyData?.themeType ?: Survey.Theme.DARK)
      setExitSurveyStyle(true)
      show()
    }
  }

  /*****************************************
   * Send Answer
   ******************************************/
  private fun requestUpdateSurvey(survey: Survey) {
    SurveyService.GetInstance()
      .updateSurveyData(this, survey) { result: JoypleResult<Void> ->
        if (!result.isSuccess && result.errorCode != -8) {
          SurveyAlertDialog.createAndShow(this) {
            setDialogTitle(
              localize.getString("survey_warning", "WARNING"),
              localize.getString(
                "joyple_alert_server_status",
                "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
              )
            )
            setDialogBtn(
              localize.getString("survey_ok", "확인"),
              { _, _ -> })
            show()
          }
          return@updateSurveyData
        }
        showSurveyFinishDialog()
      }
  }

  private fun showSurveyFinishDialog() {
    SurveyAlertDialog.createAndShow(this) {
      setDialogTitle(
        localize.getString("survey_terms_submit_title", "제출이 완료되었습니다."),
        localize.getString("survey_terms_submit_content", "설문조사에 참여해주셔서 감사합니다.")
      )
      setDialogBtn(
        localize.getString("survey_ok", "확인")
      ) { _, _ ->
        finish()
      }
      // Also reached from the -8 load error, where _surveyData is still null and the dialog keeps
      // its default theme.
      _surveyData?.also {
        setThemeType(it.themeType)
      }
      show()
    }
  }

  // Stores the top safe inset of the display cutout
  private fun getDisplayCutOut() {
    // Stores the cutout's safe top inset each time insets are applied, and returns the insets
    // unchanged.
    ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
      insets.displayCutout?.also {
        _topDisplayCut = it.safeInsetTop
      }
      insets
    }
  }

  private fun setDisplayCutOut() {
    // Posted so it runs after layout, once the listener has likely stored the inset. It adds half
    // the inset to the existing top padding; for example, an 80 px inset adds 40 px.
    _binding.clTitleBar.post {
      val titleBar = _binding.clTitleBar
      titleBar.setPadding(
        titleBar.paddingLeft,
        titleBar.paddingTop + (_topDisplayCut * 0.5).toInt(),
        titleBar.paddingRight,
        titleBar.paddingBottom
      )
    }
  }

  /**
   * The error dialog's only button finishes the activity.
   */
  private fun finishSurveyOnError() {
    SurveyAlertDialog.createAndShow(this) {
      setDialogTitle(
        localize.getString("survey_warning", "WARNING"),
        localize.getString(
          "joyple_alert_server_status",
          "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
        )
      )
      setDialogBtn(
        localize.getString("survey_ok", "확인")
      ) { _, _ ->
        finish()
      }
      show()
    }
  }

  private fun isDeviceLandscape(): Boolean {
    // Reads the current configuration, not the orientation that was requested.
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // show the bottom sheet once, after the first configuration change
    if (!_isConfigurationChange) {
      _isConfigurationChange = true
      showBottomSheetDialog()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Restores the orientation saved when the survey loaded. It stays unspecified if the survey
    // never loaded.
    requestedOrientation = _orientation
    // Clears the running flag set before the survey fetch.
    JoypleLoadingManager.GetInstance().setRunJoypleUI(false)
  }
}
