package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a store says the user owns: purchases with a payment key, and external purchases, which
 * have none yet.
 */
public class IabInventory {
    private final List<APurchase> mPurchases = new ArrayList<>();
    private final List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public List<APurchase> getPurchases() {
        return mPurchases;
    }

    public void addPurchase(APurchase purchase) {
        mPurchases.add(purchase);
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }

    public void addExternalPurchase(ExternalPurchase purchase) {
        mExternalPurchases.add(purchase);
    }
}
