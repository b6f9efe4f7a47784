package com.galvano.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's bill server: the games' products, payments with their keys and kept
 * receipts, the users' payment limits, and the payment gateway's pages. The gateway is a billing
 * stand-in: its pages answer that the payment was not made; only tests set {@link #paid}.
 */
public final class BillingApi {
    /** The receipt of this payment is kept already. */
    static final int ALREADY_SAVED = -3510;
    static final int INVALID_RECEIPT = -3511;
    static final int LIMIT_EXCEEDED = -435;
    static final double[] LIMITS = {50, 100, 300, -1};

    /** Set by tests alone: the gateway's pages then take the payment. */
    static volatile boolean paid;

    /** Products per game code and product id. */
    private static final Map<String, JSONObject> ITEMS = new ConcurrentHashMap<>();
    /** Payments by payment key; their "status" is "issued" until the payment is completed. */
    private static final Map<String, JSONObject> PAYMENTS = new ConcurrentHashMap<>();
    private static final List<JSONObject> ORDER = new CopyOnWriteArrayList<>();
    /** Payment limits per game code and user key; none is -1. */
    private static final Map<String, Double> USER_LIMITS = new ConcurrentHashMap<>();

    private BillingApi() {
    }

    /** Registers a product of a game, as its console would: its price (e.g. "1.99") in a currency (ISO code, e.g. USD). */
    public static void addItem(int gameCode, String productId, String title, String priceText, String currency) throws Exception {
        double price = Double.parseDouble(priceText);
        String symbol = java.util.Currency.getInstance(currency).getSymbol(java.util.Locale.US);
        ITEMS.put(gameCode + "/" + productId, new JSONObject().put("product_id", productId).put("item_type", "inapp")
                .put("title", title).put("description", title).put("price", price).put("original_price", price)
                .put("currency", currency).put("currency_symbol", symbol).put("display_price", symbol + price)
                .put("reward_points", 0).put("reward_bonus_points", 0).put("icon_url", ""));
    }

    private static JSONObject item(CommonApi.Game game, String productId) throws Backend.ApiError {
        JSONObject item = ITEMS.get(game.code + "/" + productId);
        if (item == null) throw new Backend.ApiError(-3513, "UNKNOWN_PRODUCT");
        return item;
    }

    /** A user's completed payments, oldest first. */
    private static List<JSONObject> completed(CommonApi.Game game, String userKey) {
        List<JSONObject> completed = new ArrayList<>();
        for (JSONObject payment : ORDER) {
            if (payment.optInt("game") == game.code && payment.optString("userkey").equals(userKey)
                    && payment.optString("status").equals("completed")) completed.add(payment);
        }
        return completed;
    }

    private static double spent(CommonApi.Game game, String userKey) {
        double spent = 0;
        for (JSONObject payment : completed(game, userKey)) spent += payment.optDouble("product_price");
        return spent;
    }

    /** A new payment of a known product for a user, within the user's limit. */
    private static JSONObject createPayment(CommonApi.Game game, String userKey, String productId, Backend.Request request) throws Exception {
        JSONObject item = item(game, productId);
        double limit = USER_LIMITS.getOrDefault(game.code + "/" + userKey, -1.0);
        if (limit >= 0 && spent(game, userKey) + item.getDouble("price") > limit) throw new Backend.ApiError(LIMIT_EXCEEDED, "PAYMENT_LIMIT_EXCEEDED");
        String key = "PK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JSONObject payment = new JSONObject().put("game", game.code).put("payment_key", key).put("userkey", userKey)
                .put("product_id", productId).put("product_name", request.params.optString("product_name", item.getString("title")))
                .put("product_price", item.getDouble("price")).put("item_type", request.params.optString("item_type", "inapp"))
                .put("developer_payload", request.params.optString("developer_payload")).put("status", "issued");
        PAYMENTS.put(key, payment);
        ORDER.add(payment);
        return payment;
    }

    private static void complete(JSONObject payment, String orderId, String token, String receipt) throws Exception {
        payment.put("status", "completed").put("order_id", orderId).put("token", token).put("receipt", receipt)
                .put("purchase_time", System.currentTimeMillis());
    }

    private static JSONObject payment(CommonApi.Game game, String key) throws Backend.ApiError {
        JSONObject payment = PAYMENTS.get(key);
        if (payment == null || payment.optInt("game") != game.code) throw new Backend.ApiError(INVALID_RECEIPT, "UNKNOWN_PAYMENT_KEY");
        return payment;
    }

    /** The gateway's page: it tells the web view's JoypleData bridge what became of the payment. */
    private static Backend.Page page(JSONObject payment, Backend.ApiError error) throws Exception {
        StringBuilder script = new StringBuilder();
        if (payment != null) script.append(bridge("send_data", new JSONObject().put("payment_key", payment.getString("payment_key"))));
        if (error == null && payment != null && paid) {
            complete(payment, "PG." + payment.getString("payment_key"), "", "");
            script.append(bridge("pg_complete", new JSONObject().put("payment_key", payment.getString("payment_key"))));
        } else {
            int code = error == null ? -3514 : error.code;
            script.append(bridge("pg_fail", new JSONObject().put("error_code", code).put("error_type", error == null ? "NOT_PAID" : error.getMessage())));
        }
        String product = payment == null ? "" : payment.getString("product_name") + " " + payment.getDouble("product_price");
        return new Backend.Page("text/html", "<html><body><p>Payment gateway stand-in: " + product.replace("<", "&lt;") + "</p><script>\n" + script + "</script></body></html>");
    }

    private static String bridge(String action, JSONObject param) throws Exception {
        String json = new JSONObject().put("action", action).put("param", param).toString();
        return "JoypleData.joypleResponse('" + json.replace("\\", "\\\\").replace("'", "\\'") + "');\n";
    }

    private static JSONObject limits(CommonApi.Game game, String userKey) throws Exception {
        double current = USER_LIMITS.getOrDefault(game.code + "/" + userKey, -1.0);
        JSONArray items = new JSONArray();
        for (double limit : LIMITS) {
            items.put(new JSONObject().put("label", limit < 0 ? "" : "$" + (int) limit).put("price", limit).put("selected", limit == current));
        }
        return new JSONObject().put("currency_code", "USD").put("payment_limits", items);
    }

    static void register() {
        Backend.route("GET", "/bill/v1/pay/query/itemInfo", request ->
                new JSONObject().put("item_info", item(CommonApi.authorizedGame(request), request.require("product_id"))));
        Backend.route("GET", "/bill/v1/pay/query/itemInfoList", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            JSONArray items = new JSONArray();
            for (String id : request.require("product_ids").split(",")) {
                JSONObject item = ITEMS.get(game.code + "/" + id);
                if (item != null) items.put(item);
            }
            return new JSONObject().put("item_info", items);
        });
        Backend.route("POST", "/bill/v1/pay/token", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            JSONObject payment = createPayment(game, request.require("userkey"), request.require("product_id"), request);
            return new JSONObject().put("payment_key", payment.getString("payment_key"));
        });
        Backend.route("POST", "/bill/v1/pay/external/code", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            JSONObject payment = createPayment(game, request.require("userkey"), request.require("product_id"), request);
            String code = UUID.randomUUID().toString();
            payment.put("one_time_code", code);
            return new JSONObject().put("one_time_code", code).put("payment_url", Backend.url() + "/bill/pg/external?code=" + code);
        });
        // a store receipt: kept once, for the payment key it was issued for and the product bought
        Backend.route("POST", "/bill/v1/pay/receipt", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            JSONObject payment = payment(game, request.require("payment_key"));
            JSONObject receipt = new JSONObject(request.require("receipt"));
            String token = receipt.optString("purchaseToken");
            for (JSONObject other : ORDER) {
                if (other != payment && !token.isEmpty() && token.equals(other.optString("token"))) throw new Backend.ApiError(ALREADY_SAVED, "ALREADY_SAVED_RECEIPT");
            }
            if (payment.optString("status").equals("completed")) throw new Backend.ApiError(ALREADY_SAVED, "ALREADY_SAVED_RECEIPT");
            if (!payment.optString("userkey").equals(request.params.optString("userkey")) || !receipt.optString("productId").equals(payment.optString("product_id"))
                    || receipt.optInt("purchaseState", 0) != 0 || token.isEmpty()) throw new Backend.ApiError(INVALID_RECEIPT, "INVALID_RECEIPT");
            payment.put("item_type", request.params.optString("item_type", "inapp"));
            complete(payment, request.params.optString("order_id"), token, receipt.toString());
            return new JSONObject().put("payment_key", payment.getString("payment_key"));
        });
        Backend.route("GET", "/bill/v1/pay/info", request -> {
            JSONObject payment = payment(CommonApi.authorizedGame(request), request.require("payment_key"));
            JSONObject data = new JSONObject();
            for (String key : new String[] {"payment_key", "userkey", "product_id", "product_name", "product_price", "developer_payload"}) data.put(key, payment.get(key));
            return data;
        });
        // restore from kept receipts: the payment keys of the user's completed payments
        Backend.route("GET", "/bill/v1/pay/restore", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String userKey = request.require("userkey");
            StringBuilder keys = new StringBuilder();
            for (JSONObject payment : completed(game, userKey)) {
                keys.append(keys.length() == 0 ? "" : ",").append(payment.getString("payment_key"));
            }
            return new JSONObject().put("payment_key", keys.toString());
        });
        Backend.route("GET", "/bill/v1/pay/subscriptions", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String userKey = request.require("userkey");
            JSONArray subscriptions = new JSONArray();
            for (JSONObject payment : completed(game, userKey)) {
                if (payment.optString("item_type").equals("subs")) {
                    subscriptions.put(new JSONObject().put("payment_key", payment.get("payment_key")).put("product_id", payment.get("product_id"))
                            .put("order_id", payment.get("order_id")).put("purchase_time", payment.get("purchase_time")));
                }
            }
            return new JSONObject().put("subscriptions", subscriptions);
        });
        Backend.route("GET", "/bill/v1/pay/limit", request -> limits(CommonApi.authorizedGame(request), request.require("userkey")));
        Backend.route("POST", "/bill/v1/pay/limit", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String userKey = request.require("userkey");
            double price = Double.parseDouble(request.require("price"));
            boolean offered = false;
            for (double limit : LIMITS) offered |= limit == price;
            if (!offered || !request.params.optString("currency_code").equals("USD")) throw new Backend.ApiError(-3515, "INVALID_PAYMENT_LIMIT");
            USER_LIMITS.put(game.code + "/" + userKey, price);
            return limits(game, userKey);
        });
        // the payment gateway, opened in the SDK's web view with the purchase and the encrypted user key
        Backend.route("GET", "/bill/pg/payment", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            try {
                return page(createPayment(game, game.decrypt(request.require("userkey")), request.require("product_id"), request), null);
            } catch (Backend.ApiError e) {
                return page(null, e);
            }
        });
        // the page of an external payment, by its one-time code (good once)
        Backend.route("GET", "/bill/pg/external", request -> {
            String code = request.require("code");
            for (JSONObject payment : ORDER) {
                if (code.equals(payment.optString("one_time_code"))) {
                    payment.remove("one_time_code");
                    return page(payment, null);
                }
            }
            return page(null, new Backend.ApiError(-3516, "INVALID_ONE_TIME_CODE"));
        });
    }
}
