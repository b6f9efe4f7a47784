/*
 * Collects the results of a restore in two lists, filled through the add methods, and turns them
 * into one JSON object for the game with getInfoJson. Both lists keep insertion order and
 * duplicates. Each external purchase contributes only its product id and item type, not its
 * original JSON.
 */
package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a restore found: the payment keys whose receipts were saved now, and the external
 * purchases (no payment key) that BuyItemWithExternalPurchase can claim.
 */
public class RestoreItemInfo {
    private final List<String> mPaymentKeys = new ArrayList<>();
    private final List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public void addPaymentKey(String paymentKey) {
        mPaymentKeys.add(paymentKey);
    }

    public void addExternalPurchase(ExternalPurchase purchase) {
        mExternalPurchases.add(purchase);
    }

    /** {"payment_keys":[...],"external_purchases":[{"product_id","item_type"}...]} */
    public JSONObject getInfoJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray externals = new JSONArray();
            for (ExternalPurchase purchase : mExternalPurchases) {
                externals.put(new JSONObject().put("product_id", purchase.getProductId()).put("item_type", purchase.getItemType()));
            }
            // With nothing added, the result still carries both keys, each as an empty array.
            json.put("payment_keys", new JSONArray(mPaymentKeys)).put("external_purchases", externals);
        } catch (JSONException ignore) {
        }
        return json;
    }
}
