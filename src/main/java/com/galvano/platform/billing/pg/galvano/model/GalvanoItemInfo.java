/*
 * Wraps the bill server's item info object and answers each AItemInfo getter by reading one key
 * when it is called; nothing is parsed or cached up front. A null object is replaced by an empty
 * one, so every getter then returns its default instead of throwing.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONObject;

/**
 * A product as the bill server's item info describes it, under the keys AItemInfo.getItemInfo
 * uses; missing keys read as "" or 0.
 */
public class GalvanoItemInfo extends AItemInfo {
    private final JSONObject mInfo;

    public GalvanoItemInfo(JSONObject info) {
        mInfo = info == null ? new JSONObject() : info;
    }

    @Override
    public String getProductId() {
        return mInfo.optString("product_id");
    }

    @Override
    public String getItemType() {
        return mInfo.optString("item_type");
    }

    @Override
    public String getTitle() {
        return mInfo.optString("title");
    }

    @Override
    public String getDescription() {
        return mInfo.optString("description");
    }

    @Override
    public double getPrice() {
        // optDouble also accepts a price sent as a numeric string: "1.99" reads as 1.99, while a
        // missing or non-numeric value reads as 0.
        return mInfo.optDouble("price", 0);
    }

    @Override
    public String getCurrency() {
        return mInfo.optString("currency");
    }

    @Override
    public String getCurrencySymbol() {
        return mInfo.optString("currency_symbol");
    }

    @Override
    public double getOriginalPrice() {
        return mInfo.optDouble("original_price", 0);
    }

    @Override
    public double getRewardPoints() {
        return mInfo.optDouble("reward_points", 0);
    }

    @Override
    public double getRewardBonusPoints() {
        return mInfo.optDouble("reward_bonus_points", 0);
    }

    @Override
    public String getIconUrl() {
        return mInfo.optString("icon_url");
    }

    @Override
    public String getDisplayPrice() {
        // The display price is returned as sent; it is not built from price and currency symbol.
        return mInfo.optString("display_price");
    }
}
