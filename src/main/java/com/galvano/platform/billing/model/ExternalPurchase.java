package com.galvano.platform.billing.model;

/**
 * A store purchase that no payment key of the backend belongs to; the game claims it with
 * BuyItemWithExternalPurchase.
 */
public class ExternalPurchase {
    private final APurchase mPurchase;

    public ExternalPurchase(APurchase purchase) {
        mPurchase = purchase;
    }

    public String getProductId() {
        return mPurchase.getProductId();
    }

    public String getItemType() {
        return mPurchase.getItemType();
    }

    public String getOriginalJson() {
        return mPurchase.getOriginalJson();
    }
}
