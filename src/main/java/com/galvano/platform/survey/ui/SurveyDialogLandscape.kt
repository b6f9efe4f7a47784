/*
 * A landscape bottom-sheet dialog that takes the user through a Survey: an intro page with reward
 * details, then one question at a time shown in a RecyclerView, then a completion page.
 * _currentDataIndex drives the flow: it is -1 on the intro, 0 to size-1 on a question, and equals
 * the question count once the last Next submits through SurveyService. The start, back and next
 * handlers change that index, and updateRecyclerView rebuilds the adapter, title and buttons for
 * it. The exit dialog can save partial answers under the survey ID, and the start button then
 * offers to resume them. A window-insets listener sets the sheet container's side margins from the
 * display cutout and the navigation bar.
 */
package com.galvano.platform.survey.ui

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.galvano.platform.common.JoypleStatusManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.BottomSheetDialog
import com.galvano.platform.survey.databinding.CustomBottomSheetWithHeaderBinding
import com.galvano.platform.survey.databinding.JoypleSurveyDialogMainLandscapeBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyAlertDialog
import com.galvano.platform.survey.util.SurveyUtil

import java.net.URL
import java.util.concurrent.Executors

import kotlin.math.max

/**
 * _data is a var because choosing to resume replaces it with a Survey rebuilt from the saved
 * record; _activity goes to the adapter, to isTablet and to the submit call.
 */
class SurveyDialogLandscape(
    private val _activity: Activity,
    private var _data: Survey,
    ) : BottomSheetDialog(
    _activity,
    R.style.TransparentBottomSheetDialogTheme
) {
    /**
     * Every lookup passes a fallback string as its second argument, used when no localized text is
     * found.
     */
    private val localize : LanguageDataAdapter = LanguageDataAdapter.GetInstance()
    /**
     * Blocks a second exit dialog from opening. Only that dialog's continue button clears it; the
     * exit button dismisses the whole sheet instead.
     */
    private var _isAlertDialogShowing : Boolean = false
    /**
     * Set only by finishSurvey, just before dismiss.
     */
    private var _isComplete = false
    /**
     * With 3 questions, -1 is the intro, 0..2 are the questions, and 3 means submitted. Every step
     * is ±1.
     */
    private var _currentDataIndex = -1
    private lateinit var _binding: JoypleSurveyDialogMainLandscapeBinding
    private lateinit var _recyclerViewAdapter : SurveyRecyclerAdapter
    private lateinit var _sheetBinding : CustomBottomSheetWithHeaderBinding
    /**
     * Screen height in pixels, taken in onCreate before any layout code, so the min-height and
     * height fractions below are based on it.
     */
    private var _deviceHeight = 0
    /**
     * The last nonzero navigation-bar width seen by the insets listener. It stays 0 until one is
     * reported.
     */
    private var _navigationInset = 0
    /**
     * Width of whichever side's safe cutout inset was larger on the latest insets pass.
     */
    private var _cutOutInset = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new LayoutParams replaces the window attributes, so apart from defaults only the dim
        // flag and amount set here apply.
        window?.let { window ->
            val params = WindowManager.LayoutParams()
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.5f
            window.attributes = params
            // Pan mode shifts the window to keep the focused field above the keyboard instead of
            // resizing the sheet.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }
        // Must run before setupLandscapeMode, because showReward, reached from there, reads this
        // value for the intro min height.
        _deviceHeight = context.resources.displayMetrics.heightPixels
        setupLandscapeMode()

        // Returning true consumes Back, so it never cancels the dialog. On the intro or the first
        // question backButtonClick returns at once, so Back does nothing there.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backButtonClick()
                true
            } else {
                false
            }
        }
    }

    /**
     * While any view holds focus, each touch first hides the keyboard and system bars. The event
     * is still dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean { // 화면 터치 이벤트를 감지하는 함수
        currentFocus?.let {
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     *   컷아웃 설정 부분 (홀펀치 모델 대응)
     **/
    private fun setCutOutSetting(){
        // If no navigation inset has been recorded yet, the bars are shown first. The listener
        // records the size it receives and then hides the bars again.
        window?.let { window ->
            val decorView = window.decorView
            decorView?.let { decorView ->
                if(_navigationInset == 0){
                    SurveyUtil.showSystemBars(window)
                }
                // Runs on every insets dispatch. In landscape the bar sits on one side, so the
                // larger of the left and right insets is taken as its width.
                ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, windowInsets ->
                    //하단 네비게이션 바의 inset을 가져옴
                    val navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    val navigationInsetLeft = navigationInsets.left
                    val navigationInsetRight = navigationInsets.right
                    val navigation = max(navigationInsetLeft, navigationInsetRight)
                    //네비게이션 바의 inset을 감지하지 못하는 경우를 대비함.
                    if(navigation != 0){
                        _navigationInset = navigation
                    }

                    SurveyUtil.hideSystemBars(window)
                    windowInsets.displayCutout?.let { displayCutOut ->
                        /**
                         *   SafeInsetLeft 의 값이 0 보다 크다면 방향은 왼쪽
                         *   SafeInsetRight 의 값이 0 보다 크다면 방향은 오른쪽
                         */
                        val cutLeft = displayCutOut.safeInsetLeft
                        val cutRight = displayCutOut.safeInsetRight
                        // The safe cast skips the margin update if the container's params are not
                        // margin params.
                        val layoutParams = _sheetBinding.bottomSheetContainer.layoutParams as? ViewGroup.MarginLayoutParams
                        layoutParams?.let {
                            // Both margins are reset first so a side from an earlier pass does not
                            // linger.
                            layoutParams.leftMargin = 0
                            layoutParams.rightMargin = 0
                            // The cutout side gets the cutout margin and the opposite side gets
                            // the navigation width. Example: cutLeft 80, cutRight 0, nav 120 gives
                            // left 80, right 120. A tie, including 0/0, takes the else branch:
                            // right = cutRight, left = nav.
                            if(cutLeft > cutRight) {
                                // 컷아웃, 하단 네비게이션 margin 설정
                                _cutOutInset = cutLeft
                                layoutParams.leftMargin = cutLeft
                                layoutParams.rightMargin = _navigationInset
                            } else {
                                // 컷아웃, 하단 네비게이션 margin 설정
                                _cutOutInset = cutRight
                                layoutParams.rightMargin = cutRight
                                layoutParams.leftMargin = _navigationInset
                            }
                            _sheetBinding.bottomSheetContainer.layoutParams = layoutParams
                        }
                    }
                    // The insets are returned as received, not consumed, so child views still get
                    // them.
                    windowInsets
                }
            }
        }
    }

    /**
     *   가로 모드 설정
     **/
    private fun setupLandscapeMode(){
        // The header sheet is set as content first so that findViewById can find the container.
        // The survey layout is then inflated and attached inside it.
        _sheetBinding = CustomBottomSheetWithHeaderBinding.inflate(this.layoutInflater)
        setContentView(_sheetBinding.root)
        val bottomSheetContainer = findViewById<FrameLayout>(R.id.bottom_sheet_container)
        bottomSheetContainer?.let {
            _binding = JoypleSurveyDialogMainLandscapeBinding.inflate(this.layoutInflater, bottomSheetContainer, true)
            // Tablet mode centers the content at 60% width. Example: 2000 px wide gives width 1200
            // and 400 px margins on each side. One params instance is assigned to clMain, topMain
            // and the header, so they share those values.
            if(_data.isTabletMode) {
                val deviceWidth: Int = context.resources.displayMetrics.widthPixels
                val tabletModeWidth = (deviceWidth * 0.6f).toInt()
                val layoutParams = _binding.clMain.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.width = tabletModeWidth
                val margin = ((deviceWidth - tabletModeWidth) / 2f).toInt()
                layoutParams.marginStart = margin
                layoutParams.marginEnd = margin
                _binding.topMain.layoutParams = layoutParams
                _sheetBinding.clHeaderMain.layoutParams = layoutParams
            }
            SurveyUtil.hideSystemBars(window) // 시스템 바 숨기기
            // Listeners and intro content are set up before the insets listener is installed.
            initRecyclerView()
            setCutOutSetting()
        }
        // Runs after inflation; questions later switch Next to the submit label and Back restores
        // this one.
        _binding.btnNext.text = localize.getString("survey_next", "다음")
        _binding.btnBack.text = localize.getString("survey_back", "이전")
    }

    /**
     *   시작 - 진행(설문) - 완료 - 종료 버튼
     *   UI 설정
     **/
    private fun initRecyclerView() {
        // At index -1 this computes (−1+1)/n·100 = 0, so the intro shows an empty bar.
        updateProgressBar() // progressBar 업데이트
        _binding.rvContents.layoutManager = LinearLayoutManager(context)
        _binding.btnExit.setOnClickListener { showExitDialog() }
        // 설문시작 버튼 클릭 리스너
        _binding.btnStart.setOnClickListener{ startButtonClick() }
        // 뒤로가기 버튼 클릭 리스너
        _binding.btnBack.setOnClickListener {  backButtonClick() }
        // 다음 버튼 클릭 리스너
        _binding.btnNext.setOnClickListener { nextButtonClick() }
        // 보상 정보를 토글 형식으로 나타냄.
        _binding.tvRewardDescription.setOnClickListener { showRewardToast() }
        // Both the description and the toast toggle the toast, so tapping the toast itself closes
        // it.
        _binding.clRewardDescriptionToast.setOnClickListener{ showRewardToast() }
        // 다크 모드 설정
        if(_data.themeType == Survey.Theme.DARK) { setDarkMode() }
        // 설문 인트로 페이지 설정
        showReward()
    }


    /**
     *   설문 인트로 설정
     **/
    private fun showReward(){
        // Null reward fields leave these texts empty; the no-reward branch below hides the reward
        // views.
        _binding.tvRewardName.text = _data.reward?.name // 보상 타이틀
        _binding.tvRewardDescription.text = _data.reward?.description // 보상 설명
        _binding.tvSurveyDescription.text = _data.description
        _binding.tvRewardDescriptionToastText.text = _data.reward?.usageInstructions
        _sheetBinding.ivClose.setOnClickListener{ showExitDialog() }
        _binding.btnRewardStart.text = localize.getString("survey_start", "시작하기")
        // The intro's own start button also shows the bottom bar holding Back and Next.
        _binding.btnRewardStart.setOnClickListener {
            startButtonClick()
            _binding.clSurveyBottom.visibility = View.VISIBLE
        }
        // A new single-thread executor is created per call and used for the one image download.
        val executor = Executors.newSingleThreadExecutor()
        val mainHandler = Handler(Looper.getMainLooper())

        // 보상이 없을 경우 처리
        if(_data.reward == null) {
            // Moving the guideline to 0 collapses the reward column so the description can take
            // the width.
            val params = _binding.guidelineReward.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = 0f
            _binding.guidelineReward.layoutParams = params

            _binding.tvRewardName.visibility = View.GONE
            _binding.tvRewardDescription.visibility = View.GONE
            _binding.ivRewardItem.visibility = View.GONE
            _binding.ivReward.visibility = View.GONE
        } else {
            // Example with a height of 1080 px: a tablet gets a min height of 432, a phone 950
            // (1080 × 0.88 = 950.4, truncated).
            if(SurveyUtil.isTablet(_activity)){
                _binding.clMain.setMinHeight((_deviceHeight * 0.4).toInt())
            } else {
                _binding.clMain.setMinHeight((_deviceHeight * 0.88).toInt())
            }
            val rewardLayoutParams = _binding.clReward.layoutParams as ConstraintLayout.LayoutParams
            // A height of 0 in ConstraintLayout means match constraints, so the reward block fills
            // its constrained area.
            rewardLayoutParams.height = 0
            _binding.clReward.layoutParams = rewardLayoutParams
            // Opening and decoding the stream happen off the main thread; only the view update is
            // posted back to it. Any exception, including a null or bad URL, is swallowed, and the
            // image is made visible only after a successful load.
            executor.execute {
                try {
                    val imageURL = URL(_data.reward?.imageURL)
                    val bitmap = imageURL.openStream().use { BitmapFactory.decodeStream(it) }
                    mainHandler.post {
                        _binding.ivRewardItem.setImageBitmap(bitmap)
                        _binding.ivRewardItem.visibility = View.VISIBLE
                    }
                }
                catch (ignore: Exception) {
                }
            }
        }
        // The download, if any, still runs; the thread ends after it.
        executor.shutdown()
        // Shown in both branches; setSurveyUI hides it again when questions start.
        _binding.clReward.visibility = View.VISIBLE
    }
    /**
     *   RecyclerViewAdapter 설정
     **/
    private fun setupRecyclerViewAdapter(){
        // Precondition: the index is between 0 and size-1. The callers call this only after moving
        // into that range.
        val currentItem = _data.questions[_currentDataIndex]
        val isDarkMode = _data.themeType == Survey.Theme.DARK
        // On each answer change this looks up the question at the current index and enables Next
        // from isQuestionValid alone.
        val listener = OnItemChangeListener{
            _binding.btnNext.isEnabled = SurveyUtil.isQuestionValid(_data.questions[_currentDataIndex])
        }
        // A new adapter is built for every question shown, so each step replaces the previous
        // adapter.
        _recyclerViewAdapter = SurveyRecyclerAdapter(null, currentItem, true, true, _activity, window, isDarkMode, listener)
        _binding.rvContents.adapter = _recyclerViewAdapter
    }

    /**
     *   RecyclerViewAdapter 데이터 설정
     *   다음 버튼 클릭 시 갱신
     **/
    private fun updateRecyclerView(){
        // Question pages get a fixed height of 55% (tablet) or 95% (phone) of the screen height,
        // unlike the intro's min height.
        val isTablet = SurveyUtil.isTablet(_activity)
        if(isTablet) {
            _binding.clMain.layoutParams.height = (_deviceHeight * 0.55).toInt()
            _binding.clMain.requestLayout()
        } else {
            _binding.clMain.layoutParams.height = (_deviceHeight * 0.95).toInt()
            _binding.clMain.requestLayout()
        }
        // The adapter is built first; the progress, title and buttons below describe the same
        // index.
        setupRecyclerViewAdapter()
        updateProgressBar() // progressBar 업데이트
        val currentItem = _data.questions[_currentDataIndex]
        // Example: index 0 of 5 questions gives "1/5".
        val currentPositionTxt = "${_currentDataIndex + 1}/${_data.questions.size}" // 1/5  1/3 이런 형식
        // The number shown comes from sortOrderNumber, not from the position in the list.
        val titleTxt = "${currentItem.sortOrderNumber}. ${currentItem.question}"
        _binding.tvItemTitle.text = titleTxt // 문제 집어넣기
        // The limit line appears only for checkbox questions that allow more than one choice; {n}
        // becomes maxChoiceCount.
        if(currentItem.questionType == Question.QuestionType.CHECKBOX && currentItem.maxChoiceCount > 1) {
            val subTitleTxt = localize.getString("survey_max_count", "* 최대 {n}개 선택 가능").replace("{n}", "${currentItem.maxChoiceCount}")
            _binding.tvItemSubtitle.text = subTitleTxt
            _binding.tvItemSubtitle.visibility = View.VISIBLE
        } else {
            _binding.tvItemSubtitle.visibility = View.GONE
        }
        if(!currentItem.isRequired) {
            val styledTitle = SpannableStringBuilder()
            styledTitle.append(titleTxt)
            // start is taken before the tag is appended, so the color span covers only the
            // optional/required tag.
            val start: Int = styledTitle.length
            styledTitle.append(localize.getString("survey_optional", "(선택)"))
            styledTitle.setSpan(
                ForegroundColorSpan(Color.parseColor("#9A9A9A")), start,
                styledTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Replaces the plain title set above with the styled one.
            _binding.tvItemTitle.text = styledTitle
        } else {
            val styledTitle = SpannableStringBuilder()
            styledTitle.append(titleTxt)
            val start: Int = styledTitle.length
            styledTitle.append(localize.getString("survey_required", "(필수)"))
            styledTitle.setSpan(
                ForegroundColorSpan(Color.RED), start,
                styledTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            _binding.tvItemTitle.text = styledTitle
        }
        _binding.tvCount.text = currentPositionTxt // 현재 n/s 문항 위치 표시
        // The last question's Next submits, also when it is the first one shown.
        if (_currentDataIndex == _data.questions.size - 1) {
            _binding.btnNext.text = localize.getString("survey_submit", "제출하기")
        }
        // Optional questions always allow Next; required ones need a valid answer.
        _binding.btnNext.isEnabled =
            if (currentItem.isRequired) SurveyUtil.isQuestionValid(currentItem) else true
    }
    /**
     *   시작 버튼 클릭
     **/
    private fun startButtonClick(){
        // 기존에 저장된 설문 데이터 유무 파악
        val prevData = JoypleSharedPreferenceManager.getSurveyInfo(context, _data.surveyID)
        // When a saved record exists, the index is left unchanged and the resume/new dialog takes
        // over.
        if ((prevData != null)) {
            //이전에 존재하던 설문조사 정보를 불러올 수 있도록 한다.
            showAlreadySurveyInfoDialog()
        } else {
            // After submission setSurveyCompleteUI reuses btnStart as the OK button, and the index
            // then equals the question count, so this tap closes the sheet.
            if(_currentDataIndex == _data.questions.size){
                finishSurvey()
            } else {
                SurveyUtil.hideKeyboardAndSystemBar(this, window)
                // 문제 순서
                _currentDataIndex++
                // 설문시작 시 전환될 화면 처리
                _binding.clSurveyTop.visibility = View.VISIBLE
                // The intro views are hidden and the question views shown before the first
                // question is filled in.
                setSurveyUI()
                // 설문 데이터로 화면 전환
                updateRecyclerView()
            }
        }
    }

    /**
     *   뒤로 가기 버튼 클릭 수행
     *   1. 이전 문제로 되돌아가기
     *   2. 이전 문제로 되돌아 갈 때 마다 제출 -> 다음 버튼 텍스트 값 변경
     **/
    private fun backButtonClick() {
        // Does nothing on the intro (-1) and the first question (0). Example: index 2 goes to 1,
        // and that question is rebuilt.
        if (_currentDataIndex <= 0) return
        _currentDataIndex--
        _binding.btnNext.text = localize.getString("survey_next", "다음") //다음 버튼 텍스트 값을 다시 원상복구한다.
        SurveyUtil.hideKeyboardAndSystemBar(this, window)
        updateRecyclerView()
    }

    /**
     *   다음 버튼 클릭 수행
     *   1. 다음 데이터로 나가게 되면 아래와 수행
     *   1-1. 마지막 데이터일 경우 제출 로직 수행
     *   2. 다음 데이터가 존재하지 않을 경우 설문조사 아이템이 순서대로 적히는 뷰를 날리고, 현재 팝업은 종료시킨다.
     **/
    private fun nextButtonClick() {
        // Below the count, the index moves forward. At the count, which is the state after a -8
        // result or a successful submit, it finishes instead.
        if (_currentDataIndex < _data.questions.size) {
            _currentDataIndex++
            _binding.tvItemSubtitle.visibility = View.GONE
            SurveyUtil.hideKeyboardAndSystemBar(this, window)
            // 제출
            if (_currentDataIndex == _data.questions.size) {
                // Next is off while the request runs, so a second tap doesn't close the sheet.
                _binding.btnNext.isEnabled = false
                // The index already equals the count here, so it is restored only on the retry
                // path below.
                SurveyService.GetInstance().updateSurveyData(_activity, _data) { result: JoypleResult<Void> ->
                    if (!result.isSuccess) {
                        // Error code -8 leads to the completion page, the same as success.
                        if (result.errorCode == -8) {
                            // 오류 코드 -8 인 경우 완료 화면으로 전환
                            setSurveyCompleteUI()
                        } else {
                            // Steps back to the last question so that Next can submit again.
                            _currentDataIndex--
                            _binding.btnNext.isEnabled = true
                            SurveyAlertDialog.createAndShow(this.context) {
                                setDialogTitle(localize.getString("survey_warning", "WARNING"), localize.getString("joyple_alert_server_status", "서버 상태가 좋지 않습니다. 잠시 후에 시도해주세요."))
                                setDialogBtn( localize.getString("survey_ok", "확인")) { _, _ -> }
                                show()
                            }
                        }
                    } else {
                        /**
                         *   제출 성공 시 완료 화면 표시
                         **/
                        JoypleUtil.runUIThread {
                            // Success switches to the completion page through the UI-thread
                            // helper.
                            setSurveyCompleteUI()
                        }
                    }
                }
                // Returning here keeps updateRecyclerView from indexing questions[size].
                return
            }
        } else {
            finishSurvey()
            return
        }
        // Reached only for an index from 0 to size-1, after the increment.
        updateRecyclerView()
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
     */
    private fun showRewardToast(){
        _binding.clRewardDescriptionToast.visibility = if (_binding.clRewardDescriptionToast.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }


    /**
     * Closes the sheet without saving answers or posting a cancel status, unlike the exit dialog's
     * exit button.
     */
    private fun finishSurvey(){
        _isComplete = true;
        dismiss()
    }

    /**
     *   Button 상태 변경
     **/

    private fun setButtonState(isClickable: Boolean) {
        // In the shown code this is called only from setSurveyCompleteUI, with true. It sets the
        // colors and clickability together.
        val button = _binding.btnStart
        button.setTextColor((if (isClickable) ContextCompat.getColor(button.context, R.color.JoypleSurveyButtonColorEnabled) else ContextCompat.getColor(button.context, R.color.JoypleSurveyButtonColorDisabled)))
        button.setBackgroundColor((if (isClickable) ContextCompat.getColor(button.context, R.color.JoypleSurveyBackgroundColorEnabled) else ContextCompat.getColor(button.context, R.color.JoypleSurveyBackgroundColorDisabled)))
        button.isClickable = isClickable
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(SurveyDialogLandscape::class.java)
    }



    /**
     *   X 버튼 설문조사 팝업 종료 다이얼로그 생성
     *   임시저장(진행 중 데이터 저장) or 보상 알림(인트로 페이지 혹은 보상 페이지 에서 X 누른 경우)
     **/
    private fun showExitDialog() {
        // Stops repeated taps on the close buttons from stacking dialogs.
        if(_isAlertDialogShowing) return
        _isAlertDialogShowing = true
        // With a reward, the text has two lines: the lost-reward warning first, then the exit
        // question.
        val contentTxt = if (_data.reward == null) { localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")}
        else { "${localize.getString("survey_exit_title", "지금 설문을 종료하시면 보상을 받을 수 없습니다.")}\n${localize.getString("survey_exit_content", "설문을 종료하시겠습니까?")}" }
        SurveyAlertDialog.createAndShow(this.context) {
            setDialogTitle(localize.getString("survey_warning", "WARNING"), contentTxt)
            setDialogBtn(
                localize.getString("survey_exit", "종료"), localize.getString("survey_continue", "설문 진행하기"),
                { _, _ -> // positive button
                    if (SurveyUtil.isAnyQuestionValid(_data)) {
                        JoypleSharedPreferenceManager.addSurveyInfo(this@createAndShow.context, _data.toJson(), _data.surveyID)
                    }
                    // Reports the cancel status before the sheet closes, whether or not anything
                    // was saved.
                    JoypleStatusManager.GetInstance()
                        .notityStatus(JoypleStatusManager.Status.SURVEY_CANCEL)
                    // Dismisses the survey sheet itself, not only the alert.
                    this@SurveyDialogLandscape.dismiss()
                },
                { _, _ -> //negative button
                    SurveyUtil.hideSystemBars(this@createAndShow.window)
                    _isAlertDialogShowing = false
                }
            )
            setThemeType(_data.themeType)
            setExitSurveyStyle(true)
            show()
        }
    }

    /**
     *   진행바 동적으로 다시 그리는 함수
     **/
    private fun updateProgressBar() {
        // Example: with 5 questions and index 1, (2 / 5) × 100 = 40. With no questions the float
        // division gives NaN, and NaN.toInt() is 0.
        val totalQuestions = _data.questions.size
        val progress = ((_currentDataIndex + 1).toFloat() / totalQuestions * 100).toInt()
        _binding.progress.progress = progress
    }

    /**
     *   기존 작성된 설문을 이어서 작성할지 새로 작성할지 선택하는 다이얼로그
     **/
    private fun showAlreadySurveyInfoDialog() {
        // Either choice goes to the first question. Resume only changes which Survey object is
        // shown, and both choices delete the saved record.
        SurveyAlertDialog.createAndShow(
            this.context) {
            setDialogTitle(localize.getString("survey_previous_title", "기존 작성된 설문 안내"), "${localize.getString("survey_previous_content", "기존에 작성하신 설문 답변이 있습니다.")}\n${localize.getString("survey_previous_sub_content", "이어서 계속 작성하시겠습니까?")}"
            )
            setDialogBtn(
                localize.getString("survey_previous_over", "새로 작성하기"),
                localize.getString("survey_previous_continue", "이어서 작성하기"),
                { _, _ ->
                    JoypleSharedPreferenceManager.deleteSurveyInfo(this@createAndShow.context, _data.surveyID)
                    showFirstQuestion()
                },
                { _, _ ->
                    val prevData = JoypleSharedPreferenceManager.getSurveyInfo(this@createAndShow.context, _data.surveyID)
                    // Rebuilds the survey from the stored value and replaces _data, so later steps
                    // and the submit use it.
                    _data = Survey(prevData)
                    JoypleSharedPreferenceManager.deleteSurveyInfo(this@createAndShow.context, _data.surveyID)
                    showFirstQuestion()
                }
            )
            setThemeType(_data.themeType)
            show()
        }
    }
    private fun showFirstQuestion() {
        // Expects index -1, as on the intro, and moves it to 0.
        _currentDataIndex += 1
        setSurveyUI()
        updateRecyclerView()
    }
    private fun setSurveyUI(){
        // Switches from the intro to the question layout; the sheet's clDontShow option is hidden
        // too.
        _binding.clPolicy.visibility = View.GONE // 약관 화면 숨기기
        _binding.btnStart.visibility = View.GONE
        _binding.clReward.visibility = View.GONE
        _binding.rvContents.visibility = View.VISIBLE
        _binding.clMid.visibility = View.VISIBLE
        _binding.clSurveyTop.visibility = View.VISIBLE
        _binding.btnBack.visibility = View.VISIBLE
        _binding.btnNext.visibility = View.VISIBLE
        _binding.tvItemTitle.visibility = View.VISIBLE
        _sheetBinding.clDontShow.visibility = View.GONE
    }

    private fun setSurveyCompleteUI(){
        // btnStart is relabeled as the OK button and shown again; startButtonClick then closes the
        // sheet.
        _binding.btnStart.text = localize.getString("survey_ok", "확인")
        _binding.tvCompleteTitle.text = localize.getString("survey_terms_submit_title", "제출이 완료되었습니다.")
        _binding.tvCompleteContents.text = localize.getString("survey_terms_submit_content", "설문조사에 참여해주셔서 감사합니다.")
        _binding.btnBack.visibility = View.GONE
        _binding.btnNext.visibility = View.GONE
        _binding.rvContents.visibility = View.GONE
        _binding.clMid.visibility = View.GONE
        _binding.clSurveyTop.visibility = View.GONE
        _binding.vLeftArea.visibility = View.GONE
        _binding.tvItemTitle.visibility = View.GONE
        _binding.btnStart.visibility = View.VISIBLE
        _binding.clComplete.visibility = View.VISIBLE
        setButtonState(true)
    }

    /**
     *   다크모드 설정
     **/
    private fun setDarkMode(){
        // Only colors and backgrounds set here change; the question list gets its dark styling
        // through the adapter's isDarkMode flag.
        val whiteColor: Int = ContextCompat.getColor(context, R.color.White)
        _binding.tvRewardName.setTextColor(whiteColor)
        _binding.tvSurveyDescription.setTextColor(whiteColor)
        _binding.tvRewardDescription.setTextColor(whiteColor)
        _binding.tvRewardDescription.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(context,
                R.drawable.survey_reward_info_dark
            ), null) // 보상 설명 우측 i 이미지 설정
        _binding.clMain.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_radius_dark)
        _binding.vLeftArea.background = ContextCompat.getDrawable(context, R.drawable.survey_landscape_left_dim_radius_dark)
        _binding.clSurveyTop.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_header_radius_dark)
        _binding.tvCount.setTextColor(whiteColor)

        _binding.tvPolicyTitle.setTextColor(whiteColor)
        _binding.tvPolicyDescription.setTextColor(whiteColor)

        _binding.tvItemTitle.setTextColor(whiteColor)
        _binding.btnExit.background = ContextCompat.getDrawable(context, R.drawable.btn_exit_survey_white)

        _binding.tvCompleteTitle.setTextColor(whiteColor)
        _binding.tvCompleteContents.setTextColor(whiteColor)
    }
}
