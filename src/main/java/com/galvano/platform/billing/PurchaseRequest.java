/*
 * An immutable purchase request, made only through its nested Builder, which can start empty, from
 * a copy of another request, or from a JSON text. Builder fields start as empty strings, false and
 * 0, so fields the chosen source leaves unset keep those defaults. Only four fields have public
 * setters. The product name and the two external benefit texts can come only from the copy or the
 * JSON, so a request edited through a copy keeps them.
 */
package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game asks to buy. Unity passes it as JSON with the keys product_id, product_name,
 * developer_payload, is_subscription, product_price, external_benefit_badge and
 * external_benefit_description.
 */
public class PurchaseRequest {
    /**
     * All fields are final and are copied from the builder once, so reusing or changing the
     * builder later does not affect a request already built.
     */
    private final String mProductId;
    private final String mProductName;
    private final String mDeveloperPayload;
    private final boolean mIsSubscription;
    private final double mProductPrice;
    private final String mExternalBenefitBadge;
    private final String mExternalBenefitDescription;

    /**
     * Private, so Builder.build is the only way to make a request.
     */
    private PurchaseRequest(Builder builder) {
        mProductId = builder.productId;
        mProductName = builder.productName;
        mDeveloperPayload = builder.developerPayload;
        mIsSubscription = builder.isSubscription;
        mProductPrice = builder.productPrice;
        mExternalBenefitBadge = builder.externalBenefitBadge;
        mExternalBenefitDescription = builder.externalBenefitDescription;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A copy of request, to change some of its values. */
    public static Builder builder(PurchaseRequest request) {
        // Copies every field, including the three without setters. For example,
        // builder(req).productPrice(1.99).build() keeps req's name and benefit texts.
        Builder builder = new Builder();
        builder.productId = request.mProductId;
        builder.productName = request.mProductName;
        builder.developerPayload = request.mDeveloperPayload;
        builder.isSubscription = request.mIsSubscription;
        builder.productPrice = request.mProductPrice;
        builder.externalBenefitBadge = request.mExternalBenefitBadge;
        builder.externalBenefitDescription = request.mExternalBenefitDescription;
        return builder;
    }

    /** The request Unity sends as JSON; text that is no JSON object gives an empty request. */
    public static Builder builder(String json) {
        Builder builder = new Builder();
        JSONObject object;
        // null text and text that does not parse both return the default builder, so the caller
        // always gets a builder back.
        try {
            object = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return builder;
        }
        builder.productId = object.optString("product_id");
        builder.productName = object.optString("product_name");
        builder.developerPayload = object.optString("developer_payload");
        builder.isSubscription = object.optBoolean("is_subscription");
        // A missing or non-numeric price gives 0, e.g. {"product_price":"abc"} sets 0.
        builder.productPrice = object.optDouble("product_price", 0);
        builder.externalBenefitBadge = object.optString("external_benefit_badge");
        builder.externalBenefitDescription = object.optString("external_benefit_description");
        return builder;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean isSubscription() {
        return mIsSubscription;
    }

    public double getProductPrice() {
        return mProductPrice;
    }

    public String getExternalBenefitBadge() {
        return mExternalBenefitBadge;
    }

    public String getExternalBenefitDescription() {
        return mExternalBenefitDescription;
    }

    public static class Builder {
        /**
         * Strings start as "" rather than null, so a field no setter or source touched does not
         * hold null.
         */
        private String productId = "";
        private String productName = "";
        private String developerPayload = "";
        private boolean isSubscription;
        private double productPrice;
        private String externalBenefitBadge = "";
        private String externalBenefitDescription = "";

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder developerPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder isSubscription(boolean isSubscription) {
            this.isSubscription = isSubscription;
            return this;
        }

        public Builder productPrice(double productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new request from the builder's current
         * values.
         */
        public PurchaseRequest build() {
            return new PurchaseRequest(this);
        }
    }
}
