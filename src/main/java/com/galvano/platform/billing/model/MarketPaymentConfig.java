/*
 * Parses the server's payment settings for a market once, in the constructor, into four final
 * fields that the getters return unchanged. Each enum setting arrives as a string and is matched
 * by find against its enum's constant names, ignoring case. A missing, empty or unknown name falls
 * back to a fixed default. DEFAULT is built from an empty object, so it holds false and the three
 * fallbacks.
 */
package com.galvano.platform.billing.model;

import org.json.JSONObject;

/**
 * The server's payment settings for a market ("sdk" block): use_market_api,
 * external_exposure_type, external_payment_launch_type and payment_method_mode_type, the last
 * three by enum name.
 */
public class MarketPaymentConfig {
    public static final MarketPaymentConfig DEFAULT = new MarketPaymentConfig(new JSONObject());

    private final boolean mUseMarketApi;
    private final ExternalExposureType mExternalExposureType;
    private final ExternalPaymentLaunchType mExternalPaymentLaunchType;
    private final PaymentMethodModeType mPaymentMethodModeType;

    public MarketPaymentConfig(JSONObject json) {
        mUseMarketApi = json.optBoolean("use_market_api");
        mExternalExposureType = find(ExternalExposureType.class, json.optString("external_exposure_type"), ExternalExposureType.NONE);
        mExternalPaymentLaunchType = find(ExternalPaymentLaunchType.class, json.optString("external_payment_launch_type"), ExternalPaymentLaunchType.EXTERNAL_BROWSER);
        mPaymentMethodModeType = find(PaymentMethodModeType.class, json.optString("payment_method_mode_type"), PaymentMethodModeType.IN_APP_ONLY);
    }

    /**
     * This is a linear search over the constants. For example, "external_offers" matches
     * EXTERNAL_OFFERS, while "" (what optString gives for a missing key) matches no constant and
     * yields the fallback.
     */
    private static <E extends Enum<E>> E find(Class<E> type, String name, E fallback) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return fallback;
    }

    public boolean getUseMarketApi() {
        return mUseMarketApi;
    }

    public ExternalExposureType getExternalExposureType() {
        return mExternalExposureType;
    }

    public ExternalPaymentLaunchType getExternalPaymentLaunchType() {
        return mExternalPaymentLaunchType;
    }

    public PaymentMethodModeType getPaymentMethodModeType() {
        return mPaymentMethodModeType;
    }
}
