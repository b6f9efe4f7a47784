package com.galvano.platform.survey.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StyleRes

/**
 * A dialog whose content sits as a sheet at the bottom of the screen, over the dimmed game.
 * Subclasses replace the window's attributes before they set their content, so the sheet's place
 * and the see-through window are set again here.
 */
open class BottomSheetDialog(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    override fun setContentView(view: View) {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
        super.setContentView(view)
    }
}
