/*
 * Purchase model for the PG path that keeps the request item it was built from and marks itself as
 * not needing a saved receipt.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.Map;

public class GalvanoPurchase extends APurchase {
    public GalvanoPurchase (ARequestItem requestItem) {
        this.mRequestItem = requestItem;
        mbNeedSaveReceipt = false;
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
    }
}
