/*
 * Runs the billing jobs of BillingPlugin as a Unity game calls them, reading each reply back by
 * callback id through the UnityMessages rule. A reply is JSON with status 1 and response_data on
 * success, or status 0 with error_code and no response_data; the data and assertError helpers hold
 * every reply to this. setUp registers "gem" as an in-app product and "vip" as a subscription with
 * both BillingApi and FakePlay, and most tests run start() to call BillingPlugin.Init first.
 * Purchases end either in a FakePlay flow, finished by PlayPayments.pay, or in a web payment page
 * that runPage opens and drives through its JavaScript bridge; BillingApi's paid flag decides
 * whether that page's payment goes through.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.FakePlay;
import com.android.billingclient.api.PlayPayments;
import com.galvano.backend.BillingApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.UnityMessages;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.model.MarketWebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The billing jobs as a Unity game runs them through BillingPlugin; Play is FakePlay where a test says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakePlay.Builder.class)
public class BillingPluginTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private Activity activity;
    private CommonApi.Game game;

    @Before
    public void setUp() throws Exception {
        PlayPayments.reset();
        activity = TestSdk.activity();
        // BillingPlugin's calls take no activity, so the test activity is set on
        // UnityPlayer.currentActivity before init.
        UnityPlayer.currentActivity = activity;
        game = TestSdk.game();
        TestSdk.init(activity, game);
        // BillingApi gets the price as text with its currency, while FakePlay gets it in micros:
        // 1.99 × 1,000,000 is 1_990_000, so both sides agree on $1.99.
        BillingApi.addItem(game.code, "gem", "Gem", "1.99", "USD");
        BillingApi.addItem(game.code, "vip", "VIP", "4.99", "USD");
        FakePlay.addProduct("gem", "inapp", 1_990_000);
        FakePlay.addProduct("vip", "subs", 4_990_000);
    }

    @After
    public void tearDown() throws Exception {
        // paid is a static field, so it is turned off after each test; otherwise a test that
        // turned it on would leave payments passing for the next one.
        paid(false);
    }

    /** The payment gateway stand-in takes payments: only tests may set this. */
    static void paid(boolean paid) throws Exception {
        // The field is private and static, so it is reached by reflection and set with null as the
        // target.
        java.lang.reflect.Field field = BillingApi.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        // The message shows the whole reply when status is not 1, which shows the error code a
        // failing call gave.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply.getJSONObject("response_data");
    }

    private static void assertError(int code, JSONObject reply) throws Exception {
        assertEquals(0, reply.getInt("status"));
        assertEquals(reply.toString(), code, reply.getInt("error_code"));
        // An error reply must carry no response_data at all.
        assertTrue(!reply.has("response_data"));
    }

    private void start() throws Exception {
        BillingPlugin.Init("init", "kr", "user-1");
        // Init answers under its own callback id; status 1 is needed before any other billing call
        // in these tests.
        assertEquals(1, unity.reply("init").getInt("status"));
    }

    /** Play's billing flow for the product; returns the payment key the SDK gave it. */
    private FakePlay launched() {
        // Waits until FakePlay has a launched flow with its profileId set, the payment key the SDK
        // gave Play; a test that clears profileId makes the next call wait for a new flow instead
        // of returning the old one.
        return TestSdk.await(() -> FakePlay.last != null && FakePlay.last.profileId != null ? FakePlay.last : null);
    }

    /** The page the SDK opened in its web view, run as a browser would: its first `calls` bridge calls, then close if asked. */
    private void runPage(int calls, boolean close) throws Exception {
        // The SDK opens the page through JoypleProxyActivity; other started intents are skipped
        // until that one comes.
        Activity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, TestSdk.await(() -> {
            android.content.Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(JoypleProxyActivity.class.getName()) ? next : null;
        })).setup().get();
        // The proxy starts the web view activity for a result, and that activity is built from the
        // same intent.
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        MarketWebViewActivity web = Robolectric.buildActivity(MarketWebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(JR.id("joyple_webview_content"));
        String html;
        // The loaded URL is fetched and its HTML read as UTF-8, in place of a browser running the
        // page.
        try (java.io.InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page speaks to the SDK through the "JoypleData" interface; its joypleResponse method
        // is called by reflection, as the page's script would.
        Object bridge = shadowOf(view).getJavascriptInterface("JoypleData");
        Method respond = bridge.getClass().getMethod("joypleResponse", String.class);
        respond.setAccessible(true);
        Matcher call = Pattern.compile("joypleResponse\\('(.*)'\\);").matcher(html);
        // Each joypleResponse('...') in the HTML is replayed in order, with \' and \\ turned back
        // into ' and \; with calls = -1 the count never matches, so every call runs, while 1 runs
        // only the first.
        for (int i = 0; i != calls && call.find(); i++) {
            respond.invoke(bridge, call.group(1).replace("\\'", "'").replace("\\\\", "\\"));
        }
        // Idling the main looper lets the work posted by the bridge calls finish before the page
        // is closed or its result read.
        shadowOf(Looper.getMainLooper()).idle();
        if (close) web.findViewById(JR.id("webview_close")).performClick();
        // The web activity's result code and intent go back to the proxy as its activity result,
        // as the system would deliver them.
        shadowOf(proxy).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private void initPg() {
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        // Init with "PG_JOYPLE" as the last name argument; in the test that uses it, purchases go
        // to the web payment page driven by runPage.
        Joyple.Init(activity, game.secret, game.code, "PG_JOYPLE", result::set);
        assertTrue(TestSdk.await(result::get).isSuccess());
    }

    @Test
    public void initWithCountryAndUserKeyJoinsTheBillingUser() throws Exception {
        start();
        // The user key passed to Init becomes the billing user.
        assertEquals("user-1", Joyple.GetBillingUser());
        BillingPlugin.RequestMarketCountryCode("country");
        // The country "kr" given to Init comes back upper-cased as "KR".
        assertEquals("KR", data(unity.reply("country")).getString("market_country_code"));
    }

    @Test
    public void itemInfoFromPlay() throws Exception {
        start();
        // "none" is unknown to Play, so only gem is returned: count 1, under the key item0.
        BillingPlugin.QueryInventoryItemInfo("q", false, "gem,none");
        JSONObject items = data(unity.reply("q"));
        assertEquals(1, items.getInt("count"));
        assertEquals("$1.99", items.getJSONObject("item0").getString("display_price"));
        // price is the number 1.99 alongside the display text "$1.99".
        assertEquals(1.99, items.getJSONObject("item0").getDouble("price"), 0);
    }

    @Test
    public void itemInfoAndBuyingThroughTheOwnGatewayPage() throws Exception {
        initPg();
        BillingPlugin.Init("init", "us", "user-1");
        assertEquals(1, unity.reply("init").getInt("status"));
        BillingPlugin.QueryInventoryItemInfo("list", false, "gem,vip,none");
        // Of "gem,vip,none" the two known items are listed.
        assertEquals(2, data(unity.reply("list")).getInt("count"));
        BillingPlugin.QueryInventoryItemInfo("one", false, "none");
        // A list holding only unknown ids is an error, -3513, rather than an empty list.
        assertError(-3513, unity.reply("one"));

        BillingPlugin.BuyItem("unpaid", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        runPage(-1, false);
        // With paid off, running all the page's calls ends the purchase with -3514.
        assertError(-3514, unity.reply("unpaid"));

        paid(true);
        BillingPlugin.BuyItem("paid", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        runPage(-1, false);
        String key = data(unity.reply("paid")).getString("payment_key");
        // A payment through the page gives a key starting with "PK".
        assertTrue(key.startsWith("PK"));

        // paid, but the page was closed before it answered: the kept receipt restores the payment
        BillingPlugin.BuyItem("closed", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        // Only the first bridge call runs before the page is closed.
        runPage(1, true);
        assertTrue(data(unity.reply("closed")).getString("payment_key").startsWith("PK"));
        paid(false);
        BillingPlugin.BuyItem("gone", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        runPage(1, true);
        // With paid off and the page closed early, no receipt is there to restore, and the
        // purchase ends with -501.
        assertError(-501, unity.reply("gone"));
    }

    @Test
    public void buyThroughGooglePlay() throws Exception {
        start();
        BillingPlugin.BuyItem("b", "{\"product_id\":\"gem\",\"product_name\":\"Gem\",\"developer_payload\":\"d-1\"}");
        FakePlay play = launched();
        // The Play flow gets the billing user as its account id.
        assertEquals("user-1", play.accountId);
        // State 0 completes the purchase in Play.
        PlayPayments.pay(play, "gem", 0);
        assertEquals(play.profileId, data(unity.reply("b")).getString("payment_key"));
        // The purchase is consumed once, with the token built from the product and the payment
        // key.
        assertEquals(List.of("token-gem-" + play.profileId), FakePlay.CONSUMED);
        // The reply names the plugin method it answers.
        assertEquals("BuyItem(callbackId, itemInfo)", unity.reply("b").getString("method_name"));
    }

    @Test
    public void unpaidOrUnknownPurchasesAnswerWithTheirErrors() throws Exception {
        start();
        BillingPlugin.BuyItem("cancel", "{\"product_id\":\"gem\"}");
        // The Play sheet is set to close unpaid before it is launched.
        PlayPayments.closeSheetUnpaid();
        launched();
        // A purchase closed without payment ends with -501.
        assertError(-501, unity.reply("cancel"));
        BillingPlugin.BuyItem("none", "{\"product_id\":\"none\"}");
        // An unknown product ends with error code 5.
        assertError(5, unity.reply("none"));
        BillingPlugin.BuyItem("junk", "not json");
        // Item info that is not JSON also ends with error code 5.
        assertError(5, unity.reply("junk"));
    }

    @Test
    public void overThePaymentLimitTheDialogEndsThePurchase() throws Exception {
        start();
        AtomicReference<JoypleResult<JSONObject>> limit = new AtomicReference<>();
        // The payment limit for user-1 is set to 50 USD.
        com.galvano.platform.billing.JoypleIabAPI.updatePaymentLimit("user-1", "USD", 50, limit::set);
        assertTrue(TestSdk.await(limit::get).isSuccess());
        BillingApi.addItem(game.code, "chest", "Chest", "60", "USD");
        // The chest costs 60 USD, 60_000_000 micros, above the 50 USD limit.
        FakePlay.addProduct("chest", "inapp", 60_000_000);
        BillingPlugin.BuyItem("b", "{\"product_id\":\"chest\"}");
        android.app.Dialog dialog = TestSdk.await(ShadowDialog::getLatestDialog);
        assertEquals("This purchase exceeds your payment limit.",
                ((android.widget.TextView) dialog.findViewById(JR.id("joyple_dialog_main_content_txt"))).getText().toString());
        // No reply for "b" is sent while the limit dialog is open.
        assertTrue(unity.text().indexOf("\"callback_id\":\"b\"") < 0);
        dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        // Confirming the dialog ends the purchase with -435.
        assertError(-435, unity.reply("b"));
    }

    @Test
    public void customPaymentChoiceHandshake() throws Exception {
        // The payment mode is set in the game's SDK settings before start() runs Init.
        game.sdk.put("payment_method_mode_type", "IN_APP_AND_EXTERNAL").put("external_payment_launch_type", "IN_APP_WEBVIEW");
        start();
        // The custom payment UI is registered under the callback id "ui".
        BillingPlugin.SetCustomPaymentUIProvider("ui", true);
        paid(true);

        BillingPlugin.BuyItem("market", "{\"product_id\":\"gem\",\"product_name\":\"Gem\",\"external_benefit_badge\":\"+10%\"}");
        // Each BuyItem sends its choice details to "ui"; the first purchase's choice is the first
        // of those replies.
        JSONObject choice = data(unity.replies("ui", 1).get(0));
        assertEquals("Gem", choice.getString("product_name"));
        assertEquals("$1.99", choice.getString("product_display_price"));
        assertEquals("+10%", choice.getString("external_benefit_badge"));
        // keep_callback is true, so the same "ui" callback keeps getting a message per purchase.
        assertTrue(unity.replies("ui", 1).get(0).getBoolean("keep_callback"));
        // An event with an unknown id does not disturb the pending choice: the right id that
        // follows still launches Play.
        BillingPlugin.ExecutePaymentUIEvent("unknown-id", 1);
        // Choice 1 goes to the Play purchase flow.
        BillingPlugin.ExecutePaymentUIEvent(choice.getString("uniq_id"), 1);
        FakePlay play = launched();
        PlayPayments.pay(play, "gem", 0);
        assertEquals(play.profileId, data(unity.reply("market")).getString("payment_key"));

        BillingPlugin.BuyItem("external", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        // The second purchase's choice is the second "ui" reply; choice 2 opens the web payment
        // page.
        BillingPlugin.ExecutePaymentUIEvent(data(unity.replies("ui", 2).get(1)).getString("uniq_id"), 2);
        runPage(-1, false);
        assertTrue(data(unity.reply("external")).getString("payment_key").startsWith("PK"));

        BillingPlugin.BuyItem("cancel", "{\"product_id\":\"gem\"}");
        BillingPlugin.ExecutePaymentUIEvent(data(unity.replies("ui", 3).get(2)).getString("uniq_id"), 3);
        // Choice 3 ends the purchase with -501.
        assertError(-501, unity.reply("cancel"));
        // Three purchases gave exactly three "ui" messages, one each.
        assertEquals(3, unity.replies("ui", 3).size());
    }

    @Test
    public void buyThroughExternalPaymentInPlaysBillingProgramUnpaid() throws Exception {
        // An external-only mode with Play's market API on sends the purchase to the web page and
        // gives Play an external link.
        game.sdk.put("payment_method_mode_type", "EXTERNAL_ONLY").put("external_payment_launch_type", "IN_APP_WEBVIEW")
                .put("use_market_api", true).put("external_exposure_type", "EXTERNAL_OFFERS");
        start();
        BillingPlugin.BuyItem("b", "{\"product_id\":\"gem\",\"product_name\":\"Gem\"}");
        runPage(-1, false);
        // The link given to Play points at the SDK's external payment page.
        assertTrue(FakePlay.last.externalLink.contains("/bill/pg/external?code="));
        // With paid off the external purchase ends with -3514.
        assertError(-3514, unity.reply("b"));
    }

    @Test
    public void restoreItemsAndSubscriptionsSavesTheirReceipts() throws Exception {
        start();
        // bought in Play, but the game was gone before Play answered
        BillingPlugin.BuyItem("gem", "{\"product_id\":\"gem\"}");
        // The gem flow is launched but never paid.
        String gemKey = launched().profileId;
        // Clearing profileId makes the next launched() wait for the vip flow instead of returning
        // this one.
        FakePlay.last.profileId = null;
        BillingPlugin.BuyItem("vip", "{\"product_id\":\"vip\",\"is_subscription\":true}");
        String vipKey = launched().profileId;
        // Play then reports both purchases as owned, with the account and the payment keys the SDK
        // gave them.
        FakePlay.OWNED.put("inapp", new ArrayList<>(List.of(PlayPayments.purchase("gem", 0, "user-1", gemKey))));
        FakePlay.OWNED.put("subs", new ArrayList<>(List.of(PlayPayments.purchase("vip", 0, "user-1", vipKey))));

        BillingPlugin.RestoreItems("items");
        JSONObject items = data(unity.reply("items"));
        // The restored gem purchase comes back as its payment key; none is external, since it has
        // an account and key.
        assertEquals(new JSONArray().put(gemKey).toString(), items.getJSONArray("payment_keys").toString());
        assertEquals(0, items.getJSONArray("external_purchases").length());
        BillingPlugin.RestoreSubscriptionItems("subs");
        assertEquals(new JSONArray().put(vipKey).toString(), data(unity.reply("subs")).getJSONArray("payment_keys").toString());
        // Both restores consume their purchases, gem then vip.
        assertEquals(List.of("token-gem-" + gemKey, "token-vip-" + vipKey), FakePlay.CONSUMED);

        // a receipt kept already is not restored again, but Play's purchase is consumed
        FakePlay.OWNED.put("inapp", new ArrayList<>(List.of(PlayPayments.purchase("gem", 0, "user-1", gemKey))));
        BillingPlugin.RestoreItems("again");
        // The gem receipt is kept already, so no key is returned this time.
        assertEquals(0, data(unity.reply("again")).getJSONArray("payment_keys").length());
        // Play's purchase is still consumed, which makes three consumes in all.
        assertEquals(3, FakePlay.CONSUMED.size());
    }

    @Test
    public void buyWithAnExternalPurchaseFoundByRestore() throws Exception {
        start();
        // A purchase with no account or payment key counts as external.
        FakePlay.OWNED.put("inapp", new ArrayList<>(List.of(PlayPayments.purchase("gem", 0, null, null))));
        BillingPlugin.BuyItemWithExternalPurchase("early", "gem", "p");
        // Before a restore has found it, buying with that external purchase ends with -3524.
        assertError(-3524, unity.reply("early"));
        BillingPlugin.RestoreItems("r");
        JSONObject external = data(unity.reply("r")).getJSONArray("external_purchases").getJSONObject(0);
        // The restore lists the external purchase with its product id.
        assertEquals("gem", external.getString("product_id"));

        BillingPlugin.BuyItemWithExternalPurchase("x", "gem", "payload-1");
        assertTrue(data(unity.reply("x")).getString("payment_key").startsWith("PK"));
        // Buying with it gives a "PK" key and consumes the purchase; its token ends in "null"
        // because it had no key.
        assertEquals(List.of("token-gem-null"), FakePlay.CONSUMED);
        BillingPlugin.BuyItemWithExternalPurchase("twice", "gem", "payload-1");
        // The same external purchase cannot be used twice: -3524.
        assertError(-3524, unity.reply("twice"));
    }

    @Test
    public void subscriptionsList() throws Exception {
        start();
        BillingPlugin.BuyItem("vip", "{\"product_id\":\"vip\",\"is_subscription\":true}");
        PlayPayments.pay(launched(), "vip", 0);
        String key = data(unity.reply("vip")).getString("payment_key");
        BillingPlugin.RequestSubscriptions("s");
        JSONArray subscriptions = data(unity.reply("s")).getJSONArray("subscriptions");
        assertEquals(1, subscriptions.length());
        // The listed subscription carries the same payment key the purchase gave.
        assertEquals(key, subscriptions.getJSONObject(0).getString("payment_key"));
        assertEquals("vip", subscriptions.getJSONObject(0).getString("product_id"));
    }

    @Test
    public void pendingPurchaseCompletedLaterIsReportedThroughTheStatusListener() throws Exception {
        AtomicReference<JoypleStatusManager.Status> status = new AtomicReference<>();
        Joyple.SetStatusListener(status::set);
        start();
        BillingPlugin.BuyItem("b", "{\"product_id\":\"gem\"}");
        FakePlay play = launched();
        // Paying with state 4 ends the buy with -3522 and sends no status.
        PlayPayments.pay(play, "gem", 4);
        assertError(-3522, unity.reply("b"));
        assertNull(status.get());
        PlayPayments.pay(play, "gem", 0);
        // Completing it later with state 0 is reported through the status listener as
        // BILLING_GOOGLE_PENDING_SUCCESS.
        assertEquals(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS, TestSdk.await(status::get));
    }
}
