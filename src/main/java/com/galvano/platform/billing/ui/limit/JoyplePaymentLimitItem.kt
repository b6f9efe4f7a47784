package com.galvano.platform.billing.ui.limit

/**
 * One payment limit; a negative price means no limit.
 */
data class JoyplePaymentLimitItem(val label: String, val price: Double, val selected: Boolean)
