package com.galvano.platform.survey.listener

/**
 * Told by SurveyRecyclerAdapter whenever an answer at a position changes.
 */
fun interface OnItemChangeListener {
    fun onItemChanged(position: Int)
}
