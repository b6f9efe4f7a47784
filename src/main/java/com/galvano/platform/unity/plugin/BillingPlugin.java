/*
 * Bridges Unity calls to the Joyple billing API. Each static entry point logs its arguments and
 * calls Joyple.Billing with an asynchronous callback. That callback turns the result into a
 * UnitySendObject addressed by the caller's callbackId, and adds JSON or map response data only
 * when the result succeeded. Custom payment UI is a two-step handshake. The provider set in
 * SetCustomPaymentUIProvider stores each PaymentUIController under a random id in the singleton's
 * map and sends that id to Unity. ExecutePaymentUIEvent later looks the controller up by that id
 * to carry out the chosen action.
 */
package com.galvano.platform.unity.plugin;

import android.content.Intent;

import com.galvano.platform.Joyple;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.ui.select.event.PaymentUIController;
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every entry point is static and reaches shared state only through GetInstance(), so callers
 * never need an instance.
 */
@SuppressWarnings("unused")
public class BillingPlugin extends UnityCommon
{
    /**
     * Uses no market country or user key, and forwards the result with only the default fields and
     * no response data.
     */
    public static void Init(String callbackId)
    {
        JoypleLogger.v(TAG + "Init ( callbackId : %s)", callbackId);

        Joyple.Billing.Init(getActivity(), result ->
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Init(callbackId)", result)
                        .build()
                        .SendUnityMessage()
        );
    }

    /**
     * Passes the market country code and user key straight through. The distinct method label lets
     * Unity tell this reply apart from the plain Init overload.
     */
    public static void Init(String callbackId, String marketCountryCode, String userKey)
    {
        JoypleLogger.v(TAG + "Init ( callbackId : %s, countryCode : %s, userKey : %s )", callbackId, marketCountryCode, userKey);

        Joyple.Billing.Init(getActivity(), marketCountryCode, userKey, result ->
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Init(callbackId, countryCode, userKey)", result)
                        .build()
                        .SendUnityMessage()
        );
    }

    /**
     * With false, the provider is cleared and success is reported at once. With true, nothing is
     * sent now; a reply with product details is sent each time the registered provider is invoked.
     */
    public static void SetCustomPaymentUIProvider(final String callbackId, boolean isCustomUIProvider)
    {
        JoypleLogger.v(TAG + "SetCustomPaymentUIProvider ( callbackId : %s , useCustomUI : %s)", callbackId, isCustomUIProvider);

        if (!isCustomUIProvider)
        {
            Joyple.Billing.setCustomPaymentUIProvider(null);

            // Sent before the method returns, because in this branch no provider lambda exists to
            // send a reply later.
            new UnitySendObject.Builder(callbackId, 1, true)
                    .methodName("SetCustomPaymentUIProvider(callbackID)")
                    .logTag(TAG)
                    .build()
                    .SendUnityMessage();
        }
        else
        {
            // Each invocation creates its own id, so several controllers can be waiting for Unity
            // at the same time.
            Joyple.Billing.setCustomPaymentUIProvider(uiController ->
            {
                try
                {
                    // The controller is stored before the message goes out, so a quick
                    // ExecutePaymentUIEvent call carrying this id cannot miss it in the map.
                    final String uniqId = UUID.randomUUID().toString();
                    GetInstance().mPaymentUIControllerMap.put(uniqId, uiController);

                    JSONObject json = new JSONObject();
                    json.put("uniq_id", uniqId);
                    json.put("product_name", uiController.getProductName());
                    json.put("product_display_price", uiController.getProductDisplayPrice());
                    json.put("external_benefit_badge", uiController.getExternalBenefitBadge());
                    json.put("external_benefit_description", uiController.getExtranlBenefitDescription());

                    new UnitySendObject.Builder(callbackId, 1, true)
                            .methodName("SetCustomPaymentUIProvider(callbackID)")
                            .responseData(json)
                            .logTag(TAG)
                            .build()
                            .SendUnityMessage();
                }
                catch (Exception e)
                {
                    JoypleLogger.e(TAG + "SetCustomPaymentUIProvider - JSONException : " + e.getMessage());
                }
            });
        }
    }

    /**
     * Second half of the custom UI handshake: uniqId is the "uniq_id" value Unity received. An
     * unknown id is logged and the method returns without acting.
     */
    public static void ExecutePaymentUIEvent(String uniqId, int uiEventNum)
    {
        JoypleLogger.v(TAG + "ExecutePaymentUIEvent ( uniqId : %s , eventType : %s )", uniqId, uiEventNum);
        // Numbers that map to anything other than MARKET, EXTERNAL or CANCEL end in the default
        // branch below, which only logs.
        PaymentUIEvent uiEvent = PaymentUIEvent.fromInt(uiEventNum);
        PaymentUIController uiController = GetInstance().mPaymentUIControllerMap.get(uniqId);
        if (uiController == null)
        {
            JoypleLogger.e(TAG + "ExecutePaymentUIEvent - uiController is null ( uniqId : %s )", uniqId);
            return;
        }

        // Each case hands control back to the billing flow through the controller; this method
        // sends no message to Unity itself.
        switch (uiEvent)
        {
            case MARKET:     uiController.executeMarket();   break;
            case EXTERNAL:   uiController.executeExternal(); break;
            case CANCEL:     uiController.cancel();          break;
            default:
                JoypleLogger.e(TAG + "ExecutePaymentUIEvent - Unknown PaymentUIEvent ( eventType : %s )", uiEventNum);
                break;
        }
    }

    /**
     * On success the content is wrapped as {"market_country_code": content}; on failure Unity gets
     * only the default fields.
     */
    public static void RequestMarketCountryCode(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestMarketCountryCode ( callbackId : %s )", callbackId);

        Joyple.Billing.RequestMarketCountryCode(result -> {
            UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestMarketCountryCode(callbackId)", result);

            if (result.isSuccess())
            {
                Map<String, Object> data = new HashMap<>();
                data.put("market_country_code", result.getContent());
                builder.responseData(data);
            }

            builder.build().SendUnityMessage();
        });

    }

    /**
     * A successful result with null content is replaced by an empty RestoreItemInfo, so Unity
     * always receives an info JSON on success.
     */
    public static void RestoreItems(String callbackId)
    {
        JoypleLogger.v(TAG + "RestoreItems ( callbackId : %s )", callbackId);

        Joyple.Billing.RestoreItems(getActivity(), result -> {
            UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreItems(callbackId)", result);

            if (result.isSuccess())
            {
                RestoreItemInfo content = result.getContent();
                if (content == null)
                {
                    content = new RestoreItemInfo();
                }
                builder.responseData(content.getInfoJson());
            }

            builder.build().SendUnityMessage();
        });

    }

    /**
     * Same reply shape as RestoreItems, but no activity is passed to the billing call.
     */
    public static void RestoreSubscriptionItems(String callbackId)
    {
        JoypleLogger.v(TAG + "RestoreSubscriptionItems ( callbackId : %s )", callbackId);

        Joyple.Billing.RestoreSubscriptionItems(result -> {
            UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreSubscriptionItems(callbackID)", result);

            if (result.isSuccess())
            {
                RestoreItemInfo content = result.getContent();
                if (content == null)
                {
                    content = new RestoreItemInfo();
                }
                builder.responseData(content.getInfoJson());
            }

            builder.build().SendUnityMessage();
        });
    }

    /**
     * skuArray is a comma-separated list. For example, "a,b" becomes ["a","b"]. Spaces are kept,
     * so "a, b" yields " b", and an empty string yields one empty SKU. The copy into an ArrayList
     * gives the billing call a resizable list.
     */
    public static void QueryInventoryItemInfo(String callbackId, boolean isSubscription, String skuArray)
    {
        JoypleLogger.v(TAG + "QueryInventoryItemInfo ( callbackId : %s, sku_array : %s )", callbackId, skuArray);

        Joyple.Billing.QueryInventory(isSubscription, new ArrayList<>(Arrays.asList(skuArray.split(","))), result ->
        {
            UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "QueryInventoryItemInfo(callbackId, skus)", result);

            if (result.isSuccess())
            {
                List<AItemInfo> contents = result.getContent();
                // Index used to build the "item" keys. It matches the iteration order of contents.
                int itemCount = 0;
                // Items are sent under the keys "item0" .. "itemN" next to a "count" entry
                JSONObject itemDatas = new JSONObject();
                try
                {
                    // For example, two items produce {"count":2,"item0":{...},"item1":{...}}.
                    itemDatas.put("count", contents.size());
                    for (AItemInfo item : contents)
                    {
                        JSONObject itemInfo = item.getItemInfo();
                        itemDatas.put("item" + itemCount, itemInfo);
                        itemCount++;
                    }
                    // Only reached if every put succeeded. If a JSONException occurs, the catch
                    // swallows it and the message is sent without response data.
                    builder.responseData(itemDatas);

                } catch (JSONException ignore) {}
            }

            builder.build().SendUnityMessage();
        });
    }

    /**
     * The JSON string is parsed by PurchaseRequest.builder. On success the content is returned to
     * Unity under "payment_key".
     */
    public static void BuyItem(String callbackId, String purchaseRequestJson)
    {
        JoypleLogger.v(TAG + "BuyItem ( callbackId : %s, purchaseRequestJson : %s)", callbackId, purchaseRequestJson);

        PurchaseRequest purchaseRequest = PurchaseRequest.builder(purchaseRequestJson).build();
        Joyple.Billing.BuyItem(getActivity(), purchaseRequest, result -> {
            UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "BuyItem(callbackId, itemInfo)", result);

            if (result.isSuccess())
            {
                Map<String, Object> data = new HashMap<>();
                data.put("payment_key", result.getContent());
                builder.responseData(data);
            }

            builder.build().SendUnityMessage();
        });
    }

    /**
     * Builds the request from the product id and payload alone, and replies with the same
     * "payment_key" shape as BuyItem.
     */
    public static void BuyItemWithExternalPurchase(String callbackId, String productId, String developerPayload)
    {
        JoypleLogger.v(TAG + "BuyItemWithExternalPurchase ( callbackId : %s, productId : %s, devlopePayload : %s )", callbackId, productId, developerPayload);

        PurchaseRequest purchaseRequest = PurchaseRequest.builder()
                .productId(productId)
                .developerPayload(developerPayload)
                .build();
        Joyple.Billing.BuyItemWithExternalPurchase(getActivity(), purchaseRequest, result -> {
            UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "BuyItemWithExternalPayment(callbackId, itemInfo)", result);

            if (result.isSuccess())
            {
                Map<String, Object> data = new HashMap<>();
                data.put("payment_key", result.getContent());
                builder.responseData(data);
            }

            builder.build().SendUnityMessage();
        });
    }

    /**
     * Each subscription's raw data becomes one element of the "subscriptions" array. A null list
     * becomes empty, giving {"subscriptions":[]}.
     */
    public static void RequestSubscriptions(String callbackId)
    {
        JoypleLogger.v(TAG + "ReqeusetSubscriptions ( callbackId : %s )", callbackId);

        Joyple.Billing.RequestSubscriptions(result -> {
            UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeusetSubscriptions(callbackID)", result);

            if (result.isSuccess())
            {
                try
                {
                    List<SubscriptionInfo> subscriptions = result.getContent();
                    if (subscriptions == null)
                    {
                        subscriptions = new ArrayList<>();
                    }
                    JSONObject json = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (SubscriptionInfo subscription : subscriptions)
                    {
                        jsonArray.put(subscription.getRawData());
                    }

                    json.put("subscriptions", jsonArray);

                    builder.responseData(json);
                }
                catch (JSONException ignore)
                {

                }
            }

            builder.build().SendUnityMessage();
        });
    }

    /**
     * The result is forwarded with only the default fields.
     */
    public static void ShowPaymentLimitUI(String callbackId)
    {
        JoypleLogger.v(TAG + "ShowPaymentLimitUI ( callbackId : %s )", callbackId);

        Joyple.Billing.ShowPaymentLimitUI(getActivity(), result ->
            UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowPaymentLimitUI(callbackID)", result)
                    .build()
                    .SendUnityMessage()
        );
    }

    /**
     * Hands activity results to JoypleBillingService so flows it started can receive them; the
     * plugin itself does nothing else with them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        JoypleBillingService.GetInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(BillingPlugin.class);
    /**
     * Holder idiom: the JVM creates the instance once, when GetInstance first touches this class,
     * without explicit locking.
     */
    private static final class BillingPluginHolder
    {
        public static final BillingPlugin instance = new BillingPlugin();
    }

    public static BillingPlugin GetInstance()
    {
        return BillingPluginHolder.instance;
    }

    /**
     * Maps a uniqId sent to Unity to its PaymentUIController. It is concurrent because entries are
     * added in the provider callback and read in ExecutePaymentUIEvent, which may run on different
     * threads.
     */
    private final Map<String, PaymentUIController> mPaymentUIControllerMap = new ConcurrentHashMap<>();
}
