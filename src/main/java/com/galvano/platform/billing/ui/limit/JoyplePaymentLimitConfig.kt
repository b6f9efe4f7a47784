package com.galvano.platform.billing.ui.limit

/**
 * The monthly payment limits a user can pick from, in the server's currency.
 */
data class JoyplePaymentLimitConfig(val currencyCode: String, val items: List<JoyplePaymentLimitItem>)
