/*
 * Shows a survey inside a bottom-sheet dialog in three stages: an intro page with reward details
 * and a start button, then one question at a time in a RecyclerView, then a completion page.
 * _currentDataIndex drives the stages: -1 is the intro, 0 to questions.size-1 is a question, and
 * questions.size means the answers were submitted. The start, back and next handlers move that
 * index, and updateRecyclerView redraws the question area for it. Saved partial answers are read
 * from and written to shared preferences by survey ID. The caller hears the outcome through
 * _callback: a success result carrying _data, or a -501 failure from dismiss when _isComplete is
 * still false.
 */
package com.galvano.platform.survey.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.BottomSheetDialog
import com.galvano.platform.survey.databinding.CustomBottomSheetWithHeaderBinding
import com.galvano.platform.survey.databinding.JoypleSurveyDialogMainBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil
import java.net.URL
import java.util.concurrent.Executors

/**
 * With _isFullScreenProcess true, passing the intro reports success and closes the dialog rather
 * than showing the questions here. _isBackFlow turns on the intro-time check for saved answers in
 * startButtonClick.
 */
class SurveyDialogPortrait(
    private val _activity: Activity,
    private var _data: Survey,
    private val _isFullScreenProcess: Boolean,
    private val _isBackFlow: Boolean,
    private val _callback: IJoypleResultCallback<Survey>? = null
) : BottomSheetDialog(_activity, R.style.TransparentBottomSheetDialogTheme) {

    companion object {
        private val TAG: String = JoypleUtil.GetClassTagName(SurveyDialogPortrait::class.java)
    }

    /**
     * Position in the survey. With 3 questions it runs -1 (intro), 0, 1, 2, then 3 once the submit
     * request has been sent.
     */
    private var _currentDataIndex: Int = -1
    private lateinit var _binding: JoypleSurveyDialogMainBinding
    private lateinit var _sheetBinding: CustomBottomSheetWithHeaderBinding

    /**
     * Set to true before every success callback, so the dismiss override does not also report a
     * cancel.
     */
    private var _isComplete = false
    /**
     * Screen height in pixels, read in onCreate. It sizes the intro at 20% and the question sheet
     * at 55%; for 2000 px that is 400 and 1100.
     */
    private var _deviceHeight = 0
    /**
     * Stops a second exit confirmation from stacking. Only the continue button clears it; choosing
     * exit closes the whole dialog.
     */
    private var _isAlertDialogShowing = false
    private lateinit var _recyclerViewAdapter: SurveyRecyclerAdapter

    val localize: LanguageDataAdapter = LanguageDataAdapter.GetInstance()
    /**
     * The height is read before setupPortraitMode because that call reaches showReward, which uses
     * _deviceHeight. The window gets a new LayoutParams that dims whatever lies behind it by half.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            val layoutParams = WindowManager.LayoutParams().apply {
                this.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                this.dimAmount = 0.5f
            }
            attributes = layoutParams
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        _deviceHeight = context.resources.displayMetrics.heightPixels
        setupPortraitMode()

        // Back is consumed and routed to backButtonClick, so the system back key never closes the
        // sheet. On the intro and on the first question it does nothing.
        setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    backButtonClick()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Any touch while a view has focus hides the keyboard and system bars first, then the touch is
     * dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) SurveyUtil.hideKeyboardAndSystemBar(
            this@SurveyDialogPortrait,
            window
        )
        return super.dispatchTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPortraitMode() {
        // The header sheet becomes the content view first; the survey layout is then inflated into
        // its bottom_sheet_container.
        _sheetBinding = CustomBottomSheetWithHeaderBinding.inflate(layoutInflater)
        setContentView(_sheetBinding.root)

        // 키보드 상태 체크 및 UI 조정
        checkKeyboardVisibility()
        // The survey layout, tablet sizing and recycler setup happen only when this container is
        // found.
        val bottomSheetContainer = findViewById<FrameLayout>(R.id.bottom_sheet_container)
        if (bottomSheetContainer != null) {
            _binding =
                JoypleSurveyDialogMainBinding.inflate(layoutInflater, bottomSheetContainer, true)
            // On tablets the body and the header share one LayoutParams set to 60% of the screen
            // width, centred; for example, 1200 px gives 720.
            if (_data.isTabletMode) {
                val screenWidth = context.resources.displayMetrics.widthPixels
                val desiredWidth = (screenWidth * 0.6f).toInt()

                val params = _binding.topMain.layoutParams as FrameLayout.LayoutParams
                params.width = desiredWidth
                params.gravity = Gravity.CENTER_HORIZONTAL
                _binding.topMain.layoutParams = params
                _sheetBinding.clHeaderMain.layoutParams = params
            }

            SurveyUtil.hideSystemBars(window)
            initRecyclerView()
        }
        _binding.btnNext.text = localize.getString("survey_next", "다음")
        _binding.btnBack.text = localize.getString("survey_back", "이전")
    }

    /**
     * Registers a layout listener that compares the root view's height with the bottom of the
     * visible frame. A gap over 15% counts as the keyboard and hides the bottom button bar. With a
     * 2000 px root, a bottom of 1200 leaves a gap of 800, which exceeds 300, so the bar hides; a
     * bottom of 1950 leaves 50, so the bar shows.
     */
    private fun checkKeyboardVisibility() {
        val rootView = window?.decorView?.rootView
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView.height
            val keypadHeight = screenHeight - rect.bottom

            if (keypadHeight > screenHeight * 0.15) {
                // 키보드가 올라왔을 때
                _binding.clSurveyBottom.visibility = View.GONE
            } else {
                // 키보드가 내려갔을 때
                _binding.clSurveyBottom.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs at the intro, so the progress bar starts at 0. The adapter is set later, once a
     * question is shown.
     */
    private fun initRecyclerView() {
        updateProgressBar()

        val layoutManager = LinearLayoutManager(context)
        _binding.rvContents.layoutManager = layoutManager

        _binding.btnExit.setOnClickListener { showSurveyAlertDialog() }
        _binding.btnStart.setOnClickListener { startButtonClick() }
        _binding.btnBack.setOnClickListener { backButtonClick() }
        _binding.btnNext.setOnClickListener { nextButtonClick() }
        _binding.tvRewardDescription.setOnClickListener { showRewardToast() }
        _binding.clRewardDescriptionToast.setOnClickListener { showRewardToast() }

        if (_data.themeType == Survey.Theme.DARK) setDarkMode()
        showReward()
    }

    /**
     * Fills the intro page. With no reward, the reward views are hidden, both containers get a 20%
     * minimum height, and the description is re-anchored to the parent's top and bottom so it sits
     * centred. With a reward, the image is downloaded on a one-thread executor and posted to the
     * main looper for display.
     */
    private fun showReward() {
        _binding.tvRewardName.text = _data.reward?.name
        _binding.tvRewardDescription.text = _data.reward?.description
        _binding.tvRewardDescriptionToastText.text = _data.reward?.usageInstructions
        _binding.tvSurveyDescription.text = _data.description
        _binding.btnStart.text = localize.getString("survey_start", "시작하기")

        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        // The header's close icon opens the same exit confirmation as the exit button.
        _sheetBinding.ivClose.setOnClickListener { showSurveyAlertDialog() }

        if (_data.reward == null) {
            _binding.clMain.minHeight = (_deviceHeight * 0.2).toInt()
            _binding.clReward.minHeight = (_deviceHeight * 0.2).toInt()
            _binding.tvRewardName.visibility = View.GONE
            _binding.tvRewardDescription.visibility = View.GONE
            _binding.ivReward.visibility = View.GONE
            _binding.ivRewardItem.visibility = View.GONE
            _binding.tvSurveyDescription.text = _data.description

            val params = _binding.tvSurveyDescription.layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            _binding.tvSurveyDescription.layoutParams = params
        } else {
            executor.execute {
                try {
                    // Any failure in the download or decoding lands in the catch, so the item
                    // image is not updated.
                    val inputStream = URL(_data.reward?.imageURL).openStream()
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    // Marking the bitmap at the default density makes Android scale it as a
                    // baseline-density image when it is drawn.
                    bitmap?.density = DisplayMetrics.DENSITY_DEFAULT

                    handler.post {
                        _binding.ivRewardItem.setImageBitmap(bitmap)
                        _binding.ivRewardItem.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {

                }
            }
        }
        // The download, if any, still runs; the thread ends after it.
        executor.shutdown()
        // The reward container is shown in both branches; only its contents differ.
        _binding.clReward.visibility = View.VISIBLE
    }


    /**
     * A fresh adapter is built for every question and holds only that question.
     */
    private fun setupRecyclerViewAdapter() {
        val data = _data.questions[_currentDataIndex]
        val isDarkMode = _data.themeType == Survey.Theme.DARK

        // The listener reads _currentDataIndex when it fires, not when it is created, so validity
        // is always checked against the question shown at that moment.
        val onValidChangeListener = OnItemChangeListener { _ ->
            _binding.btnNext.isEnabled = SurveyUtil.isQuestionValid(_data.questions[_currentDataIndex])
        }

        _recyclerViewAdapter = SurveyRecyclerAdapter(
            null,
            data,
            true,
            false,
            _activity,
            window,
            isDarkMode,
            onValidChangeListener
        )
        _binding.rvContents.adapter = _recyclerViewAdapter
    }

    /**
     * Rebuilds the question area for the current index. For index 1 of 4 the counter reads "2/4"
     * and the progress bar 50.
     */
    private fun updateRecyclerView() {
        setupRecyclerViewAdapter()
        updateProgressBar()
        val nowQuestion = _currentDataIndex + 1
        val totalQuestion = _data.questions.size
        _binding.tvCount.text = "$nowQuestion/$totalQuestion"
        // On the last question the Next button becomes "Submit", also when it is the first one
        // shown. backButtonClick sets the label back to "Next".
        if (_currentDataIndex == _data.questions.size - 1) {
            _binding.btnNext.text = localize.getString("survey_submit", "제출하기")
        }

        // A required question starts with Next disabled until its answer is valid; an optional one
        // can always be skipped.
        if (_data.questions[_currentDataIndex].isRequired) {
            _binding.btnNext.isEnabled = SurveyUtil.isQuestionValid(_data.questions[_currentDataIndex])
        } else {
            _binding.btnNext.isEnabled = true
        }
    }

    /**
     * Handles the start button in every stage, so the branch order matters. In back flow at the
     * intro, saved answers open the resume dialog, full-screen mode reports success, and otherwise
     * the questions open through handleFullScreenProcess.
     */
    private fun startButtonClick() {
        if (_isBackFlow && _currentDataIndex == -1) {
            val existingSurveyData =
                JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID)
            if (existingSurveyData != null) {
                showAlreadySurveyInfoDialog()
                return
            } else if (_isFullScreenProcess) {
                _isComplete = true
                _callback?.onResult(JoypleResult.GetSuccessResult(_data))
                dismiss()
                return
            } else {
                handleFullScreenProcess()
                return
            }
        }

        // Reached when _isBackFlow is false, or after submission. Then the start button is reused
        // as the confirm button, and the index equals questions.size, so a press closes the dialog
        // as completed.
        if (_currentDataIndex == _data.questions.size) {
            finishSurvey()
            return
        }

        // Outside back flow, saved answers are checked here too, but full-screen mode is never
        // consulted, so the questions always open in this dialog.
        val existingSurveyData =
            JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID)
        if (existingSurveyData != null) {
            showAlreadySurveyInfoDialog()
            return
        }

        // The sheet grows to 55% of the screen height, and requestLayout applies the new height.
        _binding.clMain.layoutParams.height = (_deviceHeight * 0.55).toInt()
        _binding.clMain.requestLayout()

        setSurveyUI()
        SurveyUtil.hideKeyboardAndSystemBar(this, window)
        // Moves from the intro (-1) to the first question (0) before updateRecyclerView reads the
        // index.
        _currentDataIndex++
        _binding.clSurveyTop.visibility = View.VISIBLE
        updateRecyclerView()
    }


    /**
     * At index 0 or below, back does nothing. Stepping back always leaves the last question, so
     * the label returns to next.
     */
    private fun backButtonClick() {
        if (_currentDataIndex <= 0) return
        _currentDataIndex--
        _binding.btnNext.text = localize.getString("survey_next", "다음")
        SurveyUtil.hideKeyboardAndSystemBar(this, window)
        updateRecyclerView()
    }

    /**
     * Next moves forward one question. Stepping past the last question sends the answers through
     * SurveyService; once the index already equals the size, a press finishes the survey.
     */
    private fun nextButtonClick() {
        if (_currentDataIndex < _data.questions.size) {
            _currentDataIndex++
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
            if (_currentDataIndex == _data.questions.size) {
                // Next is off while the request runs, so a second tap doesn't close the dialog.
                _binding.btnNext.isEnabled = false
                val surveyService = SurveyService.GetInstance()
                surveyService.updateSurveyData(
                    _activity,
                    _data
                ) { result ->
                    if (!result.isSuccess) {
                        // Error code -8 is handled like success: the completion page shows and the
                        // index stays at size, so the confirm button finishes the survey.
                        if (result.errorCode == -8) {
                            setSurveyCompleteUI()
                            return@updateSurveyData
                        } else {
                            // Other errors step the index back to the last question and re-enable
                            // Next, so the next press sends the answers again. With 3 questions
                            // the index goes from 3 back to 2.
                            _currentDataIndex -= 1
                            _binding.btnNext.isEnabled = true
                            SurveyAlertDialog.createAndShow(context) {
                                setDialogTitle(
                                    localize.getString("survey_warning", "WARNING"),
                                    localize.getString(
                                        "joyple_alert_server_status",
                                        "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."
                                    )
                                )
                                // The alert's OK button only closes the alert; the user stays on
                                // the last question.
                                setDialogBtn(
                                    localize.getString("survey_ok", "확인")
                                ) { dialog, which ->

                                }
                                show()
                            }
                            return@updateSurveyData
                        }
                    }
                    // On success the completion page is built on the UI thread.
                    JoypleUtil.runUIThread { setSurveyCompleteUI() }
                }
                return
            }

            updateRecyclerView()
        } else finishSurvey()
    }

    /**
     * Tapping the description or the toast itself toggles the usage-instructions toast.
     */
    private fun showRewardToast() {
        _binding.clRewardDescriptionToast.visibility =
            if (_binding.clRewardDescriptionToast.visibility == View.VISIBLE) View.GONE
            else View.VISIBLE
    }

    /**
     * _isComplete is set before dismiss so the overridden dismiss skips the cancel result.
     */
    private fun finishSurvey() {
        _isComplete = true
        _callback?.onResult(JoypleResult.GetSuccessResult(_data))
        dismiss()
    }

    /**
     * Styles the start button's text and background colours and its clickability; the completion
     * page calls it with true.
     */
    private fun setButtonState(enabled: Boolean) {
        val colorResId =
            if (enabled) R.color.JoypleSurveyButtonColorEnabled else R.color.JoypleSurveyButtonColorDisabled
        val backgroundResId =
            if (enabled) R.color.JoypleSurveyBackgroundColorEnabled else R.color.JoypleSurveyBackgroundColorDisabled
        _binding.btnStart.setTextColor(ContextCompat.getColor(_binding.btnStart.context, colorResId))
        _binding.btnStart.setBackgroundColor(
            ContextCompat.getColor(
                _binding.btnStart.context,
                backgroundResId
            )
        )
        _binding.btnStart.isClickable = enabled
    }

    /**
     * With a reward, the confirmation message gains an extra first line about losing the reward.
     */
    private fun showSurveyAlertDialog() {
        if (_isAlertDialogShowing) return
        _isAlertDialogShowing = true
        val isRewardNull = _data.reward == null
        val alertText = if (isRewardNull) {
            localize.getString(
                "survey_exit_content",
                "설문을 종료하시겠습니까?"
            )
        } else {
            localize.getString(
                "survey_exit_title",
                "지금 설문을 종료하시면 보상을 받을 수 없습니다."
            ) + "\n" + localize.getString(
                "survey_exit_content",
                "설문을 종료하시겠습니까?"
            )
        }

        SurveyAlertDialog(context).apply {
            setDialogTitle(
                localize.getString("survey_warning", "WARNING"),
                alertText
            )

            setDialogBtn(
                localize.getString("survey_exit", "종료"),
                localize.getString("survey_continue", "설문 진행하기"),
                { _, _ ->
                    if (SurveyUtil.isAnyQuestionValid(_data))
                        JoypleSharedPreferenceManager.addSurveyInfo(
                            context,
                            _data.toJson(),
                            _data.surveyID
                        )
                    // After the cancel status is sent, dismiss runs, and because _isComplete is
                    // false it also reports the -501 failure.
                    JoypleStatusManager.GetInstance()
                        .notityStatus(JoypleStatusManager.Status.SURVEY_CANCEL)
                    this@SurveyDialogPortrait.dismiss()
                },
                { _, _ ->
                    SurveyUtil.hideSystemBars(window)
                    // Continuing re-hides the system bars and clears the guard so the confirmation
                    // can open again.
                    _isAlertDialogShowing = false
                }
            )

            setThemeType(_data.themeType)
            setExitSurveyStyle(true)
            show()
        }
    }

    /**
     * Percentage of questions reached: index 1 of 4 gives 2/4, which is 50, and index 0 of 3 gives
     * 33 after truncation. At the intro the value is 0. An empty survey gives 0/0, NaN, which
     * converts to 0.
     */
    private fun updateProgressBar() {
        val progressPer =
            (((_currentDataIndex + 1).toFloat() / _data.questions.size) * 100).toInt()
        _binding.progress.progress = progressPer
    }

    /**
     * Start over deletes the saved answers. Continue replaces _data with the saved JSON and then
     * deletes it. Both paths then go on through handleFullScreenProcess, so in full-screen mode
     * the success result carries the restored data.
     */
    private fun showAlreadySurveyInfoDialog() {
        SurveyAlertDialog.createAndShow(context) {
            setDialogTitle(
                localize.getString(
                    "survey_previous_title",
                    "기존 작성된 설문 안내"
                ),
                localize.getString(
                    "survey_previous_content",
                    "기존에 작성하신 설문 답변이 있습니다."
                ) + "\n" + localize.getString(
                    "survey_previous_sub_content",
                    "이어서 계속 작성하시겠습니까?"
                )
            )

            setDialogBtn(
                localize.getString("survey_previous_over", "새로 작성하기"),
                localize.getString("survey_previous_continue", "이어서 작성하기"),
                { dialog, which ->
                    JoypleSharedPreferenceManager.deleteSurveyInfo(this.context, _data.surveyID)
                    handleFullScreenProcess()
                },
                { dialog, which ->
                    val surveyJson =
                        JoypleSharedPreferenceManager.getSurveyInfo(this.context, _data.surveyID)
                    _data = Survey(surveyJson)
                    JoypleSharedPreferenceManager.deleteSurveyInfo(this.context, _data.surveyID)
                    handleFullScreenProcess()
                }
            )
            setThemeType(_data.themeType)
            show()
        }
    }

    /**
     * Full-screen mode reports success and closes. Otherwise the index moves from the intro to the
     * first question and the sheet grows to 55%.
     */
    private fun handleFullScreenProcess() {
        if (_isFullScreenProcess) {
            _isComplete = true
            _callback?.onResult(JoypleResult.GetSuccessResult(_data))
            dismiss()
        } else {
            _currentDataIndex++
            _binding.clMain.layoutParams.height = (_deviceHeight * 0.55).toInt()
            _binding.clMain.requestLayout()
            setSurveyUI()
            updateRecyclerView()
        }
    }

    /**
     * Hides the intro views, including the header's clDontShow, and shows the question list, top
     * bar and back/next buttons.
     */
    private fun setSurveyUI() {
        _binding.clPolicy.visibility = View.GONE
        _binding.btnStart.visibility = View.GONE
        _binding.clReward.visibility = View.GONE

        _binding.rvContents.visibility = View.VISIBLE
        _binding.clSurveyTop.visibility = View.VISIBLE
        _binding.btnBack.visibility = View.VISIBLE
        _binding.btnNext.visibility = View.VISIBLE
        _sheetBinding.clDontShow.visibility = View.GONE
    }

    /**
     * Turns the start button into the confirm button. The index now equals questions.size, so a
     * press on it reaches finishSurvey in startButtonClick.
     */
    private fun setSurveyCompleteUI() {
        _binding.btnStart.text = localize.getString("survey_ok", "확인")
        _binding.tvCompleteTitle.text = localize.getString(
            "survey_terms_submit_title",
            "제출이 완료되었습니다."
        )
        _binding.tvCompleteContents.text = localize.getString(
            "survey_terms_submit_content",
            "설문조사에 참여해주셔서 감사합니다."
        )

        _binding.btnBack.visibility = View.GONE
        _binding.btnNext.visibility = View.GONE
        _binding.rvContents.visibility = View.GONE
        _binding.clSurveyTop.visibility = View.GONE

        _binding.btnStart.visibility = View.VISIBLE
        _binding.clComplete.visibility = View.VISIBLE
        setButtonState(true)
    }

    /**
     * Recolours the text to white and swaps in dark drawables for the sheet, header, reward info
     * icon and exit button.
     */
    private fun setDarkMode() {

        val whiteColor = ContextCompat.getColor(context, R.color.White)

        _binding.tvRewardName.setTextColor(whiteColor)
        _binding.tvSurveyDescription.setTextColor(whiteColor)
        _binding.tvRewardDescription.setTextColor(whiteColor)

        _binding.tvRewardDescription.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, R.drawable.survey_reward_info_dark),
            null
        )

        _binding.clMain.background =
            ContextCompat.getDrawable(context, R.drawable.bottom_sheet_radius_dark)
        _binding.clSurveyTop.background =
            ContextCompat.getDrawable(context, R.drawable.bottom_sheet_header_radius_dark)
        _binding.tvCount.setTextColor(whiteColor)
        _binding.tvPolicyTitle.setTextColor(whiteColor)
        _binding.tvPolicyDescription.setTextColor(whiteColor)
        _binding.btnExit.background =
            ContextCompat.getDrawable(context, R.drawable.btn_exit_survey_white)

        _binding.tvCompleteTitle.setTextColor(whiteColor)
        _binding.tvCompleteContents.setTextColor(whiteColor)
    }

    /**
     * Any close without completion, including the exit confirmation, reports -501 "User canceled."
     * after the dialog is dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        if (_isComplete == false)
            _callback?.onResult(JoypleResult.GetFailResult(-501, "User canceled."))
    }
}
