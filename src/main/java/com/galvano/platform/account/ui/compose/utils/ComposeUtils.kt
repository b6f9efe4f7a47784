package com.galvano.platform.account.ui.compose.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/** The Activity the composition runs in, found through the context's wrappers; null outside one. */
@Composable
fun getActivitySafely(): Activity? {
    var context: Context? = LocalContext.current
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/**
 * A focus requester and a call that moves the focus to it on the main thread's next turn, so it
 * may be called from a network callback; a field no longer shown is left alone.
 */
@Composable
fun rememberDelayedFocusRequester(): Pair<FocusRequester, () -> Unit> {
    val scope = rememberCoroutineScope()
    return remember {
        val requester = FocusRequester()
        requester to { scope.launch { runCatching { requester.requestFocus() } }; Unit }
    }
}
