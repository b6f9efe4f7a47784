package com.galvano.platform.recommend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recommendation data cached for the logged-in user: the quantities bought per payment key.
 */
public class JoypleRecommendService {
    private static final JoypleRecommendService INSTANCE = new JoypleRecommendService();

    private final Map<String, Integer> mBuyItems = new ConcurrentHashMap<>();

    public static JoypleRecommendService GetInstance() {
        return INSTANCE;
    }

    public void addBuyItemWithPaymentKey(String paymentKey, int quantity) {
        mBuyItems.merge(paymentKey, quantity, Integer::sum);
    }

    /** Drops the cached data, as a new login starts. */
    public void clear() {
        mBuyItems.clear();
    }
}
