/*
 * Gives a multi-line text field's keyboard a Done key in place of Enter, by editing the editor
 * attributes after the base class has filled them.
 */
package com.galvano.platform.survey.custom

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field that may hold several lines, whose keyboard still shows a "Done" action.
 */
class DoneMultiLineEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // Swaps only the bits under IME_MASK_ACTION for Done and keeps every other flag.
        outAttrs.imeOptions = (outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION.inv()) or EditorInfo.IME_ACTION_DONE
        // Clears the no-enter-action flag that TextView sets for multi-line text, which would
        // otherwise make the keyboard show Enter instead of Done.
        outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        return connection
    }
}
