/*
 * Builds each bill server request from request(), which joins the server URL with a path and sets
 * the method. Each request is sent through JoypleHttpCall with a ServerResponseHandler tagged by
 * the method's name. itemRequest layers a request item's fields on top for the token and one-time
 * code calls. Most methods hand the handler's JSON result straight back. requestPaymentIabToken
 * also stores the payment key on the item, and the one-time code and subscriptions calls turn the
 * JSON into model objects.
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalOneTimeCode;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bill server's payment calls. Each request carries the game's client secret and market code.
 */
public class JoypleIabAPI {
    /**
     * Prefix for every handler tag, with the method name appended, e.g. TAG +
     * "requestPaymentInfo".
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);

    private static JoypleHttpRequest.Builder request(HttpMethod method, String path) {
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // The URL is the bill server base plus the path. /v1/pay/limit is used with GET to read
        // the limits and with POST to set one.
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getBillServerUrl() + path)
                .method(method)
                .addParameter("client_secret", info.getClientSecret())
                .addParameter("market_code", info.getMarket().getMarketCode(true));
    }

    /** The request item's fields, as the payment token and the one-time code take them. */
    private static JoypleHttpRequest.Builder itemRequest(String path, ARequestItem requestItem) {
        // Always POST. The returned builder stays open, so a caller can add parameters before
        // build, as requestExternalOneTimeCode adds the transaction token.
        return request(HttpMethod.POST, path)
                .addParameter("userkey", requestItem.getUserKey())
                .addParameter("product_id", requestItem.getProductId())
                .addParameter("product_name", requestItem.getProductName())
                .addParameter("item_type", requestItem.getItemType())
                .addParameter("money_type", requestItem.getMoneyType().name())
                .addParameter("product_price", requestItem.getPurchaseRequest().getProductPrice())
                .addParameter("market_country_code", requestItem.getMarketCountryCode())
                .addParameter("country", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                .addParameter("developer_payload", requestItem.getPurchaseRequest().getDeveloperPayload());
    }

    /**
     * A new payment for the request item; its payment key is set on the item. -435: the user's
     * payment limit would be exceeded.
     */
    public static void requestPaymentIabToken(ARequestItem requestItem, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpCall.call(itemRequest("/v1/pay/token", requestItem).build(), new ServerResponseHandler(TAG + "requestPaymentIabToken", result -> {
            if (result.isSuccess()) {
                // On success the key is written to the item before the callback runs, so the
                // callback can read it from requestItem.
                requestItem.setPaymentKey(result.getContent().optString("payment_key"));
            }
            // The result goes back as received, success or failure.
            callback.onResult(result);
        }));
    }

    /** The payment keys of the user's completed payments: {"payment_key":"k1,k2"}. */
    public static void requestPaymentFailRestore(String billingUserKey, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpCall.call(request(HttpMethod.GET, "/v1/pay/restore").addParameter("userkey", billingUserKey).build(),
                new ServerResponseHandler(TAG + "requestPaymentFailRestore", callback));
    }

    /** What the backend keeps of a payment: the user purchase data, with product_price. */
    public static void requestPaymentInfo(String paymentKey, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpCall.call(request(HttpMethod.GET, "/v1/pay/info").addParameter("payment_key", paymentKey).build(),
                new ServerResponseHandler(TAG + "requestPaymentInfo", callback));
    }

    /** A one-time code and page for paying the request item outside the store. */
    public static void requestExternalOneTimeCode(ARequestItem requestItem, IJoypleResultCallback<ExternalOneTimeCode> callback) {
        // Sends the same product fields as a token request, plus the transaction token.
        JoypleHttpCall.call(itemRequest("/v1/pay/external/code", requestItem)
                        .addParameter("external_transaction_token", requestItem.getExternalTransactionToken()).build(),
                new ServerResponseHandler(TAG + "requestExternalOneTimeCode", result -> {
                    if (!result.isSuccess()) {
                        // A failure is rewrapped for the ExternalOneTimeCode type; its JSON is not
                        // parsed.
                        callback.onResult(JoypleResult.GetFailResult(result));
                        return;
                    }
                    // Only the JSON of a successful answer is turned into an ExternalOneTimeCode.
                    callback.onResult(JoypleResult.GetSuccessResult(new ExternalOneTimeCode(result.getContent())));
                }));
    }

    /** Keeps a store receipt; the answer holds its payment_key. */
    public static void requestSaveReceipt(Map<String, Object> params, IJoypleResultCallback<JSONObject> callback) {
        // The caller builds the whole receipt map; this method adds nothing beyond request()'s
        // base parameters.
        JoypleHttpCall.call(request(HttpMethod.POST, "/v1/pay/receipt").parameters(params).build(),
                new ServerResponseHandler(TAG + "requestSaveReceipt", callback));
    }

    /** The limits a user can choose from: {currency_code, payment_limits:[{label, price, selected}]}. */
    public static void requestPaymentLimitConfig(String userKey, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpCall.call(request(HttpMethod.GET, "/v1/pay/limit").addParameter("userkey", userKey).build(),
                new ServerResponseHandler(TAG + "requestPaymentLimitConfig", callback));
    }

    /** Sets the user's monthly payment limit; a negative price sets none. */
    public static void updatePaymentLimit(String userKey, String currencyCode, double price, IJoypleResultCallback<JSONObject> callback) {
        // The price goes as a double, e.g. currencyCode USD with price 9.99 asks for that limit,
        // and -1 asks for none.
        JoypleHttpCall.call(request(HttpMethod.POST, "/v1/pay/limit")
                        .addParameter("userkey", userKey)
                        .addParameter("currency_code", currencyCode)
                        .addParameter("price", price).build(),
                new ServerResponseHandler(TAG + "updatePaymentLimit", callback));
    }

    /** The user's subscriptions. */
    public static void requestSubscriptions(String userKey, IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        JoypleHttpCall.call(request(HttpMethod.GET, "/v1/pay/subscriptions").addParameter("userkey", userKey).build(),
                new ServerResponseHandler(TAG + "requestSubscriptions", result -> {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(result));
                        return;
                    }
                    List<SubscriptionInfo> subscriptions = new ArrayList<>();
                    JSONArray array = result.getContent().optJSONArray("subscriptions");
                    // A success without a subscriptions array gives an empty list, not a failure.
                    // The null check sits in the loop condition, so the loop does not run.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        subscriptions.add(new SubscriptionInfo(array.optJSONObject(i)));
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(subscriptions));
                }));
    }
}
