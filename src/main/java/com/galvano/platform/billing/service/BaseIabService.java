/*
 * Base class for in-app billing services. Subclasses must supply startup, request-item creation
 * and the protected buyItem, while the other hooks default to immediate empty successes or a
 * not-supported failure. The public final buyItem runs a fixed chain: payment token, then
 * purchase, then receipt save, and it stops at the first failure. restorePurchases fetches the
 * inventory, keeps one product type, and saves each purchase's receipt one at a time before
 * answering with a RestoreItemInfo.
 */
package com.galvano.platform.billing.service;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseIabService {
    public abstract void startIabService(Activity activity, IJoypleResultCallback<Void> callback);

    public void stopIabService() {
    }

    public abstract ARequestItem createRequestItem(String userKey, PurchaseRequest request);

    /**
     * The default answers at once with an empty list, so a service without a catalog lookup still
     * reports success.
     */
    public void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<AItemInfo>()));
    }

    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // A null inventory is a success here, and restorePurchases treats it as nothing to
        // restore.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    public void requestMarketCountryCode(IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(""));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void buyItemWithExternalPayment(Activity activity, String userKey, PurchaseRequest purchaseRequest, IJoypleResultCallback<APurchase> callback) {
        // Services that support external payment must override this, otherwise the caller gets
        // error -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    public void consume(APurchase purchase) {
    }

    protected void preparePaymentToken(final Activity activity, final ARequestItem requestItem, final IJoypleResultCallback<JSONObject> callback) {
        // The default token is an empty JSONObject, so the public buyItem goes straight on to the
        // subclass purchase. A subclass can override this to call requestPaymentToken instead.
        callback.onResult(JoypleResult.GetSuccessResult(new JSONObject()));
    }

    protected void requestSaveReceipt(final Activity activity, final APurchase purchase, final IJoypleResultCallback<String> callback) {
        // Receipt saving succeeds with the purchase's payment key as content, or with an empty
        // string when the purchase is null.
        callback.onResult(JoypleResult.GetSuccessResult(purchase == null ? "" : purchase.getPaymentKey()));
    }

    protected abstract void buyItem(Activity activity, ARequestItem requestItem, JSONObject paymentToken, IJoypleResultCallback<APurchase> callback);

    /**
     * Fetches the token from JoypleIabAPI. On success the content is cast to JSONObject, and on
     * failure the error result is passed on unchanged.
     */
    protected void requestPaymentToken(Activity activity, ARequestItem requestItem, IJoypleResultCallback<JSONObject> callback) {
        JoypleIabAPI.requestPaymentIabToken(requestItem, result -> {
            if (!result.isSuccess()) {
                if (result.getErrorCode() == -435) {
                    // 결제 한도 초과 시 팝업 띄운 후 결제창 종료
                    LanguageDataAdapter localizingAdapter = LanguageDataAdapter.GetInstance();
                    // For -435 the failure reaches the caller only after the user presses the
                    // dialog's positive button, so the purchase flow waits on that dialog.
                    new JoypleDialog.Builder(activity)
                            .setTitle(localizingAdapter.getLocalizeString("alert_duplication_account_head_label_title"))
                            .setMainContent(localizingAdapter.getLocalizeString("pay_limit_flex_exceeded_guide"))
                            .setPositiveButton((dlg, which) -> callback.onResult(JoypleResult.GetFailResult(result)))
                            .create().show();

                } else {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
                // Without this return, the success callback would also run after a failure.
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult((JSONObject) result.getContent()));
        });
    }

    /**
     * Each stage starts only inside the previous stage's callback, and each failure is rewrapped
     * with GetFailResult so later stages are skipped. On success the caller receives the
     * receipt-save result itself, which by default carries the payment key.
     */
    public final void buyItem(final Activity activity, final ARequestItem requestItem, final IJoypleResultCallback<String> callback) {
        preparePaymentToken(activity, requestItem, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // The token content from preparePaymentToken is passed as the subclass's paymentToken
            // argument.
            buyItem(activity, requestItem, result.getContent(), purchaseResult -> {
                if (!purchaseResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(purchaseResult));
                    return;
                }

                requestSaveReceipt(activity, purchaseResult.getContent(), saveReceiptResult -> {
                    if (!saveReceiptResult.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(saveReceiptResult));
                        return;
                    }

                    callback.onResult(saveReceiptResult);
                });
            });
        });
    }

    /**
     * Restores what the store says the user owns of one product type: the receipt of each purchase
     * is saved, and purchases without a payment key are listed for BuyItemWithExternalPurchase.
     * requestPurchase may block, so it runs on a worker thread; the callback comes on the main one.
     */
    public final void restorePurchases(final Activity activity, boolean isSubscription, final IJoypleResultCallback<RestoreItemInfo> callback) {
        // The type string must match getItemType exactly. For example, isSubscription true keeps
        // only purchases whose type is "subs".
        String itemType = isSubscription ? "subs" : "inapp";
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> requestPurchase(result -> JoypleUtil.runUIThread(() -> {
            RestoreItemInfo info = new RestoreItemInfo();
            List<APurchase> purchases = new ArrayList<>();
            IabInventory inventory = result.getContent();
            // Only the inventory content is read here, so a null content such as the default
            // requestPurchase's leads to a success with an empty RestoreItemInfo.
            if (inventory != null) {
                for (APurchase purchase : inventory.getPurchases()) {
                    if (itemType.equals(purchase.getItemType())) purchases.add(purchase);
                }
                for (ExternalPurchase purchase : inventory.getExternalPurchases()) {
                    if (itemType.equals(purchase.getItemType())) info.addExternalPurchase(purchase);
                }
            }
            // Only regular purchases get their receipts saved; external purchases are just
            // recorded in info.
            saveReceipts(activity, purchases.iterator(), info, callback);
        })));
    }

    /**
     * Each call handles one purchase and starts the next call from its callback, so saves run
     * strictly in iterator order. A failed save is skipped, not fatal. For example, with three
     * purchases where the second fails, the result is still a success holding two payment keys.
     */
    private void saveReceipts(Activity activity, Iterator<APurchase> purchases, RestoreItemInfo info, IJoypleResultCallback<RestoreItemInfo> callback) {
        if (!purchases.hasNext()) {
            callback.onResult(JoypleResult.GetSuccessResult(info));
            return;
        }
        requestSaveReceipt(activity, purchases.next(), saved -> {
            if (saved.isSuccess()) {
                info.addPaymentKey(saved.getContent());
            }
            saveReceipts(activity, purchases, info, callback);
        });
    }
}
