/*
 * Checks whether survey questions have been answered and offers small Android helpers for the
 * survey screens. isSurveyCompleted runs isQuestionValid on each question, and that check hands
 * selection questions to validateRadioOrCheckboxOptions and text questions to a non-empty text
 * test. isAnyQuestionValid uses the same per-type tests but ignores whether a question is
 * required. The remaining helpers hide navigation bars through the window's insets controller and
 * dismiss the soft keyboard for an activity or a dialog.
 */
package com.galvano.platform.survey.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Survey

object SurveyUtil {
    /**
     * Returns a pair whose first value is true only when no index was collected, and whose second
     * value is the failing indices in question order. For example, if question 0 passes and
     * question 1 is a required radio with no selection, the result is (false, [1]).
     */
    fun isSurveyCompleted(survey: Survey): Pair<Boolean, List<Int>> {
        val incompleteQuestions = mutableListOf<Int>()
        for (i in survey.questions.indices) {
            val question = survey.questions[i]
            if (!isQuestionValid(question)) {
                incompleteQuestions.add(i)
                continue
            }

            // Only passing questions have spanningText reset; failing questions keep their current
            // value.
            question.spanningText = false
        }

        return Pair(incompleteQuestions.isEmpty(), incompleteQuestions)
    }

    fun isQuestionValid(question: Question): Boolean {
        // A question that is not required and has not selected the SURVEY_USER_INPUT option passes
        // right away, whatever its answer.
        if (!question.isRequired &&
            !question.optionIds.contains(SurveyService.SURVEY_USER_INPUT)) {
            return true
        }

        // Any question type other than the four listed always passes.
        return when (question.questionType) {
            Question.QuestionType.RADIO_BUTTON, Question.QuestionType.CHECKBOX -> {
                validateRadioOrCheckboxOptions(question)
            }
            Question.QuestionType.TEXT_SHORT, Question.QuestionType.TEXT_LONG -> {
                question.optionText.isNotEmpty()
            }
            else -> true
        }
    }

    /**
     * Returns true at the first question whose answer test passes, whether or not it is required.
     * A question of any other type counts as passing, and an empty list returns false.
     */
    fun isAnyQuestionValid(survey: Survey): Boolean {
        if (survey.questions.isEmpty()) {
            return false
        }

        for (question in survey.questions) {
            val isCompleted = when (question.questionType) {
                Question.QuestionType.RADIO_BUTTON, Question.QuestionType.CHECKBOX -> {
                    validateRadioOrCheckboxOptions(question)
                }
                Question.QuestionType.TEXT_SHORT, Question.QuestionType.TEXT_LONG -> {
                    question.optionText.isNotEmpty()
                }
                else -> true
            }

            if (isCompleted) {
                return true
            }
        }
        return false
    }

    /**
     * Removes two fixed parenthesized markers from anywhere in each question's text and trims it.
     * The questions are changed in place.
     */
    fun removeRequiredDescription(survey: Survey) {
        survey.questions.forEach { question ->
            question.question = question.question
                .replace("(\uD544\uC218)", "")
                .replace("(\uC120\uD0DD)", "")
                .trim()
        }
    }

    /**
     * At least one option must be selected. If the user-input option is among the selections, the
     * free text must also be non-empty.
     */
    private fun validateRadioOrCheckboxOptions(question: Question): Boolean {
        if (question.optionIds.isEmpty()) {
            return false
        }

        if (question.optionIds.contains(SurveyService.SURVEY_USER_INPUT)) {
            return question.optionText.isNotEmpty()
        }

        return true
    }

    fun getColor(context: Context, colorResId: Int): Int {
        return context.getColor(colorResId)
    }

    /**
     * Hides the system bars first and then the keyboard. A null window skips only the bar step.
     */
    fun hideKeyboardAndSystemBar(activity: Activity, window: Window?) {
        hideSystemBars(window)
        hideKeyboard(activity)
    }

    fun hideKeyboardAndSystemBar(dialog: Dialog, window: Window?) {
        hideSystemBars(window)
        hideKeyboard(dialog)
    }

    /**
     * Uses the focused view's token when there is one and otherwise the dialog window's decor view
     * token. If neither exists, nothing is hidden.
     */
    fun hideKeyboard(dialog: Dialog) {
        val imm =
            dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = dialog.currentFocus
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        } else {
            val windowToken = dialog.window?.decorView?.windowToken
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window?.decorView?.rootView?.windowToken, 0)
    }

    /**
     * Acts only on navigation bars and leaves status bars alone. A null window does nothing.
     */
    fun showSystemBars(window: Window?) {
        if (window != null) {
            val windowInsetsController =
                WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
        }
    }

    fun hideSystemBars(window: Window?) {
        if (window != null) {
            val windowInsetsController =
                WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * True only for the LARGE and XLARGE screen-size classes. SMALL, NORMAL and undefined sizes
     * return false.
     */
    fun isTablet(context: Context): Boolean {
        val screenLayoutType =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val isLarge = screenLayoutType == Configuration.SCREENLAYOUT_SIZE_LARGE
        val isXLarge = screenLayoutType == Configuration.SCREENLAYOUT_SIZE_XLARGE
        if (isLarge || isXLarge) {
            return true
        }
        return false
    }
}
