/*
 * Request item for Google Play purchases that fixes the market to Google, the money type to USD
 * and the product price to zero. It keeps the market country code and builds the developer payload
 * that GooglePurchase later splits.
 */
package com.galvano.platform.billing.pg.google.model;

import android.text.TextUtils;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class GoogleRequestItem extends ARequestItem {

    private final String mMarketCountryCode;

    public GoogleRequestItem(String userKey, String marketCountryCode, PurchaseRequest purchaseRequest) {
        // The caller's request is rebuilt with productPrice set to 0.
        super(userKey, PurchaseRequest.builder(purchaseRequest)
                .productPrice(0)
                .build());

        mMarketCountryCode = marketCountryCode;
    }

    @Override
    public String getMarketCountryCode() {
        return mMarketCountryCode;
    }

    @Override
    public Market getMarket() {
        return Market.GOOGLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        if (mPGItemInfo != null) {
            // Creation succeeds with code 0 only once item info has been attached; otherwise code
            // 5 is returned with a message.
            return new InAppItemResult(0, "");
        } else {
            return new InAppItemResult(5, "in-app product information is empty.");
        }
    }


    @Override
    public String getPGDeveloperPayload() {
        // An explicitly set payload wins; otherwise payment P1, user U1 and product gem give
        // "P1#U1#gem".
        if (!TextUtils.isEmpty(mPgDeveloperPayload))
            return mPgDeveloperPayload;

        StringBuilder sb = new StringBuilder();
        sb.append(getPaymentKey()).append("#");
        sb.append(getUserKey()).append("#");
        sb.append(getProductId());

        return sb.toString();
    }

    @Override
    public JSONObject toExtraJSON() {
        return null;
    }
}
