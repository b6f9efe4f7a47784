/*
 * Builds the platform's purchase record from a Google Play purchase JSON, or an empty record tied
 * to a pending request, and supplies the parameters used when the receipt is saved. The parsing
 * constructor recovers the payment and user keys, creating a GoogleRequestItem when none was
 * supplied. It then copies order id, token, package, time and acknowledgment state into inherited
 * fields. Receipt parameters come from stored user purchase data when that data carries a positive
 * price. Otherwise the item's price is looked up through the billing service's inventory query and
 * cached on the request item.
 */
package com.galvano.platform.billing.pg.google.model;

import android.text.TextUtils;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.recommend.JoypleRecommendService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase extends APurchase {

    private String mPackageName = "";
    private long mPurchaseTime = 0L;

    public GooglePurchase(ARequestItem requestItem) {
        mRequestItem = requestItem;

        // A purchase built only from a request item starts without a receipt to save;
        // setNeedSaveReceipt turns this on later.
        mbNeedSaveReceipt = false;
    }


    public GooglePurchase(ARequestItem requestItem, String productType, String marketCountryCode, String purchaseJsonString) throws JSONException {
        mRequestItem = requestItem;
        mOriginalJson = purchaseJsonString;

        JSONObject jsonObject = new JSONObject(mOriginalJson);

        // The developer payload carries "paymentKey#userKey".
        String developerPayload = jsonObject.optString("developerPayload");
        String userKey = "";
        String paymentKey = "";
        // GoogleRequestItem builds paymentKey#userKey#productId, so "P1#U1#gem" yields P1 and U1;
        // an empty payload splits to one element and leaves both keys empty for the fallbacks
        // below.
        String[] split = developerPayload.split("#");
        if (mRequestItem == null) {
            if (split.length > 1) {
                paymentKey = split[0];
                userKey = split[1];
            }

            if (TextUtils.isEmpty(paymentKey)) {
                paymentKey = jsonObject.optString("obfuscatedProfileId");
                if (!TextUtils.isEmpty(paymentKey)) {
                    mbNeedPaymentKeyInfo = true;
                }
            }

            if (TextUtils.isEmpty(userKey)) {
                userKey = jsonObject.optString("obfuscatedAccountId");
            }

            String productId = jsonObject.optString("productId");
            // Only the Play product type "subs" marks a subscription; any other value, including
            // null, is treated as one-time.
            PurchaseRequest purchaseRequest =
                    PurchaseRequest.builder()
                            .productId(productId)
                            .isSubscription(Objects.equals(productType, "subs"))
                            .build();
            mRequestItem = new GoogleRequestItem(userKey, marketCountryCode, purchaseRequest);
            mRequestItem.setPaymentKey(paymentKey);
        }


        mOrderId = jsonObject.optString("orderId");
        if (ObjectUtils.isEmpty(mOrderId)) {
            // Without an order id, one is composed from the keys, so payment P1 and user U1 give
            // "P1.U1".
            mOrderId = mRequestItem.getPaymentKey() + "." + mRequestItem.getUserKey();
        }

        // The "token" key wins; "purchaseToken" is read only when it is missing, and an empty
        // string results when both are.
        mToken = jsonObject.optString("token", jsonObject.optString("purchaseToken"));

        mPackageName = jsonObject.optString("packageName");
        mPurchaseTime = jsonObject.optLong("purchaseTime");

        // A missing flag counts as already acknowledged.
        mbAcknowledged = jsonObject.optBoolean("acknowledged", true);

        // Records the bought quantity against the payment key; a missing quantity is recorded as
        // 0.
        JoypleRecommendService.GetInstance().addBuyItemWithPaymentKey(mRequestItem.getPaymentKey(),
                jsonObject.optInt("quantity"));
    }


    public void setNeedSaveReceipt(boolean needSaveReceipt) {
        this.mbNeedSaveReceipt = needSaveReceipt;
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> cb) {

        // Use the already saved user purchase data when it has a price.
        if (mUserPurchaseData != null) {
            // optDouble gives NaN for a missing key, and NaN > 0 is false, so absent or
            // non-positive prices take the lookup path below.
            double productPrice = mUserPurchaseData.optDouble("product_price");
            if (productPrice > 0) {
                Map<String, Object> result = getSaveReceiptDefaultParams();
                result.put("product_price", productPrice);

                // add purchase time.
                try {
                    mUserPurchaseData.put("purchase_time", mPurchaseTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result.put("user_purchase_data", mUserPurchaseData);

                cb.onResult(JoypleResult.GetSuccessResult(result));

                return;
            }
        }

        getPGItemInfo(itemInfoResult -> {
            if (!itemInfoResult.isSuccess()) {
                cb.onResult(JoypleResult.GetFailResult(itemInfoResult.getErrorCode(), itemInfoResult.getErrorMessage()));
                return;
            }

            Map<String, Object> result = getSaveReceiptDefaultParams();

            // When the inventory query found nothing, product_price is left out of the result
            // rather than set to zero.
            if (mRequestItem.getPGItemInfo() != null)
                result.put("product_price", mRequestItem.getPGItemInfo().getPrice());

            JSONObject userPurchaseData = mRequestItem.getUserPurchaseData();
            try {
                userPurchaseData.put("purchase_time", mPurchaseTime);
            } catch (JSONException e) {
            }
            result.put("user_purchase_data", userPurchaseData.toString());

            cb.onResult(JoypleResult.GetSuccessResult(result));
        });
    }


    private void getPGItemInfo(IJoypleResultCallback<AItemInfo> cb) {
        // Item info already cached on the request item is returned without any query.
        if (mRequestItem.getPGItemInfo() != null) {
            cb.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
            return;
        }

        List<String> productIds = new ArrayList<>();
        productIds.add(mRequestItem.getProductId());

        JoypleBillingService.GetInstance().queryInventory(mRequestItem.isSubscription(), productIds, inventoryResult -> {
            AItemInfo item = null;

            List<AItemInfo> infoList = inventoryResult.getContent();
            if (infoList != null && !infoList.isEmpty()) {
                // Only the first returned entry is used and cached; an empty or null list still
                // reports success, with null content.
                item = infoList.get(0);
                mRequestItem.setPGItemInfo(item);
            }

            cb.onResult(JoypleResult.GetSuccessResult(item));
        });
    }
}
