package com.galvano.platform.billing.ui.limit

/**
 * The screens of the payment-limit window: the limits, and the user's country.
 */
enum class PaymentLimitScreenType {
    PaymentLimit,
    Country
}
