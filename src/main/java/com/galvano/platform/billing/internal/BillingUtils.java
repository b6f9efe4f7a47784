package com.galvano.platform.billing.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the billing services.
 */
public class BillingUtils {
    /** The backend's answer to a receipt it has already kept. */
    public static final int ERROR_RECEIPT_ALREADY_SAVED = -3510;

    /** "k1,k2" gives [k1, k2]; empty entries are left out. */
    public static List<String> GetPaymentKeys(String paymentKeys) {
        List<String> keys = new ArrayList<>();
        if (paymentKeys == null) {
            return keys;
        }
        for (String key : paymentKeys.split(",")) {
            if (!key.trim().isEmpty()) {
                keys.add(key.trim());
            }
        }
        return keys;
    }

    /** True for a failed receipt save after which the store purchase is to be consumed anyway. */
    public static boolean IsConsume(int errorCode) {
        return errorCode == ERROR_RECEIPT_ALREADY_SAVED;
    }

    /** The currency sign of a formatted price: "₩1,200" gives "₩", "US$0.99" gives "US$". */
    public static String GetCurrencySymbol(String formattedPrice) {
        return formattedPrice == null ? "" : formattedPrice.replaceAll("[\\d.,\\s\\u00a0]", "");
    }
}
