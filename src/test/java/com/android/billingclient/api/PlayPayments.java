package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;

/** The tests' side of the Play stand-in: a player who holds the purchase sheet open and pays, and purchases owned from before. */
public final class PlayPayments {
    private PlayPayments() {
    }

    /** Play as a test starts it: no products, nothing owned, and the purchase sheet held open for the test to answer. */
    public static void reset() {
        FakePlay.PRODUCTS.clear();
        FakePlay.OWNED.clear();
        FakePlay.CONSUMED.clear();
        FakePlay.country = "KR";
        FakePlay.last = null;
        FakePlay.sheetHeldOpen = true;
    }

    /** The player closes the sheet as the stand-in's player does: unpaid. */
    public static void closeSheetUnpaid() {
        FakePlay.sheetHeldOpen = false;
    }

    /** A purchase as Play reports it; state 0 purchased, 4 pending. */
    public static Purchase purchase(String productId, int state, String accountId, String profileId) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + productId + "." + profileId).put("packageName", "com.galvano.platform")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                .put("purchaseToken", "token-" + productId + "-" + profileId).put("quantity", 1).put("acknowledged", false);
        if (accountId != null) json.put("obfuscatedAccountId", accountId);
        if (profileId != null) json.put("obfuscatedProfileId", profileId);
        return new Purchase(json.toString(), "signature");
    }

    /** The user pays (state 0) or starts paying (4) for the launched product; Play then reports it. */
    public static void pay(FakePlay play, String productId, int state) throws Exception {
        play.report(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase(productId, state, play.accountId, play.profileId)));
    }
}
