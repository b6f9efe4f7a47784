package com.galvano.platform.billing;

import com.galvano.platform.billing.ui.select.event.IPaymentUIHandler;

/**
 * Holds the game's own payment choice screen, which replaces the SDK's when set.
 */
public class PaymentManager {
    private static final PaymentManager INSTANCE = new PaymentManager();

    private volatile IPaymentUIHandler mCustomPaymentUIProvider;

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public IPaymentUIHandler getCustomPaymentUIProvider() {
        return mCustomPaymentUIProvider;
    }

    /** null goes back to the SDK's screen. */
    public void setCustomPaymentUIProvider(IPaymentUIHandler provider) {
        mCustomPaymentUIProvider = provider;
    }
}
