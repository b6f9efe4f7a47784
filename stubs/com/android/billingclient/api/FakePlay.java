/*
 * Implements BillingClient over static lists instead of a Play service. addProduct builds
 * ProductDetails from JSON into PRODUCTS, product queries filter PRODUCTS by id and type,
 * queryPurchasesAsync copies the OWNED list of the asked type, and consume and acknowledge record
 * tokens in CONSUMED. The Builder shadow makes BillingClient.newBuilder(...).build() return a
 * FakePlay holding the purchases listener, and that FakePlay is kept in last. Each callback except
 * a purchase result runs synchronously on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play (the Play Store and its billing service), which no machine here runs: with
 * @Config(shadows = FakePlay.Builder.class) BillingClient.newBuilder(...).build() gives a FakePlay.
 * What the Play Console holds is set by static calls: the products ({@link #addProduct}) and the
 * market country ({@link #setCountry}). It answers unpaid: the player closes the purchase sheet of
 * a launched purchase without paying (USER_CANCELED), and owns nothing from before. It reads the
 * ids the SDK passes through the 9.1.0 library's obfuscated getters (zza, zze, zzf).
 */
public class FakePlay extends BillingClient {
    static final List<ProductDetails> PRODUCTS = new CopyOnWriteArrayList<>();
    /** Owned purchases by product type ("inapp", "subs"). */
    public static final Map<String, List<Purchase>> OWNED = new ConcurrentHashMap<>();
    public static final List<String> CONSUMED = new CopyOnWriteArrayList<>();
    static volatile String country = "KR";
    public static volatile FakePlay last;
    /** Only the tests hold the purchase sheet open, to answer it themselves (report). */
    static volatile boolean sheetHeldOpen;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    /** The obfuscated account (user key) and profile (payment key) ids of the last billing flow. */
    public volatile String accountId, profileId;
    public volatile String externalLink;

    FakePlay(PurchasesUpdatedListener listener) {
        this.listener = listener;
        last = this;
    }

    /** A one-time product ("inapp") or a subscription ("subs") at a price in USD micros. */
    public static void addProduct(String id, String type, long micros) throws Exception {
        JSONObject price = new JSONObject().put("priceAmountMicros", micros).put("priceCurrencyCode", "USD")
                .put("formattedPrice", "$" + micros / 1e6).put("offerIdToken", "offer-" + id);
        JSONObject json = new JSONObject().put("productId", id).put("type", type).put("title", id + " (Game)").put("name", id)
                .put("description", id).put("skuDetailsToken", "details-" + id);
        if (type.equals("subs")) {
            json.put("subscriptionOfferDetails", new org.json.JSONArray().put(new JSONObject().put("offerIdToken", "offer-" + id).put("basePlanId", "monthly")
                    .put("offerTags", new org.json.JSONArray()).put("pricingPhases", new org.json.JSONArray().put(price.put("billingPeriod", "P1M").put("recurrenceMode", 1)))));
        } else {
            json.put("oneTimePurchaseOfferDetails", price);
        }
        PRODUCTS.add(new ProductDetails(json.toString()));
    }

    /** The country of the user's Play account. */
    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override public boolean isReady() { return ready; }

    @Override public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override public void endConnection() { ready = false; }

    @Override public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        // Answers with the country set by setCountry, KR until it is changed, where Google's
        // client gives the country of the Play account.
        configListener.onBillingConfigResponse(result(BillingResponseCode.OK), BillingConfig.forCountryCode(country));
    }

    @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (Object query : params.zza()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) query;
            for (ProductDetails details : PRODUCTS) {
                if (details.getProductId().equals(product.zza()) && details.getProductType().equals(product.zzb())) found.add(details);
            }
        }
        detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(found, new ArrayList<>()));
    }

    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        accountId = params.zze();
        profileId = params.zzf();
        // Google's client opens the Play purchase sheet here; this one shows nothing and, unless
        // sheetHeldOpen is set, answers the flow as USER_CANCELED through report.
        if (!sheetHeldOpen) report(BillingResponseCode.USER_CANCELED, null);
        return result(BillingResponseCode.OK);
    }

    /** What the purchase sheet ends with reaches the SDK's listener on the main thread, as Play reports it. */
    void report(int code, List<Purchase> purchases) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(code), purchases));
    }

    @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(OWNED.getOrDefault(params.zza(), new ArrayList<>())));
    }

    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        CONSUMED.add(params.getPurchaseToken());
        for (List<Purchase> owned : OWNED.values()) owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        CONSUMED.add(params.getPurchaseToken());
        ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener availabilityListener) {
        availabilityListener.onBillingProgramAvailabilityResponse(result(BillingResponseCode.OK), new BillingProgramAvailabilityDetails(program));
    }

    @Override public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params, BillingProgramReportingDetailsListener detailsListener) {
        detailsListener.onCreateBillingProgramReportingDetailsResponse(result(BillingResponseCode.OK), new BillingProgramReportingDetails("external-" + java.util.UUID.randomUUID(), 0));
    }

    @Override public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener linkListener) {
        externalLink = params.getLinkUri().toString();
        linkListener.onLaunchExternalLinkResponse(result(BillingResponseCode.OK));
    }

    @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
    /**
     * Every feature is reported as FEATURE_NOT_SUPPORTED, whereas Google's client answers per
     * feature for the device.
     */
    @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.FEATURE_NOT_SUPPORTED); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void getBillingChoiceInfoAsync(GetBillingChoiceInfoParams p, BillingChoiceInfoResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void showBillingProgramInformationDialog(Activity a, BillingProgramInformationDialogParams p, BillingProgramInformationDialogListener l) { throw new UnsupportedOperationException(); }

    /** Shadow of BillingClient.Builder: builds a FakePlay with the listener the SDK set. */
    @Implements(BillingClient.Builder.class)
    public static class Builder {
        @org.robolectric.annotation.RealObject
        private BillingClient.Builder real;
        private PurchasesUpdatedListener listener;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener purchasesListener) {
            listener = purchasesListener;
            return real;
        }

        @Implementation
        protected BillingClient build() {
            // Skips the checks of Google's builder, which throws when no listener is set or
            // pending purchases were not enabled; here a null listener is passed on to FakePlay.
            return new FakePlay(listener);
        }
    }
}
