package com.galvano.platform.billing.model;

/**
 * Where the external payment page opens.
 */
public enum ExternalPaymentLaunchType {
    EXTERNAL_BROWSER,
    IN_APP_WEBVIEW
}
