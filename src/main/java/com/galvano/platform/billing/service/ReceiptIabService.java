/*
 * Saves receipts for store services whose purchases the backend records. A purchase that needs no
 * save succeeds at once with its payment key. Otherwise its save parameters are built
 * asynchronously and then sent to the backend. The purchase is consumed after a successful save,
 * and also after a failure whose error code BillingUtils.IsConsume accepts.
 */
package com.galvano.platform.billing.service;

import android.app.Activity;

import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

/**
 * A billing service whose store purchases are kept as receipts by the backend: a purchase is
 * consumed once its receipt is saved, or when the backend already has it.
 */
public abstract class ReceiptIabService extends BaseIabService {

    @Override
    protected void requestSaveReceipt(final Activity activity, final APurchase purchase, final IJoypleResultCallback<String> callback) {
        if (!purchase.isNeedSaveReceipt()) {
            callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
            return;
        }

        purchase.getSaveReceiptParams(paramsResult -> {
            if (!paramsResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(paramsResult));
                return;
            }

            JoypleIabAPI.requestSaveReceipt(paramsResult.getContent(), result -> {
                if (!result.isSuccess()) {
                    // Even when the purchase is consumed here, the callback still gets the
                    // failure, so the caller sees an error for a purchase that is already
                    // consumed.
                    if (BillingUtils.IsConsume(result.getErrorCode())) {
                        consume(purchase);
                    }
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                consume(purchase);
                callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
            });
        });
    }
}
