/*
 * Holds the sizes for the account screens as Compose Dp values, nesting per-area dimension groups
 * alongside flat sizes for the country button and the policy layout; as a data class it compares
 * by value and supports copy with changed fields.
 */
package com.galvano.platform.account.ui.compose.theme.dimensions

import androidx.compose.ui.unit.Dp

/**
 * No field has a default, so each instance must supply all nine nested groups and all ten Dp
 * values.
 */
data class CommonDimensions(
    val title: TitleDimensions,
    val menu: MenuDimensions,
    val login: LoginDimensions,
    val account: AccountDimensions,
    val email: EmailDimensions,
    val facebook: FacebookDimensions,
    val component: ComponentDimensions,
    val paymentLimit: PaymentLimitDimensions,
    val exteralPayment: ExteralPaymentDimensions,
    val countryBtnHeight: Dp,

    // policy
    val policyContentHeight: Dp,
    val policySpacing: Dp,
    val policyBtnHeight: Dp,
    val policyPaddingStartEnd: Dp,
    val policyDefaultSpacer: Dp,
    val policyDefaultRadius: Dp,
    val policyMainSize: Dp,
    val onlyPolicyContentHeight: Dp,
    val onlyPolicySpacer: Dp
)
