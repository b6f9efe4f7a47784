/*
 * Request item for the PG path that reports Market.PG_JOYPLE and USD as its market and currency.
 * Its other overrides return fixed placeholder values: null extra JSON, a creation result of code
 * 0 with an empty message, and an empty developer payload.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class GalvanoRequestItem extends ARequestItem {
    public GalvanoRequestItem(String userKey, PurchaseRequest request) {
        // The request given to the superclass is rebuilt from the caller's request, with
        // subscription forced off and price forced to 0 whatever the caller set.
        super(userKey, PurchaseRequest.builder(request).isSubscription(false).productPrice(0).build()) /* PG는 인앱상품 구분 없이 호출 */;
    }

    @Override
    public Market getMarket() {
        return Market.PG_JOYPLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public JSONObject toExtraJSON() {
        return null;
    }

    @Override
    public InAppItemResult getCreateResult() {
        return new InAppItemResult(0, "");
    }

    @Override
    public String getPGDeveloperPayload() {
        return "";
    }
}
