/*
 * Pairs an activity result code with its optional returned Intent.
 */
package com.galvano.platform.account.ui.compose.utils

import android.content.Intent

data class ActivityData(
    val resultCode: Int,
    val intent: Intent?
)
