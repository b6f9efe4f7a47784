/*
 * Shows one email sign-in sub-screen at a time, chosen from the view model's current screen state
 * and sized from the theme's dimension values. Each time the state flow emits, the Column redraws.
 * Each branch gets the shared size modifier, the model, and the email carried by the state where
 * that state has one.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions

@Composable
fun EmailScreen(
    modifier: Modifier = Modifier,
    model: EmailViewModel = viewModel()
) {
    val dimensions = LocalAppDimensions.current
    val mainWidth = dimensions.common.email.contentWidthSize
    // Height is the directional minimum less the title height: a 400dp minimum with a 56dp title
    // leaves 344dp for content.
    val mainHeight = dimensions.directional.mainMinHeight - dimensions.common.title.heightSize
    val mainSize = Modifier
        .size(mainWidth, mainHeight)
        .padding(dimensions.common.email.contentPadding)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Collecting here means each new state set by changeScreen or screenBack swaps the
        // sub-screen shown; any state not listed in the when draws nothing.
        val currentScreen = model.currentScreen.collectAsState()
        when (val screen = currentScreen.value) {
            is ScreenState.Login1 -> EmailLoginScreen1(mainSize, model)
            is ScreenState.Login2 -> EmailLoginScreen2(mainSize, model, screen.email)
            is ScreenState.JoinPassword1 -> EmailJoinPasswordScreen1(mainSize, model, screen.email)
            is ScreenState.JoinPassword2 -> EmailJoinPasswordScreen2(mainSize, model, screen.email)

            is ScreenState.Join -> EmailJoinScreen(mainSize, model)
            is ScreenState.FindPassword -> EmailFindScreen(mainSize, model, screen.email)
            is ScreenState.FindPasswordComplete -> EmailFindCompleteScreen(mainSize, model, screen.email)
            else -> {}
        }
    }
}
