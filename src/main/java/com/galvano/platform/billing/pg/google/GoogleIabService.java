/*
 * Runs in-app purchases on Google Play Billing and can route a purchase to an external payment
 * page instead. startIabService first fetches a payment configuration and the market country code
 * over a short-lived BillingClient connection, then builds and connects the long-lived client that
 * every later call depends on. buyItem resolves a payment method mode and dispatches to the Play
 * purchase flow, the external payment flow or a selection screen. Play purchase results arrive
 * later in onPurchasesUpdated, which matches them against the request stored by buyItemByGoogle.
 * requestPurchase collects owned purchases and caches those without a payment key so that
 * buyItemWithExternalPayment can settle them.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.EnableBillingProgramParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.PaymentManager;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalOneTimeCode;
import com.galvano.platform.billing.model.ExternalPaymentLaunchType;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.MarketPaymentConfig;
import com.galvano.platform.billing.model.PaymentMethodModeType;
import com.galvano.platform.billing.pg.google.model.GoogleItemInfo;
import com.galvano.platform.billing.pg.google.model.GooglePurchase;
import com.galvano.platform.billing.pg.google.model.GoogleRequestItem;
import com.galvano.platform.billing.service.ReceiptIabService;
import com.galvano.platform.billing.ui.select.PaymentSelectActivity;
import com.galvano.platform.billing.ui.select.event.IPaymentUIHandler;
import com.galvano.platform.billing.ui.select.event.PaymentUIController;
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleProxyActivity.ActivityListenerOnActivityResult;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSchemeManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener of the BillingClient it builds, so the outcome of every
 * launchBillingFlow call comes back through onPurchasesUpdated and not through the call's own
 * return value.
 */
public class GoogleIabService extends ReceiptIabService implements
        PurchasesUpdatedListener {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService.class);

    /**
     * Starts as DEFAULT and is replaced only when requestMarketPaymentConfig succeeds with
     * non-null content. It decides whether the market billing-program APIs are used, which program
     * is enabled, the payment method mode and how external payment pages are opened.
     */
    @NonNull
    private MarketPaymentConfig mMarketPaymentConfig = MarketPaymentConfig.DEFAULT;

    /**
     * Assigned only after startConnection reports OK, so it stays null until the first successful
     * startIabService. Methods that call it directly need that to have happened first.
     */
    BillingClient mBillingClient = null;
    /**
     * Set from the billing config inside requestMarketPaymentConfig and empty until then. Its
     * current value is copied into each GoogleRequestItem and GooglePurchase built here.
     */
    String mMarketCountryCode = "";

    /**
     * Holds the one Google purchase in flight. buyItemByGoogle sets it only after
     * launchBillingFlow returns OK, and onPurchasesUpdated clears it once it reports a result. A
     * second launch before the first reports replaces it.
     */
    private ARequestItem mRequestItem;
    /**
     * Goes with mRequestItem: it is set and cleared in the same places and is null whenever no
     * Google purchase is awaiting its update.
     */
    private IJoypleResultCallback<APurchase> mPurchaseCallback;

    private final List<String> mPendingPurchases = new ArrayList<>();

    /**
     * Purchased Play items that have no payment key, keyed by product id. queryPurchasesAsync
     * fills it and buyItemWithExternalPayment looks entries up and removes them. A second purchase
     * of the same product id replaces the first entry.
     */
    private final HashMap<String, ExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();
    /**
     * Cache of ProductDetails by product id, filled only by requestItemDetails. buyItemByGoogle
     * reads its product from here, so details must be requested before buying.
     */
    private final HashMap<String, ProductDetails> mAvailableItems = new HashMap<>();

    /**
     * Set by createGoogleBillingClient from the configured exposure type and left at the int
     * default of 0 when no program is chosen. The same value is passed to the availability check,
     * the reporting-details call and launchExternalLink.
     */
    int mBillingProgram;

    /**
     * The item captures the country code held at call time, which is still empty if called before
     * the config fetch has finished.
     */
    @Override
    public ARequestItem createRequestItem(String userKey, PurchaseRequest request) {
        return new GoogleRequestItem(userKey, mMarketCountryCode, request);
    }

    /**
     * Connects Play Billing once per service lifetime and reports success or failure to the
     * callback after the asynchronous setup ends.
     */
    @Override
    public void startIabService(Activity activity, IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "Start Google IAP Module (Log)");

        // A client that is still connected is reused as is, and no new config is fetched.
        if (mBillingClient != null && mBillingClient.isReady()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // The config is fetched first because the builder's enabled billing program depends on it.
        // A failure to build the client goes straight to the callback.
        createGoogleBillingClient(activity, result -> {
            if(result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // This client is kept in a local and not stored until its own connection succeeds.
            BillingClient billingClient = result.getContent();

            // start setup. This is asynchronous and the specified listener will be called once setup completes.
            billingClient.startConnection(new BillingClientStateListener() {
                // Only an OK setup stores the client, so mBillingClient never refers to a client
                // whose first connection failed. Any other code becomes a failure whose message
                // embeds that code.
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    JoypleLogger.d(TAG + "Setup finished. Response code: " + result.getResponseCode());
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callback.onResult(JoypleResult.GetFailResult(result.getResponseCode(), "Google Error ( " + result.getResponseCode() + " )"));
                        return;
                    }
                    // Publishing the client before the success callback lets code run from the
                    // callback use it at once.
                    mBillingClient = billingClient;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

                // Disconnects are only logged. The builder enabled automatic reconnection, and the
                // start callback has already been called by this point.
                @Override
                public void onBillingServiceDisconnected() {
                    JoypleLogger.d(TAG + "Google Billing Disconnected. Auto-reconnection is active.");
                }
            });
        });
    }

    /**
     * Chooses the payment path from the mode that requestPaymentMethodModeType resolves. That call
     * may also attach a one-time code and an external transaction token to the request item, and
     * the external paths rely on these.
     */
    @Override
    protected void buyItem(Activity activity, ARequestItem requestItem, JSONObject oneTimeData, IJoypleResultCallback<APurchase> callback) {

        /**
         * PaymentMethodModeType 에 따라 결제 처리
         *
         * PaymentMethodModeType.IN_APP_ONLY : 일반 Google 결제 로직으로 처리
         * PaymentMethodModeType.EXTERNAL_ONLY : 외부 결제로 처리
         * PaymentMethodModeType.IN_APP_AND_EXTERNAL : 결제 수단 선택(외부 결제 or Google)
         **/
        requestPaymentMethodModeType(requestItem, result -> {
            // Every path in requestPaymentMethodModeType reports success. The fallback covers
            // content that is null, which is sent down the Google flow.
            switch (Objects.requireNonNullElse(result.getContent(), PaymentMethodModeType.IN_APP_ONLY)) {
                case IN_APP_ONLY:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : IN_APP_ONLY");
                    buyItemByGoogle(activity, requestItem, callback);
                    break;
                case EXTERNAL_ONLY:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : EXTERNAL_ONLY");
                    buyItemByExternalPayment(activity, requestItem, callback);
                    break;
                case IN_APP_AND_EXTERNAL:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : IN_APP_AND_EXTERNAL");
                    buyItemBySelectUI(activity, requestItem, callback);
                    break;
            }
        });
    }

    /**
     * Ends the connection but keeps the reference, so a later startIabService sees isReady false
     * and builds a new client with a freshly fetched config.
     */
    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            JoypleLogger.d(TAG + "Destroying GoogleIabService stopIabService");
            mBillingClient.endConnection();
        }
    }

    /**
     * Serves cached details first and asks Play only for the missing ids. With ids [a, b] and only
     * a cached, the result holds a's info followed by whatever Play returns for b. Entries whose
     * GoogleItemInfo construction throws are dropped, and ids Play does not know are simply
     * absent, so the list can be shorter than the input.
     */
    @Override
    public void requestItemDetails(boolean isSubs, List<String> productIDList, IJoypleResultCallback<List<AItemInfo>> callback) {

        // Collects cached hits now; fetched items are appended in the callback.
        List<AItemInfo> googleItemInfos = new ArrayList<>();
        List<String> fetchList = new ArrayList<>();
        // 저장해둔 상품정보가 있는지 본다.
        for (String id : productIDList) {
            if (mAvailableItems.containsKey(id)) {
                try {
                    ProductDetails selectedProduct = mAvailableItems.get(id);
                    googleItemInfos.add(new GoogleItemInfo(selectedProduct, isSubs));
                } catch (Exception ignore) {}
            } else {
                fetchList.add(id);
            }
        }

        // When every id is cached, no Play call is made and the callback runs synchronously.
        if (fetchList.isEmpty()) {
            callback.onResult(JoypleResult.GetSuccessResult(googleItemInfos));
            return;
        }

        // One product type applies to the whole batch, so subscription and in-app ids must be
        // requested in separate calls.
        String queryItemType = isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : fetchList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(queryItemType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        // Needs a connected client from startIabService.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, queryProductDetailsResult) -> {

                    int responseCode = billingResult.getResponseCode();
                    // On an error, the cached items already gathered are discarded and only the
                    // failure is reported.
                    if(responseCode != BillingClient.BillingResponseCode.OK) {
                        callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                        return;
                    }

                    // Each detail is cached before it is wrapped, so even an item whose wrapping
                    // fails is available to buyItemByGoogle later.
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    for (ProductDetails selectedProduct : productDetailsList) {
                        mAvailableItems.put(selectedProduct.getProductId(), selectedProduct);
                        try {
                            googleItemInfos.add(new GoogleItemInfo(selectedProduct, isSubs));
                        } catch (Exception ignore) {}
                    }

                    // Reports success even when Play returned fewer products than were requested.
                    callback.onResult(JoypleResult.GetSuccessResult(googleItemInfos));
                }
        );
    }

    /**
     * Blocks the calling thread: both queries and every payment-info lookup wait on latches one
     * after another before the single callback runs.
     */
    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {

        IabInventory inventory = new IabInventory();

        // In-app purchases are queried first, then subscriptions, into one inventory. As a side
        // effect the pending-id list and the external-purchase cache are refilled.
        queryPurchasesAsync(BillingClient.ProductType.INAPP, inventory);
        queryPurchasesAsync(BillingClient.ProductType.SUBS, inventory);

        // Only purchases flagged as needing payment-key info trigger a lookup. A failed lookup
        // leaves the purchase unchanged but still in the inventory.
        for (APurchase purchase : inventory.getPurchases()) {
            if (!purchase.isNeedPaymentKeyInfo()) {
                continue;
            }

            // A fresh one-count latch per purchase makes the lookups run strictly one at a time.
            CountDownLatch latch = new CountDownLatch(1);
            JoypleIabAPI.requestPaymentInfo(purchase.getPaymentKey(), result -> {
                if (result.isSuccess()) {
                    purchase.setUserPurchaseData(result.getContent());
                }
                latch.countDown();
            });

            try {
                // An interrupt ends the wait early and the loop moves on, possibly before the
                // lookup has set its data.
                latch.await();
            } catch (InterruptedException ignore) {
            }
        }

        // Always reports success, even if both queries returned errors and the inventory is empty.
        callback.onResult(JoypleResult.GetSuccessResult(inventory));
    }

    /**
     * Reads the country code from the connected client without updating mMarketCountryCode.
     */
    @Override
    public void requestMarketCountryCode(IJoypleResultCallback<String> callback) {

        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        mBillingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
            int responseCode = billingResult.getResponseCode();
            if(responseCode != BillingClient.BillingResponseCode.OK) {
                callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                return;
            }

            // A missing config counts as success with an empty country code.
            if( billingConfig == null) {
                callback.onResult(JoypleResult.GetSuccessResult(""));
                return;
            }

            String countryCode = billingConfig.getCountryCode();
            JoypleLogger.d("countryCode : " + countryCode);
            callback.onResult(JoypleResult.GetSuccessResult(countryCode));
        });
    }

    /**
     * Settles a purchase that queryPurchasesAsync cached for having no payment key, so
     * requestPurchase must have run first. The settlement gets a payment token, rebuilds the
     * purchase from the cached JSON and saves it as a receipt.
     */
    @Override
    public void buyItemWithExternalPayment(Activity activity, String userKey, PurchaseRequest request, IJoypleResultCallback<APurchase> callback) {

        // Lookup is by product id across the cached external purchases. With no match, the fixed
        // error code below is reported.
        ExternalPurchase externalPurchase = findExternalPayment(request.getProductId());
        if (externalPurchase == null) {
            callback.onResult(JoypleResult.GetFailResult(-3524, "No external billing list for productId : " + request.getProductId()));
            return;
        }

        // The subscription flag comes from the cached item type, not from the caller, and the
        // price is set to 0 for this settlement request.
        PurchaseRequest targetRequest = PurchaseRequest.builder(request)
                .isSubscription(Objects.equals(externalPurchase.getItemType(), BillingClient.ProductType.SUBS))
                .productPrice(0)
                .build();

        ARequestItem requestItem = new GoogleRequestItem(userKey, mMarketCountryCode, targetRequest);
        // requestPaymentToken is inherited. Its failure is passed through unchanged.
        requestPaymentToken(activity, requestItem, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // The purchase takes the new request item and the original Play JSON. A constructor
            // exception on bad JSON lands in the catch below as error -611.
            APurchase googlePurchase;
            try {
                googlePurchase = new GooglePurchase(requestItem, requestItem.getItemType(), mMarketCountryCode, externalPurchase.getOriginalJson());

                // The cache entry is removed after a successful save. After a failed save it is
                // removed only when BillingUtils.IsConsume accepts the error code, and otherwise
                // it stays so a retry can find it.
                requestSaveReceipt(activity, googlePurchase, saveReceiptResult -> {
                    if (!saveReceiptResult.isSuccess()) {
                        if (BillingUtils.IsConsume(saveReceiptResult.getErrorCode())) {
                            mExternalPaymentProductIDs.remove(requestItem.getProductId());
                        }
                        callback.onResult(JoypleResult.GetFailResult(saveReceiptResult));
                        return;
                    }

                    JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                    mExternalPaymentProductIDs.remove(requestItem.getProductId());
                    callback.onResult(JoypleResult.GetSuccessResult(googlePurchase));
                });
            } catch (Exception e) {
                // The catch also covers an exception thrown synchronously while requestSaveReceipt
                // is being called.
                callback.onResult(JoypleResult.GetFailResult(-611, "Failed to parse external purchase data."));
            }
        });
    }

    /**
     * Finishes a purchase with Play, and completion is only logged, with no callback to the
     * caller.
     */
    @Override
    public void consume(APurchase iabPurchase) {
        // In-app items are consumed so they can be bought again. Every other type, meaning
        // subscriptions here, is acknowledged instead.
        if (iabPurchase.getItemType().equals(BillingClient.ProductType.INAPP)) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(iabPurchase.getToken())
                    .build();
            mBillingClient.consumeAsync(consumeParams, (billingResult, rawPurchaseToken) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                }
                JoypleLogger.v(TAG + "Successful consume of productId : " + iabPurchase.getProductId());
            });
        } else {
            // Acknowledging keeps a subscription owned.
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(iabPurchase.getToken())
                    .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                }
                JoypleLogger.v(TAG + "Successful acknowledge of productId : " + iabPurchase.getProductId());
            });
        }
    }

    /**
     * Receives every purchase update from the main client, including ones that no request in this
     * session started.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        JoypleLogger.d(TAG + "Google Billing New Flow");

        int responseCode = billingResult.getResponseCode();

        String responseString = "Google Error ( " + responseCode + " )";

        // Any non-OK code fails the stored request and clears it. USER_CANCELED becomes -501 with
        // the message "User canceled.", and other codes keep their value.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                responseCode = -501;
                responseString = "User canceled.";
            } else {
                JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            }

            // The null check covers updates that arrive when nothing is in flight.
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, responseString));
            }
            mRequestItem = null;
            mPurchaseCallback = null;
            return;
        }

        // An OK update with no purchases reports nothing and leaves the in-flight request waiting.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        try {
            // Only the first purchase in the update is examined.
            Purchase purchase = purchases.get(0);
            JoypleLogger.w(TAG + "purchase data " + purchase.toString());
            JSONObject googlePurchaseData = new JSONObject(purchase.getOriginalJson());
            String purchaseID = googlePurchaseData.optString("productId");
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // Completions of earlier pending purchases are checked first. If the id is listed but
            // the state is not PURCHASED, neither branch does anything, so the update is ignored.
            if (accountIdentifiers != null && mPendingPurchases.contains(accountIdentifiers.getObfuscatedProfileId())) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    mPendingPurchases.remove(accountIdentifiers.getObfuscatedProfileId());
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                    return;
                }
            } else if (mRequestItem != null && mRequestItem.getProductId().equals(purchaseID)) {
                // A pending purchase is reported as failure -3522 and its profile id is recorded.
                // Its later PURCHASED update is then handled by the branch above and produces only
                // a status notification.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (accountIdentifiers != null) {
                        mPendingPurchases.add(accountIdentifiers.getObfuscatedProfileId());
                    }

                    if (mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3522, "Pending Purchase!!"));
                    }
                    mRequestItem = null;
                    mPurchaseCallback = null;
                    return;
                }

                // Built with no request item and parsed from the Play JSON. If the parsed purchase
                // lacks a payment key or a user key, the stored request item is attached to supply
                // them.
                APurchase googlePurchase = new GooglePurchase(null, mRequestItem.getItemType(), mMarketCountryCode, purchase.getOriginalJson());
                // TextUtils.isEmpty treats null and "" alike here.
                if (TextUtils.isEmpty(googlePurchase.getPaymentKey()) || TextUtils.isEmpty(googlePurchase.getUserKey())) {
                    googlePurchase.setRequestItem(mRequestItem);
                }

                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(googlePurchase));
                }
                mRequestItem = null;
                mPurchaseCallback = null;
            }
        } catch (JSONException e) {
            // Malformed purchase JSON fails the in-flight request with -3502 and clears it.
            JoypleLogger.e(TAG + "Failed to parse purchase data.\n" + e);
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
            }
            mRequestItem = null;
            mPurchaseCallback = null;
        }
    }

    /**
     * Always yields a client builder result: a config failure falls back to the config currently
     * held.
     */
    private void createGoogleBillingClient(Activity activity, IJoypleResultCallback<BillingClient> callback) {

        requestMarketPaymentConfig(activity, result -> {

            // A failed or empty config result keeps the previous value, which is DEFAULT on the
            // first start.
            if(result.isSuccess() && result.getContent() != null) {
                mMarketPaymentConfig = result.getContent();
            }

            // The listener is this service, so purchase results reach onPurchasesUpdated. Pending
            // purchases are enabled for one-time products, which is what lets PENDING updates
            // arrive.
            BillingClient.Builder builder = BillingClient.newBuilder(activity).setListener(this)
                    .enableAutoServiceReconnection()
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                    );

            // When the market API is off, no billing program is enabled and mBillingProgram keeps
            // its previous value.
            if (mMarketPaymentConfig.getUseMarketApi()) {

                switch (mMarketPaymentConfig.getExternalExposureType()) {
                    case EXTERNAL_CONTENT_LINKS:
                        JoypleLogger.d(TAG + "Google Play Market EXTERNAL_CONTENT_LINK is enabled by configuration.");
                        // Content links and offers enable the program by its constant alone.
                        mBillingProgram = BillingClient.BillingProgram.EXTERNAL_CONTENT_LINK;
                        builder.enableBillingProgram(mBillingProgram);
                        break;
                    case EXTERNAL_PAYMENT_LINKS:
                        JoypleLogger.d(TAG + "Google Play Market EXTERNAL_ACCOUNT_LINK is enabled by configuration.");
                        // External payments need a params object because this program also takes a
                        // developer-provided billing listener.
                        mBillingProgram = BillingClient.BillingProgram.EXTERNAL_PAYMENTS;
                        builder.enableBillingProgram(EnableBillingProgramParams.newBuilder().setBillingProgram(mBillingProgram).setDeveloperProvidedBillingListener(externalOfferDetails -> {
                        }).build());
                        break;
                    case EXTERNAL_OFFERS:
                        // Same pattern as the content-link case, without a log line.
                        mBillingProgram = BillingClient.BillingProgram.EXTERNAL_OFFER;
                        builder.enableBillingProgram(mBillingProgram);
                        break;
                    default:
                        JoypleLogger.d(TAG + "Google Play Market default Billing Program is enabled by configuration.");
                        break;
                }

                // build() is called here, so a builder that cannot be built throws inside this
                // callback and not in startIabService's result path.
                callback.onResult(JoypleResult.GetSuccessResult(builder.build()));
            }else{
                JoypleLogger.d(TAG + "Google Play Market API is disabled by configuration.");
                callback.onResult(JoypleResult.GetSuccessResult(builder.build()));
            }
        });
    }

    /**
     * Opens a short-lived client with a no-op purchase listener only to read the country code,
     * then resolves the payment config. Only a failed connection or billing-config call reports
     * failure, and each of those uses an empty message.
     */
    private void requestMarketPaymentConfig(Activity activity, IJoypleResultCallback<MarketPaymentConfig> callback) {

        // This client is separate from mBillingClient and is never stored in a field.
        BillingClient billingClient = BillingClient.newBuilder(activity).setListener((billingResult, list) -> {
        }).enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
        ).build();

        // start setup. This is asynchronous and the specified listener will be called once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {
            // Non-OK setup means neither the country code nor the config is fetched.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onResult(JoypleResult.GetFailResult(billingResult.getResponseCode(), ""));
                    return;
                }

                GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
                billingClient.getBillingConfigAsync(params, (configResult, billingConfig) -> {
                    int responseCode = configResult.getResponseCode();
                    // A null billing config also fails here, unlike requestMarketCountryCode,
                    // which treats it as success.
                    if(responseCode != BillingClient.BillingResponseCode.OK || billingConfig == null) {
                        callback.onResult(JoypleResult.GetFailResult(responseCode, ""));
                        return;
                    }

                    // The country code is stored before the config is known, so request items
                    // created later carry it.
                    mMarketCountryCode = billingConfig.getCountryCode();
                    JoypleLogger.d("countryCode : " + mMarketCountryCode);



                    // Locally supplied external-purchase data takes precedence and skips the
                    // server request.
                    JSONObject externalPurchase = JoypleGameInfoManager.GetInstance().getExteralPurchaseData(activity);
                    if( externalPurchase != null) {
                        JoypleLogger.d("Using test external purchase data.!!! \n" + externalPurchase);
                        callback.onResult(JoypleResult.GetSuccessResult(new MarketPaymentConfig(externalPurchase)));
                        return;
                    }

                    // 서버에서 SDK 결제 설정을 받아온다.
                    JoypleServerService.RequestGlobalServerInfo(
                            JoypleGameInfoManager.GetInstance().getCurrentServer(),
                            "sdk",
                            mMarketCountryCode,
                            serverInfoResult -> {
                                // The server answer is looked up under the "sdk" key. A failed
                                // request, null content or a missing "sdk" object all leave
                                // DEFAULT in place.
                                JSONObject jsonObject = serverInfoResult.getContent();
                                MarketPaymentConfig config = MarketPaymentConfig.DEFAULT;
                                if(serverInfoResult.isSuccess() && jsonObject != null) {

                                    JSONObject rawConfig = jsonObject.optJSONObject("sdk");
                                    if (rawConfig != null) {
                                        config = new MarketPaymentConfig(rawConfig);
                                    }
                                }
                                // Reports success even when the server request failed, with
                                // DEFAULT as the config.
                                callback.onResult(JoypleResult.GetSuccessResult(config));
                            }
                    );
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Gets a payment token, then launches the Play purchase sheet. The result is delivered later
     * through onPurchasesUpdated and not by this method.
     */
    private void buyItemByGoogle(Activity activity, ARequestItem requestItem, IJoypleResultCallback<APurchase> callback) {

        requestPaymentToken(activity, requestItem, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // Taken from the cache that requestItemDetails fills, and createProductDetailsParams
            // uses it without a null check.
            ProductDetails productDetails = mAvailableItems.get(requestItem.getProductId());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(createProductDetailsParams(requestItem.isSubscription(), productDetails))
                    .setObfuscatedAccountId(requestItem.getUserKey())
                    .setObfuscatedProfileId(requestItem.getPaymentKey())
                    .build();

            // OK only means the purchase sheet was shown. Any other code fails at once and nothing
            // is stored.
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                return;
            }
            // Stored only after a successful launch, so onPurchasesUpdated can complete this
            // callback.
            mRequestItem = requestItem;
            mPurchaseCallback = callback;
        });
    }

    /**
     * Sends the user to an external payment page. The result can come back through the scheme
     * listener registered first, or through the launch paths below.
     */
    private void buyItemByExternalPayment(Activity activity, ARequestItem requestItem, IJoypleResultCallback<APurchase> callback) {

        // Registered before launching so a return through an app link can complete the purchase. A
        // null payload fails with -500.
        JoypleSchemeManager.setSchemeListener(result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            JSONObject resultReceipt = result.getContent();
            if (resultReceipt == null) {
                callback.onResult(JoypleResult.GetFailResult(-500, "No data returned from external browser."));
                return;
            }

            // optString yields "" when the returned JSON has no paymentKey.
            requestItem.setPaymentKey(resultReceipt.optString("paymentKey"));
            callback.onResult(JoypleResult.GetSuccessResult(new GooglePurchase(requestItem)));
        });

        // Without the market API, the page is opened directly with the configured launch type and
        // Play is not involved.
        if(mMarketPaymentConfig.getUseMarketApi() == false) {
            launchExternalPurchase(activity, mMarketPaymentConfig.getExternalPaymentLaunchType(), requestItem, callback);
            return;
        }

        // Every launch type other than EXTERNAL_BROWSER, including IN_APP_WEBVIEW, gets CALLER_WILL_LAUNCH_LINK.
        int launchMode = mMarketPaymentConfig.getExternalPaymentLaunchType() == ExternalPaymentLaunchType.EXTERNAL_BROWSER ? LaunchExternalLinkParams.LaunchMode.LAUNCH_IN_EXTERNAL_BROWSER_OR_APP : LaunchExternalLinkParams.LaunchMode.CALLER_WILL_LAUNCH_LINK;

        // Reports the link launch to Play under the enabled program, using the payment URI from
        // the one-time code attached earlier by requestExternalOneTimeCode.
        LaunchExternalLinkParams launchExternalLinkParams =
                LaunchExternalLinkParams.newBuilder()
                        .setBillingProgram(mBillingProgram)
                        .setLinkUri(requestItem.getExternalOneTimeCode().getPaymentUri())
                        .setLinkType(LaunchExternalLinkParams.LinkType.LINK_TO_DIGITAL_CONTENT_OFFER)
                        .setLaunchMode(launchMode)
                        .build();

        // The callback runs after Play has handled the link step.
        mBillingClient.launchExternalLink(activity, launchExternalLinkParams, billingResult -> {

            int responseCode = billingResult.getResponseCode();
            // USER_CANCELED maps to -501. The message embeds the whole BillingResult, not just the
            // code.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    responseCode = -501;
                }
                callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + billingResult + " )"));
                return;
            }

            JoypleLogger.d("External payment launched successfully.");

            // With CALLER_WILL_LAUNCH_LINK, Play has not opened anything, so the in-app webview is
            // opened here.
            if (mMarketPaymentConfig.getExternalPaymentLaunchType() == ExternalPaymentLaunchType.IN_APP_WEBVIEW) {

                launchExternalPurchase(activity, ExternalPaymentLaunchType.IN_APP_WEBVIEW, requestItem, callback);
            } else {

                // For browser launches, Play has opened the page and no result is returned to this
                // method, so the caller gets -3123 telling the user confirmation may be delayed.
                callback.onResult(JoypleResult.GetFailResult(
                        -3123, "Payment confirmation incomplete. Returning without clicking 'Confirm' may delay the update. Please check your payment history in a moment."));
            }
        });
    }

    /**
     * Lets the user choose between Play and external payment, through a registered custom UI if
     * there is one, otherwise through PaymentSelectActivity. Both routes map MARKET, EXTERNAL and
     * CANCEL the same way.
     */
    private void buyItemBySelectUI(Activity activity, ARequestItem requestItem, IJoypleResultCallback<APurchase> callback) {

        // A custom provider takes over the whole choice and the built-in screen is not shown.
        IPaymentUIHandler paymentUIProvider = PaymentManager.getInstance().getCustomPaymentUIProvider();

        if (paymentUIProvider != null) {
            paymentUIProvider.onRequestPaymentSelection(new PaymentUIController(requestItem, event -> {
                switch (event) {
                    case MARKET:
                        buyItemByGoogle(activity, requestItem, callback);
                        break;
                    case EXTERNAL:
                        buyItemByExternalPayment(activity, requestItem, callback);
                        break;
                    case CANCEL:
                        callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                        break;
                }
            }));
            return;
        }

        // The extras give the built-in screen the product name, display price and external-benefit
        // texts.
        PurchaseRequest request = requestItem.getPurchaseRequest();
        Intent intent = new Intent(activity, PaymentSelectActivity.class);
        intent.putExtra("product_name", request.getProductName());
        intent.putExtra("product_price", requestItem.getProductDisplayPrice());
        intent.putExtra("external_benefit_badge", request.getExternalBenefitBadge());
        intent.putExtra("external_benefit_description", request.getExternalBenefitDescription());
        // The selection activity is run through the proxy activity so its result comes back to
        // this listener.
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new ActivityListenerOnActivityResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Result code 15022 is read as an error. The code defaults to -500 and a missing
                // message becomes "".
                if (resultCode == 15022) {
                    int errorCode = data.getIntExtra("error_code", -500);
                    String errorMsg = data.getStringExtra("error_msg");
                    if (errorMsg == null) {
                        errorMsg = "";
                    }
                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                    return;
                }

                // Any other result code is read as a selection event, which relies on data being
                // non-null.
                String paymentEvent = data.getStringExtra("payment_ui_event");
                PaymentUIEvent event = PaymentUIEvent.Companion.fromString(paymentEvent);

                // The chosen event picks the purchase path, as with the custom UI.
                switch (event) {
                    case MARKET:
                        buyItemByGoogle(activity, requestItem, callback);
                        break;
                    case EXTERNAL:
                        buyItemByExternalPayment(activity, requestItem, callback);
                        break;
                    case CANCEL:
                        callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                        break;
                }
            }
        });
    }

    /**
     * Resolves the payment method mode and reports success on every path, so a buy never fails at
     * this step. Every fallback is IN_APP_ONLY.
     */
    private void requestPaymentMethodModeType(ARequestItem requestItem, IJoypleResultCallback<PaymentMethodModeType> callback) {

        // An in-app-only config skips all external work, and no one-time code is fetched.
        if (mMarketPaymentConfig.getPaymentMethodModeType() == PaymentMethodModeType.IN_APP_ONLY) {
            callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
            return;
        }

        // Without the market API, the billing-program check and the transaction token are skipped
        // and the one-time code is requested directly.
        if (mMarketPaymentConfig.getUseMarketApi() == false) {
            requestExternalOneTimeCode(requestItem, callback);
            return;
        }

        // 현재 Program 이 가용한지 살펴본다.

        mBillingClient.isBillingProgramAvailableAsync(mBillingProgram, (billingResult, billingProgram) -> {
            // If Play reports the program as unavailable or errors, the mode falls back to
            // IN_APP_ONLY.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                JoypleLogger.d(TAG + "isBillingProgramAvailableAsync() got error response code: " +
                        billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());

                // The debug message has already been logged.
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }

            // Asks Play for reporting details under the same program in order to get an external
            // transaction token.
            BillingProgramReportingDetailsParams billingProgramReportingDetailsParams =
                    BillingProgramReportingDetailsParams.newBuilder().setBillingProgram(
                            mBillingProgram
                    ).build();

            // The reporting call's own response code is not inspected; only whether details came
            // back is checked.
            mBillingClient.createBillingProgramReportingDetailsAsync(
                    billingProgramReportingDetailsParams, (reportingResult, reportingDetails) -> {

                        // Stays empty when Play returned no reporting details.
                        String externalTransactionToken = "";

                        if (reportingDetails != null) {
                            externalTransactionToken = reportingDetails.getExternalTransactionToken();
                        }

                        JoypleLogger.d(TAG + "google exteral transactionToken : " + externalTransactionToken);


                        // The token is put on the request item before the one-time code request,
                        // so that request can carry it.
                        requestItem.setExternalTransactionToken(externalTransactionToken);
                        requestExternalOneTimeCode(requestItem, callback);
                    }
            );
        });
    }

    /**
     * Gets a one-time code for external payment. Any failure, a null code or an invalid code
     * yields IN_APP_ONLY, and only a valid code enables the configured mode.
     */
    private void requestExternalOneTimeCode(ARequestItem requestItem, IJoypleResultCallback<PaymentMethodModeType> callback) {

        // 일회용 외부 결제 토큰을 요청한다.
        JoypleIabAPI.requestExternalOneTimeCode(requestItem, codeResult -> {
            // A failed request downgrades to the Play flow without reporting the error.
            if (!codeResult.isSuccess()) {
                // 외부 결제 토큰을 받지 못했다..
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }

            // A null code and a code that isValid rejects are handled alike.
            ExternalOneTimeCode oneTimeCode = codeResult.getContent();
            if (oneTimeCode == null || !oneTimeCode.isValid()) {
                // 유효한 일회용 코드가 없는 경우
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }

            // For example, with EXTERNAL_ONLY configured and a valid code, the code is attached
            // here and EXTERNAL_ONLY is returned, while an invalid code would have yielded
            // IN_APP_ONLY.
            requestItem.setOneTimeCode(oneTimeCode);
            // Returns the configured mode, which reaches here only as EXTERNAL_ONLY or
            // IN_APP_AND_EXTERNAL, because IN_APP_ONLY returned earlier.
            callback.onResult(JoypleResult.GetSuccessResult(mMarketPaymentConfig.getPaymentMethodModeType()));
        });
    }

    /**
     * Opens the external payment page, either in a browser or in a webview activity loaded by
     * class name, and turns its outcome into a purchase or an error.
     */
    private void launchExternalPurchase(Activity activity, ExternalPaymentLaunchType launchType, ARequestItem requestItem, IJoypleResultCallback<APurchase> callback) {

        // Browser launches cannot report a payment result to this activity listener.
        if (launchType == ExternalPaymentLaunchType.EXTERNAL_BROWSER) {

            // The payment URI comes from the one-time code that requestExternalOneTimeCode
            // attached.
            Intent intent = new Intent(Intent.ACTION_VIEW, requestItem.getExternalOneTimeCode().getPaymentUri());

            // Whatever result the browser activity returns, the caller gets -3123 telling the user
            // confirmation may be delayed.
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new ActivityListenerOnActivityResult() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    callback.onResult(JoypleResult.GetFailResult(-3123, "Payment confirmation incomplete. Returning without clicking 'Confirm' may delay the update. Please check your payment history in a moment."));
                }
            });
            return;
        }

        // Class lookup or launch errors fall to the catch and are reported as -500 with the
        // exception message.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("joyple_webview_url", requestItem.getExternalOneTimeCode().getPaymentUriString());
            // The webview activity is resolved by name at run time, so a missing class throws
            // ClassNotFoundException into the catch below.
            Class<?> cls = Class.forName("com.galvano.platform.common.webview.model.MarketWebViewActivity");
            Intent intent = new Intent(activity, cls);
            intent.putExtras(bundle);
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new ActivityListenerOnActivityResult() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

                    Bundle extras = null;
                    if (data != null && data.getExtras() != null) {
                        extras = data.getExtras();
                    }

                    // Result code 1 carries an explicit outcome: a false "success" flag reports
                    // the webview's error code and type, and a true flag completes with its
                    // payment key.
                    if (resultCode == 1) {
                        if (extras != null) {
                            // getBoolean defaults to false, so extras without "success" count as a
                            // failure.
                            if (!extras.getBoolean("success")) {
                                int errorCode = extras.getInt("error_code");
                                String errorType = extras.getString("error_type");
                                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                return;
                            }

                            // The payment key returned by the webview is set on the item before
                            // the purchase is built from it.
                            String paymentKey = extras.getString("payment_key");
                            requestItem.setPaymentKey(paymentKey);

                            GooglePurchase purchase = new GooglePurchase(requestItem);
                            callback.onResult(JoypleResult.GetSuccessResult(purchase));
                        }
                    } else {
                        // Any other result code with no extras counts as a user cancel.
                        if (extras == null) {
                            callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                            return;
                        }

                        final Bundle finalExtras = extras;
                        // With extras present, the payment may still have gone through, so the
                        // failed-payment restore list for the billing user is checked.
                        JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), restoreResult -> {
                            if (!restoreResult.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }

                            String paymentKey = finalExtras.getString("payment_key");
                            // The webview's key is accepted only if it appears among the keys
                            // BillingUtils.GetPaymentKeys extracts from the restore response's
                            // "payment_key" field. Otherwise, and when the restore request fails,
                            // the result is a cancel.
                            if (!BillingUtils.GetPaymentKeys(restoreResult.getContent().optString("payment_key")).contains(paymentKey)) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }
                            requestItem.setPaymentKey(paymentKey);
                            callback.onResult(JoypleResult.GetSuccessResult(new GooglePurchase(requestItem)));
                        });
                    }
                }
            });
        } catch (Exception e) {
            // e.getMessage() may be null and is passed through as the message.
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
        }
    }

    /**
     * Wraps one product in the single-entry list that BillingFlowParams expects. The product must
     * be non-null.
     */
    private ArrayList<ProductDetailsParams> createProductDetailsParams(boolean isSubs, ProductDetails selectedProduct) {

        ProductDetailsParams.Builder productDetailsParamsBuilder =
                ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedProduct);

        // A subscription needs an offer token, and the first offer listed is used. In-app products
        // get none.
        if (isSubs) {
            // for subscriptions, use the token of the first offer.
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = selectedProduct.getSubscriptionOfferDetails();
            // A subscription with no offers is sent without an offer token.
            if (offerDetails != null && !offerDetails.isEmpty()) {
                productDetailsParamsBuilder.setOfferToken(offerDetails.get(0).getOfferToken());
            }
        }

        // Always exactly one entry.
        ArrayList<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());
        return productDetailsParamsList;
    }

    /**
     * Returns the first cached external purchase whose stored product id equals productId, or
     * null. productId must be non-null.
     */
    private ExternalPurchase findExternalPayment(String productId) {
        // Scans over a copy of the values, matching on each item's own product id and not on the
        // map key.
        ArrayList<ExternalPurchase> externalBillingList = new ArrayList<>(mExternalPaymentProductIDs.values());
        for (ExternalPurchase item : externalBillingList) {
            if (productId.equals(item.getProductId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Queries one product type and blocks until Play answers, sorting the results into the
     * inventory and the caches.
     */
    private void queryPurchasesAsync(String itemType, IabInventory inventory) {

        // The latch turns the asynchronous query into a blocking call for requestPurchase.
        CountDownLatch latch = new CountDownLatch(1);
        long timeMillis = System.currentTimeMillis();
        // Needs a connected client. The elapsed time in the callback is logged per product type.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(itemType)
                        .build(),
                (billingResult, retPurchases) -> {
                    JoypleLogger.i(TAG + "Querying purchases elapsed time ( " + itemType + " ) : " + (System.currentTimeMillis() - timeMillis) + "ms");

                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        JoypleLogger.w(TAG + "queryPurchases() got an error response code : " + responseCode);
                        latch.countDown();
                        return;
                    }

                    // Each purchase is handled in its own try, so one bad entry, such as
                    // unparsable JSON, is skipped without losing the rest.
                    for (Purchase purchase : retPurchases) {
                        try {
                            // 어떤 아이템이 들어오는지 찍어본다.
                            JoypleLogger.i(TAG + "inapp purchases Item Info : " + purchase.toString());

                            //queryPurchases api with Purchase.PurchaseState.PURCHASED or PuchaseState.PENDING
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                // Recording pending profile ids here lets onPurchasesUpdated
                                // recognise them when they complete, even if they were started in
                                // an earlier session.
                                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                                if (accountIdentifiers != null) {
                                    mPendingPurchases.add(accountIdentifiers.getObfuscatedProfileId());
                                }
                            }

                            // Only PURCHASED items reach the inventory; pending and other states
                            // are skipped after being recorded.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }

                            // Parsed without a request item. The payment key comes from the Play
                            // JSON.
                            APurchase googlePurchase = new GooglePurchase(null, itemType, mMarketCountryCode, purchase.getOriginalJson());

                            String paymentKey = googlePurchase.getPaymentKey();
                            // If getPaymentKey returns null, isEmpty throws and the catch drops
                            // that purchase.
                            if (paymentKey.isEmpty()) {
                                // paymentKey 가 없는 구매는 external payment 로 처리한다.
                                // Purchase 정보를 저장했다가 결제 성공 요청 시 사용.
                                ExternalPurchase externalPurchase = new ExternalPurchase(googlePurchase);
                                // Cached by product id for buyItemWithExternalPayment and also
                                // listed separately in the inventory.
                                mExternalPaymentProductIDs.put(googlePurchase.getProductId(), externalPurchase);
                                inventory.addExternalPurchase(externalPurchase);
                            } else {
                                inventory.addPurchase(googlePurchase);
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    latch.countDown();
                }
        );

        // An interrupt ends the wait early, possibly before the inventory is filled.
        try {
            latch.await();
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Returns true when any installed package can serve Custom Tabs.
     */
    private boolean isCustomTabsSupported(Activity activity) {
        // An empty preference list means no package is preferred, and a null package name means no
        // browser supports Custom Tabs.
        String customTabsPackage = CustomTabsClient.getPackageName(activity, Collections.emptyList());
        if (customTabsPackage == null) {
            JoypleLogger.d("Custom Tab Not Support Browser");
            return false;
        }
        return true;
    }
}
