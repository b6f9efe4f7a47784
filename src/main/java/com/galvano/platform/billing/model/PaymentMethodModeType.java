package com.galvano.platform.billing.model;

/**
 * Which ways to pay a game offers: the store's, an external page, or a choice of both.
 */
public enum PaymentMethodModeType {
    IN_APP_ONLY,
    EXTERNAL_ONLY,
    IN_APP_AND_EXTERNAL
}
