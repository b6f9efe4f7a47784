/*
 * The base type for a product from a store or the payment gateway. Each subclass supplies twelve
 * abstract getters, and getItemInfo gathers their values into one JSON object under fixed
 * snake_case keys.
 */
package com.galvano.platform.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as a store or the payment gateway describes it.
 */
public abstract class AItemInfo {
    public abstract String getProductId();

    public abstract String getItemType();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract double getPrice();

    public abstract String getCurrency();

    public abstract String getCurrencySymbol();

    public abstract double getOriginalPrice();

    public abstract double getRewardPoints();

    public abstract double getRewardBonusPoints();

    public abstract String getIconUrl();

    public abstract String getDisplayPrice();

    /** The product as Unity gets it. */
    public JSONObject getItemInfo() throws JSONException {
        // Calls each getter once. put with a null value leaves that key out, and a NaN or infinite
        // number makes put throw JSONException, which reaches the caller.
        return new JSONObject()
                .put("product_id", getProductId())
                .put("item_type", getItemType())
                .put("title", getTitle())
                .put("description", getDescription())
                .put("price", getPrice())
                .put("currency", getCurrency())
                .put("currency_symbol", getCurrencySymbol())
                .put("original_price", getOriginalPrice())
                .put("reward_points", getRewardPoints())
                .put("reward_bonus_points", getRewardBonusPoints())
                .put("icon_url", getIconUrl())
                .put("display_price", getDisplayPrice());
    }
}
