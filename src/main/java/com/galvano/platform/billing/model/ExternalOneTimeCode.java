package com.galvano.platform.billing.model;

import android.net.Uri;

import org.json.JSONObject;

/**
 * The backend's one-time code for a payment outside the store, with the page that takes it.
 */
public class ExternalOneTimeCode {
    private final String mCode;
    private final String mPaymentUrl;

    public ExternalOneTimeCode(JSONObject json) {
        mCode = json.optString("one_time_code");
        mPaymentUrl = json.optString("payment_url");
    }

    public boolean isValid() {
        return !mCode.isEmpty() && !mPaymentUrl.isEmpty();
    }

    public Uri getPaymentUri() {
        return Uri.parse(mPaymentUrl);
    }

    public String getPaymentUriString() {
        return mPaymentUrl;
    }
}
