/*
 * Copies a request item's name, display price and external-benefit texts at construction for the
 * payment selection UI to read. It turns the user's choice of market, external payment or cancel
 * into a PaymentUIEvent for the listener. Only the first choice is delivered, and any later ones
 * are ignored.
 */
package com.galvano.platform.billing.ui.select.event;

import com.galvano.platform.billing.model.ARequestItem;

public class PaymentUIController {
    public interface OnDecisionListener {
        void onDecision(PaymentUIEvent type);
    }

    private String mProductName;
    private String mProductDisplayPrice;
    private String mExternalBenefitBadge = "";
    private String mExternalBenefitDescription = "";

    /**
     * Latch set by the first delivered decision so that later button presses do nothing.
     */
    private boolean isDecided = false;

    private final OnDecisionListener decisionListener;

    public PaymentUIController(ARequestItem item, OnDecisionListener listener){
        decisionListener = listener;

        mProductName = item.getProductName();
        mProductDisplayPrice = item.getProductDisplayPrice();
        mExternalBenefitBadge = item.getExternalBenefitBadge();
        mExternalBenefitDescription = item.getExternalBenefitDescription();
    }

    public String getProductName(){
        return mProductName;
    }
    public String getProductDisplayPrice(){
        return mProductDisplayPrice;
    }
    public String getExternalBenefitBadge(){return mExternalBenefitBadge;}
    public String getExtranlBenefitDescription(){
        return mExternalBenefitDescription;
    }

    public void executeMarket() {
        sendDecision(PaymentUIEvent.MARKET);
    }
    public void executeExternal() {
        sendDecision(PaymentUIEvent.EXTERNAL);
    }
    public void cancel(){
        sendDecision(PaymentUIEvent.CANCEL);
    }

    private void sendDecision(PaymentUIEvent type){
        // With a null listener nothing is sent and the latch stays unset.
        if(!isDecided && decisionListener != null) {
            // The latch is set before the listener runs, so a decision triggered from inside
            // onDecision is ignored.
            isDecided = true;
            decisionListener.onDecision(type);
        }
    }
}
