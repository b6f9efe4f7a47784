package com.galvano.platform.billing.model;

import org.json.JSONObject;

/**
 * A subscription of the user as the backend keeps it.
 */
public class SubscriptionInfo {
    private final JSONObject mRawData;

    public SubscriptionInfo(JSONObject rawData) {
        mRawData = rawData;
    }

    public JSONObject getRawData() {
        return mRawData;
    }
}
