/*
 * Bundles the shared and direction-specific dimension groups into one value-compared data object.
 */
package com.galvano.platform.account.ui.compose.theme.dimensions

data class AppDimensions(
    val common: CommonDimensions,
    val directional: DirectionalDimensions
)
