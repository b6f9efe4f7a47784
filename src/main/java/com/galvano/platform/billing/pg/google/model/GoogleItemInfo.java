/*
 * Adapts a Google Play Billing ProductDetails to the platform's AItemInfo model, so the rest of
 * billing can read id, type, title, price and currency without handling Play types. The
 * price-related getters branch on the subscription flag given at construction. Subscriptions read
 * the first pricing phase of the first subscription offer, and one-time products read the single
 * one-time offer. When the chosen offer is absent, numeric getters fall back to zero and string
 * getters to an empty string.
 */
package com.galvano.platform.billing.pg.google.model;

import com.android.billingclient.api.ProductDetails;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONException;

public class GoogleItemInfo extends AItemInfo {

    private final ProductDetails    mProduct;
    /**
     * Set by the caller rather than derived from the product type, and it alone decides which
     * offer the price getters consult.
     */
    private final boolean           mIsSubscription;

    public GoogleItemInfo(ProductDetails product, boolean isSubscription) throws JSONException{
        this.mProduct = product;
        this.mIsSubscription = isSubscription;
    }

    @Override
    public String getProductId() {
        return mProduct.getProductId();
    }

    @Override
    public String getItemType() {
        return mProduct.getProductType();
    }

    @Override
    public String getTitle() {
        return mProduct.getTitle();
    }

    @Override
    public String getDescription() {
        return mProduct.getDescription();
    }

    @Override
    public double getPrice() {
        // Play reports prices in micros, so 1_990_000 becomes 1.99 after the division below; with
        // no offer the result stays 0.0.
        long amountMicros = 0;
        if (mIsSubscription) {
            if (getSubscriptionInfo() != null)
                amountMicros = getSubscriptionInfo().getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
        } else {
            if (getOneTimeInfo() != null) {
                amountMicros = getOneTimeInfo().getPriceAmountMicros();
            }
        }
        return amountMicros / 1_000_000.0;
    }

    @Override
    public String getCurrency() {
        if (mIsSubscription) {
            if (getSubscriptionInfo() != null)
                return getSubscriptionInfo().getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        } else {
            if (getOneTimeInfo() != null)
                return getOneTimeInfo().getPriceCurrencyCode();
        }
        return "";
    }

    @Override
    public String getCurrencySymbol() {
        String formattedPrice = "";
        if (mIsSubscription) {
            if (getSubscriptionInfo() != null)
                formattedPrice = getSubscriptionInfo().getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        } else {
            if (getOneTimeInfo() != null)
                formattedPrice = getOneTimeInfo().getFormattedPrice();
        }
        // The symbol is taken from the localized formatted price string, which is empty when no
        // offer exists.
        return BillingUtils.GetCurrencySymbol(formattedPrice);
    }

    @Override
    public double getOriginalPrice() {
        // No separate list price is kept, so the original price is always the current price.
        return getPrice();
    }

    @Override
    public double getRewardPoints() {
        return 0;
    }

    @Override
    public double getRewardBonusPoints() {
        return 0;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getDisplayPrice() {
        if (mIsSubscription) {
            if (getSubscriptionInfo() != null)
                return getSubscriptionInfo().getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        } else {
            if (getOneTimeInfo() != null)
                return getOneTimeInfo().getFormattedPrice();
        }
        return "";
    }

    public ProductDetails.SubscriptionOfferDetails getSubscriptionInfo(){
        // Only the first offer is used; a null or empty offer list yields null so callers fall
        // back to their defaults.
        if (mProduct.getSubscriptionOfferDetails() != null && !mProduct.getSubscriptionOfferDetails().isEmpty()) {
            return mProduct.getSubscriptionOfferDetails().get(0);
        }else{
            return null;
        }
    }

    public ProductDetails.OneTimePurchaseOfferDetails getOneTimeInfo(){
        if (mProduct.getOneTimePurchaseOfferDetails() != null){
            return mProduct.getOneTimePurchaseOfferDetails();
        }else{
            return null;
        }
    }

}
