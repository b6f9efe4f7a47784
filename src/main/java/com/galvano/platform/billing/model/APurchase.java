package com.galvano.platform.billing.model;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A purchase a store reported, with the request item it belongs to; its receipt goes to the
 * backend unless mbNeedSaveReceipt is cleared.
 */
public abstract class APurchase {
    protected ARequestItem mRequestItem;
    protected boolean mbNeedSaveReceipt = true;
    protected String mOriginalJson = "";
    protected String mOrderId = "";
    protected String mToken = "";
    protected boolean mbAcknowledged;
    protected boolean mbNeedPaymentKeyInfo;
    protected JSONObject mUserPurchaseData;

    /** The parameters of the receipt for the backend. */
    public abstract void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback);

    protected Map<String, Object> getSaveReceiptDefaultParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("payment_key", getPaymentKey());
        params.put("userkey", getUserKey());
        params.put("product_id", getProductId());
        params.put("item_type", getItemType());
        params.put("market_code", mRequestItem.getMarket().getMarketCode(true));
        params.put("market_country_code", mRequestItem.getMarketCountryCode());
        params.put("order_id", mOrderId);
        params.put("token", mToken);
        params.put("receipt", mOriginalJson == null ? "" : mOriginalJson);
        return params;
    }

    public void setRequestItem(ARequestItem requestItem) {
        mRequestItem = requestItem;
    }

    public String getPaymentKey() {
        return mRequestItem.getPaymentKey();
    }

    public String getUserKey() {
        return mRequestItem.getUserKey();
    }

    public String getProductId() {
        return mRequestItem.getProductId();
    }

    public String getItemType() {
        return mRequestItem.getItemType();
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isNeedSaveReceipt() {
        return mbNeedSaveReceipt;
    }

    /** True when the payment key came from the store alone and the backend knows the rest. */
    public boolean isNeedPaymentKeyInfo() {
        return mbNeedPaymentKeyInfo;
    }

    public void setUserPurchaseData(JSONObject userPurchaseData) {
        mUserPurchaseData = userPurchaseData;
    }
}
