package com.galvano.platform.billing.model;

/**
 * The Play billing program an external payment goes through; NONE for none.
 */
public enum ExternalExposureType {
    NONE,
    EXTERNAL_CONTENT_LINKS,
    EXTERNAL_PAYMENT_LINKS,
    EXTERNAL_OFFERS
}
