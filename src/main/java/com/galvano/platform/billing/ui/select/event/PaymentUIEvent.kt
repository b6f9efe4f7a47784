/*
 * Maps numeric codes or names to payment-screen event choices, and falls back to CANCEL whenever
 * nothing matches.
 */
package com.galvano.platform.billing.ui.select.event

import kotlin.jvm.JvmStatic

enum class PaymentUIEvent(val value: Int) {
    MARKET(1),
    EXTERNAL(2),
    CANCEL(3);

    companion object {

        @JvmStatic
        fun fromInt(value: Int): PaymentUIEvent {
            return PaymentUIEvent.values().firstOrNull { it.value == value } ?: CANCEL
        }

        @JvmStatic
        fun fromString(value: String?): PaymentUIEvent {
            // The name match ignores case, so "market" gives MARKET, while a null or unknown name,
            // like fromInt(7), gives CANCEL.
            return PaymentUIEvent.values().firstOrNull { it.name.equals(value, true) } ?: CANCEL
        }
    }
}
