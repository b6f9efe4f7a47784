package com.galvano.platform.billing.ui.select.event;

/**
 * A game's own payment choice screen: it shows the controller's product and calls one of its
 * executeMarket, executeExternal or cancel.
 */
public interface IPaymentUIHandler {
    void onRequestPaymentSelection(PaymentUIController uiController);
}
