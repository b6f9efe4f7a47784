/*
 * Draws the policy and country step that the view model's currentScreen value selects, inside a
 * Column aligned to the top start. Each branch gets the same view model, so the child screens
 * change the flow through its state. This function only reads that value and draws the matching
 * screen.
 */
package com.galvano.platform.common.policy.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun PolicyAndCountryMainScreen(
    modifier: Modifier = Modifier,
    viewModel: PolicyAndCountryViewModel,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Any value without a branch here draws nothing inside the Column.
        when (viewModel.currentScreen.value) {
            PolicyAndCountryViewModel.PolicyScreen.PolicyAndCountry -> {
                PolicyAndCountryScreen(viewModel = viewModel)
            }
            PolicyAndCountryViewModel.PolicyScreen.Country -> {
                CountryScreen(viewModel = viewModel)
            }
            PolicyAndCountryViewModel.PolicyScreen.ImmediatePolicy -> {
                ImmediatePolicyAndCountryScreen(viewModel = viewModel)
            }
            PolicyAndCountryViewModel.PolicyScreen.CountrySelect -> {
                CountrySelectScreen(viewModel = viewModel)
            }
            PolicyAndCountryViewModel.PolicyScreen.Policy -> {
                // The Policy state reuses the combined policy screen with isUpdatePolicy set to
                // true.
                PolicyAndCountryScreen(viewModel = viewModel, isUpdatePolicy = true)
            }
            else -> Unit
        }
    }
}
