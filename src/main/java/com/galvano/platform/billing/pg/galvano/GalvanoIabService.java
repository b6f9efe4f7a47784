/*
 * Implements the billing service for the platform's own web payment gateway. Setup needs no
 * connection, so starting the service succeeds at once. A purchase first fetches crypto info, then
 * opens a payment web view through the proxy activity. Its result, or a payment-fail restore
 * lookup, becomes a GalvanoPurchase carrying the returned payment key. Item details come from the
 * bill server through a single-item or a list endpoint, chosen by how many product ids are
 * requested, and each JSON entry is wrapped in a GalvanoItemInfo.
 */
package com.galvano.platform.billing.pg.galvano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.pg.galvano.model.GalvanoItemInfo;
import com.galvano.platform.billing.pg.galvano.model.GalvanoPurchase;
import com.galvano.platform.billing.pg.galvano.model.GalvanoRequestItem;
import com.galvano.platform.billing.service.BaseIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalvanoIabService extends BaseIabService {

    private static final String TAG = JoypleUtil.GetClassTagName(GalvanoIabService.class);
    /**
     * Appended to the bill server URL to form the payment page opened in the web view.
     */
    private static final String BUY_URL = "/pg/payment";

    /**
     * Item info endpoints, used for exactly one id and for several ids respectively.
     */
    private static final String INFO_URL = "/v1/pay/query/itemInfo";
    private static final String INFO_LIST_URL = "/v1/pay/query/itemInfoList";

    public GalvanoIabService() {
        JoypleLogger.d(TAG + "Start Joyctiy IAP Module");
    }

    @Override
    public ARequestItem createRequestItem(String userKey, PurchaseRequest purchaseRequest) {
        return new GalvanoRequestItem(userKey, purchaseRequest);
    }

    @Override
    public void startIabService(Activity activity, IJoypleResultCallback<Void> cb) {
        // No gateway connection is needed, so the callback is answered synchronously.
        cb.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    protected void buyItem(Activity activity, ARequestItem requestItem, JSONObject purchaseExtraData, final IJoypleResultCallback<APurchase> cb) {
        // Crypto info must arrive before anything else, because its content is the key used below
        // to encrypt the user key; a failed fetch ends the purchase with that failure.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(result -> {
            if (!result.isSuccess()) {
                cb.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            try {
                Bundle intentParams = new Bundle();
                String billServerUrl = JoypleServer.getInstance().getBillServerUrl();
                // The outer bundle carries the page URL, and the payment parameters travel in a
                // nested bundle inside it.
                intentParams.putString("joyple_webview_url", billServerUrl + BUY_URL);

                Bundle params = new Bundle();
                params.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
                params.putString("market_code", "" + JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

                params.putString("product_id", requestItem.getProductId());
                params.putString("product_name", requestItem.getProductName());
                params.putString("extra_data", requestItem.toExtraJSONString());

                params.putString("lan", DeviceUtilsManager.getDeviceLanguage(activity));
                // Any server that is not live is flagged as sandbox with "1".
                params.putString("is_sandbox", JoypleGameInfoManager.GetInstance().isLiveServer() ? "0" : "1");
                params.putString("country", JoypleGameInfoManager.GetInstance().getBillingCountryCode());

                // Only the user key is encrypted; the product and character fields go as plain
                // strings.
                params.putString("userkey", CryptoUtil.AesEncryptWithCryptoInfo(requestItem.getUserKey(), result.getContent()));

                String characterId = "";
                String characterName = "";
                JoypleGameCharacter curGameCharacterInfo = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
                // With no current character, or a character missing a field, that field is sent as
                // an empty string.
                if (curGameCharacterInfo != null && curGameCharacterInfo.getCharacterId() != null) {
                    characterId = curGameCharacterInfo.getCharacterId();
                }
                if (curGameCharacterInfo != null && curGameCharacterInfo.getName() != null) {
                    characterName = curGameCharacterInfo.getName();
                }
                params.putString("character_id", characterId);
                params.putString("character_name", characterName);

                intentParams.putBundle("parmas", params);

                // The web view activity is loaded by name, so a missing class throws here and is
                // reported through the catch below.
                Class<?> webActivity = Class.forName("com.galvano.platform.common.webview.model.MarketWebViewActivity");
                Intent intent = new Intent(activity, webActivity);
                intent.putExtras(intentParams);

                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Extras are null when the activity returned no data.
                        Bundle extrasBundle = data != null && data.getExtras() != null ? data.getExtras() : null;
                        // The payment web view reports completion with result code 1.
                        if (resultCode == 1) {
                            if (extrasBundle != null) {
                                boolean isSuccess = extrasBundle.getBoolean("success");
                                if (!isSuccess) {
                                    int errorCode = extrasBundle.getInt("error_code");
                                    String errorMessage = extrasBundle.getString("error_type");

                                    // The web view's own error code and error type are passed
                                    // through unchanged.
                                    cb.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));

                                } else {
                                    /* add paymentKey */
                                    String paymentKey = extrasBundle.getString("payment_key");
                                    // The payment key from the web view is attached to the request
                                    // item before the purchase wraps it, so the purchase carries
                                    // that key.
                                    requestItem.setPaymentKey(paymentKey);

                                    GalvanoPurchase purchase = new GalvanoPurchase(requestItem);
                                    cb.onResult(JoypleResult.GetSuccessResult(purchase));
                                }
                            }
                        } else {
                            // For any other result code, missing extras are reported as a cancel;
                            // with extras present, the server's fail-restore list decides whether
                            // the payment went through.
                            if (extrasBundle == null) {
                                cb.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                            } else {
                                // The restore lookup is keyed by the billing user held in the game
                                // info manager.
                                JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), (restoreResult) -> {
                                    if (!restoreResult.isSuccess()) {
                                        cb.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                    } else {
                                        String paymentKey = extrasBundle.getString("payment_key");
                                        String paymentKeys = restoreResult.getContent().optString("payment_key");

                                        List<String> keys = BillingUtils.GetPaymentKeys(paymentKeys);
                                        // Only a payment key that the server lists turns the
                                        // unfinished flow into a success; a restore failure or an
                                        // unlisted key both report -501 with "User canceled.".
                                        if (keys.contains(paymentKey)) {
                                            requestItem.setPaymentKey(paymentKey);
                                            GalvanoPurchase purchase = new GalvanoPurchase(requestItem);

                                            cb.onResult(JoypleResult.GetSuccessResult(purchase));
                                        } else {
                                            cb.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception while building or launching the request, including the class
                // lookup and the encryption, is reported as -610.
                e.printStackTrace();
                cb.onResult(JoypleResult.GetFailResult(-610, "Crypto Info error."));
            }
        });
    }

    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> cb) {
        // An empty id list is answered with an empty success, without any network call.
        if (productIds.isEmpty()) {
            cb.onResult(JoypleResult.GetSuccessResult(new ArrayList<>()));
            return;
        } else if (productIds.size() == 1) {
            // One id goes to the single-item endpoint, whose result is a one-element list.
            requestItemDetail(productIds.get(0), cb);
        } else {
            requestItemDetailWithList(productIds, (result) -> {
                if (!result.isSuccess()) {
                    cb.onResult(result);
                } else {
                    // Entries whose id was not requested are dropped, in response order; the set
                    // makes each check constant time and collapses duplicate requested ids.
                    Set<String> productIdsSet = new HashSet<>(productIds);

                    List<AItemInfo> itemList = new ArrayList<>();
                    if (result.getContent() != null) {
                        for (AItemInfo info : result.getContent()) {
                            if (productIdsSet.contains(info.getProductId())) {
                                itemList.add(info);
                            }
                        }
                    }
                    cb.onResult(JoypleResult.GetSuccessResult(itemList));
                }
            });
        }
    }

    private void requestItemDetail(String productId, IJoypleResultCallback<List<AItemInfo>> cb) {
        String url = JoypleServer.getInstance().getBillServerUrl() + INFO_URL;
        // Sent as GET query parameters, with the client secret, market code and billing country
        // alongside the product id.
        JoypleHttpCall.call(
                new JoypleHttpRequest.Builder(url)
                        .method(HttpMethod.GET)
                        .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                        .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                        .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                        .addParameter("product_id", productId)
                        .build(),

                new ServerResponseHandler(TAG + "requestItemDetail", response -> {
                    if (!response.isSuccess()) {
                        cb.onResult(JoypleResult.GetFailResult(response));
                    } else {
                        List<AItemInfo> itemList = new ArrayList<>();
                        JSONObject content = response.getContent();
                        // A null content gives an empty list; otherwise the "item_info" object
                        // becomes the single entry.
                        if (content != null) {
                            itemList.add(new GalvanoItemInfo(content.optJSONObject("item_info")));
                        }
                        cb.onResult(JoypleResult.GetSuccessResult(itemList));
                    }
                }));
    }

    private void requestItemDetailWithList(List<String> productIds, IJoypleResultCallback<List<AItemInfo>> cb) {

        String url = JoypleServer.getInstance().getBillServerUrl() + INFO_LIST_URL;
        // Same query as the single-item call, except that the ids are joined with commas, so
        // ["a","b"] is sent as product_ids=a,b.
        JoypleHttpCall.call(
                new JoypleHttpRequest.Builder(url)
                        .method(HttpMethod.GET)
                        .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                        .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                        .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                        .addParameter("product_ids", String.join(",", productIds))
                        .build(),

                new ServerResponseHandler(TAG + "requestItemDetailWithList", response -> {
                    if (!response.isSuccess()) {
                        cb.onResult(JoypleResult.GetFailResult(response));
                    } else {
                        List<AItemInfo> itemList = new ArrayList<>();
                        JSONObject content = response.getContent();
                        if (content != null) {
                            // Here "item_info" is an array; a missing array yields an empty list,
                            // and each element is wrapped in order.
                            JSONArray itemInfoArray = content.optJSONArray("item_info");
                            if (itemInfoArray != null){
                                for (int i = 0; i < itemInfoArray.length(); i++) {
                                    itemList.add(new GalvanoItemInfo(itemInfoArray.optJSONObject(i)));
                                }
                            }
                        }
                        cb.onResult(JoypleResult.GetSuccessResult(itemList));
                    }
                }));
    }
}
