/*
 * Shows survey questions in a RecyclerView, one item per question, or a single item holding one
 * question in dialog mode. onBindViewHolder sets the title with a colored required or optional
 * label. It then shows a radio, checkbox or free-text layout depending on the question type, and
 * builds the option buttons in code. Checked option ids and typed text are written straight back
 * into the Question objects (optionIds, optionText), and the item listener is told the position
 * after selections and edits. getContents and getItemCount must agree on how positions map to
 * questions.
 */
package com.galvano.platform.survey.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.DoneMultiLineEditText
import com.galvano.platform.survey.databinding.JoypleSurveyItemBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Option
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyUtil

/**
 * _isDialog fixes the list at one item backed by _question and keeps edit-text focus after Done.
 * _isLandscape drops the title and top margins. _window is handed to SurveyUtil.hideSystemBars on
 * Done or Enter. _isDarkTheme only turns the title white.
 */
class SurveyRecyclerAdapter(
    private var _survey: Survey? = null,
    private var _question: Question? = null,
    private val _isDialog: Boolean,
    private var _isLandscape: Boolean,
    private var _context: Activity,
    private var _window: Window?,
    private var _isDarkTheme : Boolean,
    private var _onItemChangeListener : OnItemChangeListener? = null
) : RecyclerView.Adapter<SurveyRecyclerAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: JoypleSurveyItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    private val localize = LanguageDataAdapter.GetInstance()
    private var _holder : ViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = JoypleSurveyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Every view a bind can show starts hidden or empty in the item layout; the layout for the
     * question type is made visible, and the option buttons are rebuilt from scratch each time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        _holder = holder

        if(_isDarkTheme) {
            holder.binding.tvItemTitle.setTextColor(Color.WHITE)
        }

        // 세로모드에서 받아온 콘텐츠를 View에 연결
        if(!_isLandscape) {
            holder.binding.tvItemTitle.visibility = View.VISIBLE
            val text = "${getContents(position)?.sortOrderNumber}.${getContents(position)?.question}"
            // Comparing against false means a question whose isRequired is null gets the required
            // label.
            if(getContents(position)?.isRequired != false) {
                holder.binding.tvItemTitle.text = setTitleWithLabel (
                    text, localize.getString("survey_required","(필수)"), Color.RED
                )
            } else {
                holder.binding.tvItemTitle.text = setTitleWithLabel(
                    text, localize.getString("survey_optional","(선택)"), Color.parseColor("#9A9A9A")
                )
            }

            val count = getContents(position)?.maxChoiceCount

            if((getContents(position)?.questionType == Question.QuestionType.CHECKBOX) &&
                (count ?: 0) > 1) {
                var message = localize.getString("survey_max_count", "* 최대 {n}개 선택 가능")
                // Only the {n} placeholder is replaced, so a maxChoiceCount of 3 puts 3 in its
                // place and leaves the rest of the localized text as is.
                message = message.replace("{n}", "$count", false)
                holder.binding.tvChoiceCount.text = message
                holder.binding.tvChoiceCount.visibility = View.VISIBLE
            }

        } else { // 가로모드에서는 각 UI 의 상단 여백 사용 안함
            // In landscape the title and choice-count hint are never made visible; only the top
            // margins of the three answer layouts are zeroed.
            holder.binding.clRadio.setMarginTop(0)
            holder.binding.clCheckbox.setMarginTop(0)
            holder.binding.clEditText.setMarginTop(0)
        }

        // Buttons from an earlier bind are removed first, otherwise rebinding the same holder
        // would append a second set of options.
        holder.binding.rb.removeAllViews()
        holder.binding.llCheckboxs.removeAllViews()

        // A null question or any other type leaves all answer layouts as the item layout defines
        // them.
        when(getContents(position)?.questionType) {
            Question.QuestionType.RADIO_BUTTON -> {
                showOptionLayout(holder, position, true)
            }
            Question.QuestionType.TEXT_SHORT, Question.QuestionType.TEXT_LONG -> {
                showEditTextLayout(holder, position)
            }
            Question.QuestionType.CHECKBOX -> {
                showOptionLayout(holder, position, false)
            }
            else -> {
                /* Empty */
            }
        }
    }

    /**
     * The cast throws ClassCastException if the view's parent does not give it MarginLayoutParams.
     */
    private fun View.setMarginTop(space : Int) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = space
        layoutParams = params
    }

    private fun showOptionLayout(holder: ViewHolder, position: Int, isRadio: Boolean) {

        // 라디오 버튼 or 체크박스 버튼 Layout 노출
        val optionLayout : ConstraintLayout = if(isRadio) holder.binding.clRadio else holder.binding.clCheckbox
        val llCombineOption : LinearLayout = if(isRadio) holder.binding.rb else holder.binding.llCheckboxs
        optionLayout.visibility = View.VISIBLE

        // option 이 있을 경우 각 옵션 만큼 라디오 버튼 or 체크박스 버튼 생성
        getContents(position)?.options?.forEachIndexed { index, option ->
            val id = if(isRadio) index else null
            val btn = createOptionButton(option, id, holder, position, isRadio)
            llCombineOption.addView(btn)
            // The parameters are read only after addView, because the parent creates them while
            // adding; before that layoutParams is null and the cast would fail.
            val param : ViewGroup.MarginLayoutParams = btn.layoutParams as ViewGroup.MarginLayoutParams
            param.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            param.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // Each option gets an 8dp gap above it and fills the row width.
            param.topMargin = dpToPx(8)
            btn.layoutParams = param
        }
    }

    // Button(RadioButton or CheckBox) 생성
    private fun createOptionButton(data: Option, id: Int?, holder: ViewHolder, position: Int, isRadio: Boolean): CompoundButton {

        // 라디오 버튼 or 체크박스 생성
        val button = if(isRadio) RadioButton(_context) else CheckBox(_context)
        button.text = data.optionText

        if (isRadio)
            // showOptionLayout always passes a non-null id when isRadio is true, so this assertion
            // holds on that path.
            button.id = id!!

        /** 사용자 입력 미리 선택된 경우에 대한 처리 */
        // options 이 null 이 아닐 경우
        // 사용자가 미리 체크 된 데이터를 저장한 데이터가 null 이 아닐 경우
        if(getContents(position)?.optionIds != null && (getContents(position)?.optionIds?.contains(data.optionID) == true)) {
            // 옵션 선택
            button.isChecked = true

            // For the user-input option, the saved optionText is put back into the edit box and
            // the cursor is placed after it.
            if(data.optionID == SurveyService.SURVEY_USER_INPUT) {
                // 사용자 직접 입력일 경우 입력값 보여주기
                val et = if(isRadio) holder.binding.etRadio else holder.binding.etCheckbox
                val cl = if(isRadio) holder.binding.clBtnEtc else holder.binding.clCheckBtnEtc
                cl.visibility = View.VISIBLE
                et.visibility = View.VISIBLE
                et.setText(getContents(position)?.optionText)

                et.setOnEditorActionListener(getEditorAction(et))

                et.text?.let {
                    et.setSelection(it.length)
                }
            }
        }

        val et = if(isRadio) holder.binding.etRadio else holder.binding.etCheckbox
        // The watcher copies every edit of the shared "other" box into optionText for this
        // position and notifies the listener.
        et.addTextChangedListener(getTextWatcher(position))
        getContents(position)?.userInputPlaceHolder?.let {
            et.hint = it
        }

        // 버튼 Background 설정
        settingsButton(button, isRadio)
        // The first background matches the restored check state. For a checked button,
        // updateButtonBackground also calls onItemChanged, so restored selections notify during
        // bind.
        updateButtonBackground(position, button, button.isChecked, data)

        // 필수 여부 설정
        val textView = if(isRadio) holder.binding.tvRadioRequired else holder.binding.tvCheckRequired
        textView.text = setRequiredLabel()

        // 버튼 클릭 이벤트 처리
        button.setOnCheckedChangeListener { _, isChecked ->

            // 체크박스의 경우에만 최대 선택 가능 개수 설정
            val maxChoiceCount = getContents(position)?.maxChoiceCount ?: 0
            // checkedCount is the number of ids already stored before this click, because this
            // option's id has not been added yet.
            val checkedCount = getContents(position)?.optionIds?.size ?: 0

            // 체크박스 이고 새로 체크하려는 상태이고 최대 선택 가능 개수와 checkedCount 가 같을 경우
            // A count of 0 (none given) sets no limit.
            if(!isRadio && isChecked && maxChoiceCount > 0 && maxChoiceCount == checkedCount) {
                // 이번 클릭은 무효로 하고 원래대로 상태 복원
                button.isChecked = false
                return@setOnCheckedChangeListener
            }

            val editText = if (isRadio) holder.binding.etRadio else holder.binding.etCheckbox
            val clEtc = if (isRadio) holder.binding.clBtnEtc else holder.binding.clCheckBtnEtc
            // 버튼이 체크될 때 또는 체크가 해제될때 처리할 액션들
            performActionsOnChecked(data, isChecked, editText, clEtc, position)

            // 버튼 배경 업데이트
            updateButtonBackground(position, button, button.isChecked, data)
        }
        return button
    }

    /**
     * Sets up the unchecked look: a gray rounded background, black text and the radio or checkbox
     * indicator moved 10dp in from the left edge.
     */
    private fun settingsButton(button: CompoundButton, isRadioButton : Boolean) {
        // 버튼 Background 설정
        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyGray))
            cornerRadius = dpToPx(5).toFloat()
        }
        button.background = backgroundDrawable
        button.setTextColor(Color.BLACK)

        var buttonDrawable = ContextCompat.getDrawable(_context, R.drawable.joyple_survey_radio)

        if(isRadioButton)
            button.setButtonDrawable(buttonDrawable)
        else
            button.setButtonDrawable(ContextCompat.getDrawable(_context,R.drawable.joyple_survey_checkboxs))

        // The drawable is read back from the button so the inset wraps the indicator the button
        // actually uses, whichever branch set it.
        buttonDrawable = CompoundButtonCompat.getButtonDrawable(button)

        // 버튼 Drawable 과 Text 간 간격을 위한 설정
        val insetDrawable = InsetDrawable(buttonDrawable, dpToPx(10), 0, 0, 0)
        button.setButtonDrawable(insetDrawable)
        button.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10))
    }

    // 버튼이 체크될 때 또는 체크가 해제될때 처리할 액션들
    private fun performActionsOnChecked(
        data: Option,
        isChecked: Boolean,
        editText: DoneMultiLineEditText,
        clEtc: ConstraintLayout,
        position: Int
    ) {
        // Checking adds the option id and, for the user-input option, opens the input and
        // keyboard. Unchecking removes the id and, for user input, hides the box and empties
        // optionText. Either way the listener is notified.
        if (isChecked) {
            // [체크될때]
            // 체크된 옵션 id 값 저장하기
            getContents(position)?.optionIds?.add(data.optionID)

            if (data.optionID == SurveyService.SURVEY_USER_INPUT) {
                // 사용자 직접입력일 경우 바로 타이핑 가능하도록 설정
                clEtc.visibility = View.VISIBLE

                // Text still in the box from an earlier check becomes the answer again, so
                // unchecking and re-checking does not lose it.
                getContents(position)?.optionText = "${editText.text}"

                editText.setOnEditorActionListener(getEditorAction(editText))
                // Focus and the soft keyboard are requested in a post, after clEtc has been laid
                // out as visible; a view that is still hidden cannot take focus.
                clEtc.post {
                    editText.requestFocus()
                    val imm =
                        _context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }

            editText.addTextChangedListener(getTextWatcher(position))
        } else {
            // [체크 해제될 때]
            if(data.optionID == SurveyService.SURVEY_USER_INPUT) {
                clEtc.visibility = View.GONE
                // Only the stored answer is cleared; the edit box keeps its text, which the check
                // path copies back.
                getContents(position)?.optionText = ""
            }
            // 해제된 옵션 체크 id 값 삭제
            getContents(position)?.optionIds?.remove(data.optionID)
        }

        // 선택이 바뀔때마다 콜백
        _onItemChangeListener?.onItemChanged(position)
    }

    /**
     * The watcher captures the adapter position at creation and writes the full current text into
     * that question's optionText after every change.
     */
    private fun getTextWatcher(position: Int): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {
                // 사용자 입력 내용을 계속 업데이트
                getContents(position)?.optionText = s.toString()

                // 선택이 바뀔때마다 콜백
                _onItemChangeListener?.onItemChanged(position)
            }
        }
    }

    // 에딧 텍스트의 액션 리스너 정의
    private fun getEditorAction(et: DoneMultiLineEditText) : TextView.OnEditorActionListener {
        // Returning false lets the default editor handling continue after the system bars are
        // hidden.
        return TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                // 완료 또는 엔터 입력 시 시스템 바를 숨기고, 다이얼로그가 아니면 포커스 해제
                SurveyUtil.hideSystemBars(_window)
                // In dialog mode focus stays on the field; in list mode clearing focus ends
                // editing after Done or Enter.
                if(!_isDialog) {
                    et.clearFocus()
                }
            }
            false
        }
    }

    /**
     * Converts using the system display density and rounds to the nearest pixel. For example, 5dp
     * at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14px.
     */
    private fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    private fun showEditTextLayout(holder: ViewHolder, position: Int) {
        // EditText inputType 설정
        if (getContents(position)?.questionType == Question.QuestionType.TEXT_LONG) {
            // TEXT_SHORT keeps whatever inputType the layout declares; only TEXT_LONG is switched
            // to multi-line text.
            holder.binding.et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        getContents(position)?.userInputPlaceHolder?.let {
            holder.binding.et.hint = it
        }

        holder.binding.clEditText.visibility = View.VISIBLE
        holder.binding.et.setText(getContents(position)?.optionText)

        handleEditText(holder, position)
    }

    /**
     * When an answer already exists it is shown again with the cursor at the end. The Done or
     * Enter handler and the text watcher are then attached so that further typing updates
     * optionText.
     */
    private fun handleEditText(holder: ViewHolder, position: Int) {
        // 만약 사용자가 이미 입력한 데이터 값이 null 이 아닐 경우
        if(getContents(position)?.optionText != null && (getContents(position)?.optionText?.isNotEmpty() == true)) {
            holder.binding.et.setText(getContents(position)?.optionText)
            holder.binding.et.text?.let {
                holder.binding.et.setSelection(it.length)
            }
        }

        // 엔터 버튼으로 할 경우
        holder.binding.et.setOnEditorActionListener(getEditorAction(holder.binding.et))
        holder.binding.et.addTextChangedListener(getTextWatcher(position))
    }

    // Radio or Checkbox Button Background 업데이트 메소드
    private fun updateButtonBackground(position: Int, button: Button, isChecked: Boolean, data: Option) {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
        }
        if(isChecked) {
            drawable.setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyBackgroundColorEnabled))
            drawable.cornerRadius = dpToPx(5).toFloat()
            if (data.optionID == SurveyService.SURVEY_USER_INPUT) {
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so a checked user-input option keeps rounded top corners and square
                // bottom ones.
                drawable.cornerRadii = floatArrayOf(dpToPx(5).toFloat(), dpToPx(5).toFloat(), dpToPx(5).toFloat(), dpToPx(5).toFloat(),
                    0f, 0f, 0f, 0f)
            }

            // 선택이 바뀔때마다 콜백
            _onItemChangeListener?.onItemChanged(position)
        } else {
            drawable.setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyGray))
            drawable.cornerRadius = dpToPx(5).toFloat()
        }
        button.background = drawable

        //라디오 버튼 글씨 색상 지정
        button.setTextColor(if (isChecked) Color.WHITE else Color.BLACK)
    }

    /**
     * Only the appended label is colored. For example, a title of 3.Age has length 5, so the span
     * runs from index 5 to the end of the label.
     */
    fun setTitleWithLabel(title : String, label : String, labelColor : Int) : SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()

        spannableStringBuilder.append(title)
        val labelStart = spannableStringBuilder.length
        spannableStringBuilder.append(label)

        spannableStringBuilder.setSpan(
            ForegroundColorSpan(labelColor),
            labelStart,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableStringBuilder
    }

    /**
     * Colors the localized required marker wherever it occurs inside the "other comments" text. If
     * the marker is not found, indexOf returns -1 and the text is returned uncolored.
     */
    fun setRequiredLabel(requiredColor : Int = Color.RED) : SpannableStringBuilder {
        val text = localize.getString("survey_other_comments","기타 의견 (필수)")
        val requiredLabel = localize.getString("survey_required","(필수)")

        val spannableString = SpannableStringBuilder(text)

        val startIndex = text.indexOf(requiredLabel)
        val endIndex = startIndex + requiredLabel.length

        if (startIndex != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(requiredColor),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * In dialog mode every position maps to the single _question; otherwise position indexes the
     * survey's questions and must be below the size that getItemCount reports.
     */
    private fun getContents(position: Int): Question? {
        return if(_isDialog) {
            _question
        } else {
            _survey?.questions?.get(position)
        }
    }

    /**
     * In dialog mode there is always one item; otherwise there is one item per survey question, or
     * zero when the survey or its question list is null.
     */
    override fun getItemCount(): Int {
        if(_isDialog) {
            return 1
        } else {
            return _survey?.questions?.size ?: 0
        }
    }

    /**
     * Giving every position its own view type means RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int) = position
}
