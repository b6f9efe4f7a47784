/*
 * Routes the game's billing calls to one BaseIabService, which init chooses and the singleton
 * holds. Most calls go through whenStarted, which starts that service again on the given activity,
 * or on the one init stored, and runs the action only after a successful start. buyItem chains
 * item details, request item creation and the store purchase in that order. Subscriptions and the
 * payment limit screen call JoypleIabAPI directly instead. Activity results are forwarded to the
 * current service.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.pg.galvano.GalvanoIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService;
import com.galvano.platform.billing.service.BaseIabService;
import com.galvano.platform.billing.ui.limit.PaymentLimitActivity;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the game's billing calls on the billing service of the game's market: Google Play for
 * GOOGLE, the platform's own payment gateway for PG_JOYPLE. Every call first makes sure the
 * service is started, so where the store can't be reached each call answers with its error.
 */
public class JoypleBillingService {
    /**
     * Eager singleton, so mIabService and mActivity are shared by every caller of GetInstance.
     */
    private static final JoypleBillingService INSTANCE = new JoypleBillingService();

    /**
     * Null until init. Each later init stops the current service and replaces it.
     */
    private BaseIabService mIabService;
    /**
     * The activity whenStarted falls back on when a call passes none, as requestMarketCountryCode
     * and queryInventory do.
     */
    private Activity mActivity;

    public static JoypleBillingService GetInstance() {
        return INSTANCE;
    }

    /** A new billing service for the market Joyple.Init was given; the old one is stopped. */
    public void init(Activity activity, IJoypleResultCallback<Void> callback) {
        // The old service is stopped before being replaced, not just dropped.
        if (mIabService != null) {
            mIabService.stopIabService();
        }
        // Any market other than PG_JOYPLE gets the Google service, not only GOOGLE.
        mIabService = JoypleGameInfoManager.GetInstance().getMarket() == Market.PG_JOYPLE ? new GalvanoIabService() : new GoogleIabService();
        mActivity = activity;
        mIabService.startIabService(activity, callback);
    }

    private <T> void whenStarted(Activity activity, IJoypleResultCallback<T> callback, Consumer<BaseIabService> action) {
        // The field is read once, so the service that is started is the same one the action
        // receives, even if init replaces the field in between.
        BaseIabService service = mIabService;
        if (service == null) {
            // -1 is answered here only when init never ran; no service start is tried.
            callback.onResult(JoypleResult.GetFailResult(-1, "Billing.Init has not been called."));
            return;
        }
        // The service is started on every call, not once. The action runs inside the start
        // callback, so it follows a successful start.
        service.startIabService(activity != null ? activity : mActivity, result -> {
            if (!result.isSuccess()) {
                // The start failure is rewrapped for the caller's result type, and the action does
                // not run.
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            action.accept(service);
        });
    }

    public void requestMarketCountryCode(IJoypleResultCallback<String> callback) {
        whenStarted(null, callback, service -> service.requestMarketCountryCode(callback));
    }

    public void queryInventory(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        whenStarted(null, callback, service -> service.requestItemDetails(isSubscription, productIds, callback));
    }

    /** The product's info comes first: the store route and the payment choice screen need it. */
    public void buyItem(Activity activity, PurchaseRequest request, IJoypleResultCallback<String> callback) {
        // The single product is asked for as a one-item list, using the request's own subscription
        // flag.
        whenStarted(activity, callback, service -> service.requestItemDetails(request.isSubscription(), Collections.singletonList(request.getProductId()), details -> {
            if (!details.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(details));
                return;
            }
            ARequestItem requestItem = service.createRequestItem(JoypleGameInfoManager.GetInstance().getBillingUser(), request);
            List<AItemInfo> infos = details.getContent();
            // A null or empty details list leaves the item info null. The request item still
            // exists, and its create result is checked next.
            requestItem.setPGItemInfo(infos == null || infos.isEmpty() ? null : infos.get(0));
            ARequestItem.InAppItemResult created = requestItem.getCreateResult();
            // Any non-zero create code ends the purchase with that code and message; only 0 goes
            // on to the store.
            if (created.getCode() != 0) {
                callback.onResult(JoypleResult.GetFailResult(created.getCode(), created.getMessage()));
                return;
            }
            // The caller's activity is passed here even when it is null. whenStarted falls back on
            // mActivity only for the start.
            service.buyItem(activity, requestItem, callback);
        }));
    }

    /** Claims a store purchase that a restore found without a payment key; answers its new payment key. */
    public void buyItemWithExternalPurchase(Activity activity, PurchaseRequest request, IJoypleResultCallback<String> callback) {
        // Only the payment key is passed on from a success. For example, a result whose content
        // holds key k1 answers k1; a failure is rewrapped unchanged.
        whenStarted(activity, callback, service -> service.buyItemWithExternalPayment(activity, JoypleGameInfoManager.GetInstance().getBillingUser(), request, result ->
                callback.onResult(result.isSuccess() ? JoypleResult.GetSuccessResult(result.getContent().getPaymentKey()) : JoypleResult.GetFailResult(result))));
    }

    public void restoreItems(Activity activity, boolean isSubscription, IJoypleResultCallback<RestoreItemInfo> callback) {
        whenStarted(activity, callback, service -> service.restorePurchases(activity, isSubscription, callback));
    }

    public void requestSubscriptions(IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        // This call does not check mIabService, so it works without init. It is a plain bill
        // server call for the billing user.
        JoypleIabAPI.requestSubscriptions(JoypleGameInfoManager.GetInstance().getBillingUser(), callback);
    }

    /**
     * Loads the billing user's payment limits and shows them; succeeds when the user changed the
     * limit, fails with -501 when the screen was closed without a change.
     */
    public void showPaymentLimitUI(Activity activity, IJoypleResultCallback<Void> callback) {
        String userKey = JoypleGameInfoManager.GetInstance().getBillingUser();
        // The config is fetched and stored before the screen opens. A failed fetch answers at once
        // and shows nothing.
        JoypleIabAPI.requestPaymentLimitConfig(userKey, config -> {
            if (!config.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(config));
                return;
            }
            JoypleGameInfoManager.GetInstance().setPaymentLimitConfig(config.getContent());
            // The same user key goes to the screen as an extra, so it acts for the user whose
            // limits were loaded.
            Intent intent = new Intent(activity, PaymentLimitActivity.class).putExtra(PaymentLimitActivity.EXTRA_USER_KEY, userKey);
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only resultCode decides the answer; requestCode and data are not read.
                    callback.onResult(resultCode == PaymentLimitActivity.RESULT_CHANGED ? JoypleResult.GetSuccessResult() : JoypleResult.GetFailResult(-501, "User canceled."));
                }
            });
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init there is no service, so the result is dropped.
        if (mIabService != null) {
            mIabService.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
