package com.galvano.platform.billing.model;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase on its way through a store: the game's request, the user it is for, and what the
 * backend and the store add to it (payment key, item info, external payment codes).
 */
public abstract class ARequestItem {

    /** Whether a request item could be made; code 0 means it could. */
    public static class InAppItemResult {
        private final int mCode;
        private final String mMessage;

        public InAppItemResult(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    private final String mUserKey;
    private final PurchaseRequest mPurchaseRequest;
    private String mPaymentKey = "";
    private String mExternalTransactionToken = "";
    private ExternalOneTimeCode mOneTimeCode;

    protected AItemInfo mPGItemInfo;
    protected String mPgDeveloperPayload;

    protected ARequestItem(String userKey, PurchaseRequest purchaseRequest) {
        mUserKey = userKey == null ? "" : userKey;
        mPurchaseRequest = purchaseRequest;
    }

    public abstract Market getMarket();

    public abstract eMoneyType getMoneyType();

    public abstract JSONObject toExtraJSON();

    public abstract InAppItemResult getCreateResult();

    public abstract String getPGDeveloperPayload();

    /** The store's country; "" where the store has none. */
    public String getMarketCountryCode() {
        return "";
    }

    public String toExtraJSONString() {
        JSONObject extra = toExtraJSON();
        return extra == null ? "" : extra.toString();
    }

    public PurchaseRequest getPurchaseRequest() {
        return mPurchaseRequest;
    }

    public String getProductId() {
        return mPurchaseRequest.getProductId();
    }

    public String getProductName() {
        return mPurchaseRequest.getProductName();
    }

    public String getUserKey() {
        return mUserKey;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey == null ? "" : paymentKey;
    }

    public boolean isSubscription() {
        return mPurchaseRequest.isSubscription();
    }

    /** The store's product type: "subs" or "inapp". */
    public String getItemType() {
        return isSubscription() ? "subs" : "inapp";
    }

    /** The price as the store shows it, "" before the item info is known. */
    public String getProductDisplayPrice() {
        return mPGItemInfo == null ? "" : mPGItemInfo.getDisplayPrice();
    }

    public String getExternalBenefitBadge() {
        return mPurchaseRequest.getExternalBenefitBadge();
    }

    public String getExternalBenefitDescription() {
        return mPurchaseRequest.getExternalBenefitDescription();
    }

    public String getExternalTransactionToken() {
        return mExternalTransactionToken;
    }

    public void setExternalTransactionToken(String token) {
        mExternalTransactionToken = token == null ? "" : token;
    }

    public ExternalOneTimeCode getExternalOneTimeCode() {
        return mOneTimeCode;
    }

    public void setOneTimeCode(ExternalOneTimeCode oneTimeCode) {
        mOneTimeCode = oneTimeCode;
    }

    public AItemInfo getPGItemInfo() {
        return mPGItemInfo;
    }

    public void setPGItemInfo(AItemInfo itemInfo) {
        mPGItemInfo = itemInfo;
    }

    /** What was bought, for whom: the body of the receipt the backend keeps. */
    public JSONObject getUserPurchaseData() {
        JSONObject data = new JSONObject();
        try {
            data.put("product_id", getProductId())
                    .put("product_name", getProductName())
                    .put("userkey", mUserKey)
                    .put("payment_key", mPaymentKey)
                    .put("developer_payload", mPurchaseRequest.getDeveloperPayload());
        } catch (JSONException ignore) {
        }
        return data;
    }
}
