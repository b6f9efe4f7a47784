/*
 * Exercises the billing calls a Unity game makes through BillingPlugin, reading each reply by its
 * tag through the UnityMessages rule. setUp resets the Play payment state, makes the test activity
 * Unity's current activity, initialises the SDK and lists the "gem" item both on the backend and
 * in the fake Play catalogue. Without the FakePlay.Builder shadow no Play billing runs, which is
 * the case the first test checks. open waits for the SDK to start its proxy, builds the proxy and
 * the screen that the proxy starts, and leaves a Runnable that passes the screen's result back
 * once the test has made the screen finish.
 */
package com.galvano.platform.billing.ui;

import static androidx.compose.ui.test.ActionsKt.performClick;
import static androidx.compose.ui.test.FindersKt.onNodeWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.compose.ui.test.junit4.v2.AndroidComposeTestRule_androidKt;

import com.android.billingclient.api.FakePlay;
import com.android.billingclient.api.PlayPayments;
import com.galvano.backend.BillingApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.TestSdk;
import com.galvano.platform.UnityMessages;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.ui.limit.PaymentLimitActivity;
import com.galvano.platform.billing.ui.select.PaymentSelectActivity;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.unity.plugin.BillingPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's billing screens, and Play where none runs, as a Unity game meets them. */
@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

    private Activity activity;
    private CommonApi.Game game;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so no payment state from an earlier test is seen.
        PlayPayments.reset();
        activity = TestSdk.activity();
        // The plugin calls here take no activity, so the current Unity activity has to be the test
        // activity.
        UnityPlayer.currentActivity = activity;
        game = TestSdk.game();
        TestSdk.init(activity, game);
        BillingApi.addItem(game.code, "gem", "Gem", "1.99", "USD");
        // The product id matches the backend item added just above.
        FakePlay.addProduct("gem", "inapp", 1_990_000);
    }

    /** The screen the SDK started through its proxy; the proxy gets the screen's result when it closes. */
    private <T extends Activity> T open(Class<T> screen, AtomicReference<Runnable> closed) {
        Intent next = TestSdk.await(() -> {
            // getNextStartedActivity removes each intent it returns, so started intents that are
            // not the proxy are dropped while polling.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(JoypleProxyActivity.class.getName()) ? intent : null;
        });
        Activity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, next).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(proxy).getNextStartedActivityForResult();
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        // The result is read when the Runnable runs, not now, because the screen has not finished
        // yet.
        closed.set(() -> shadowOf(proxy).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent()));
        return opened;
    }

    private void click(String text) {
        performClick(onNodeWithText(compose, text, false, false, false));
        // waitForIdle lets recomposition and the work started by the click settle before the next
        // lookup.
        compose.waitForIdle();
    }

    @Test
    public void withoutPlayEveryCallAnswersAsPlayDoesWithoutAStore() throws Exception {
        BillingPlugin.Init("init");
        // With no store, both the init and the buy reply error code 3, and the init reply carries
        // that code in its message.
        assertEquals(3, unity.reply("init").getInt("error_code"));
        assertEquals("Google Error ( 3 )", unity.reply("init").getString("error_message"));
        BillingPlugin.BuyItem("buy", "{\"product_id\":\"gem\"}");
        assertEquals(3, unity.reply("buy").getInt("error_code"));
        BillingPlugin.RequestMarketCountryCode("country");
        // The country request answers with status 0 and no error code.
        assertEquals(0, unity.reply("country").getInt("status"));
    }

    @Test
    @Config(shadows = FakePlay.Builder.class)
    public void buyThroughTheChoiceScreen() throws Exception {
        BillingPlugin.SetCustomPaymentUIProvider("ui", false);
        assertEquals(1, unity.reply("ui").getInt("status"));
        // The payment mode is changed after TestSdk.init but before the plugin's Init.
        game.sdk.put("payment_method_mode_type", "IN_APP_AND_EXTERNAL");
        BillingPlugin.Init("init", "kr", "user-1");
        assertEquals(1, unity.reply("init").getInt("status"));

        BillingPlugin.BuyItem("buy", "{\"product_id\":\"gem\",\"product_name\":\"Gem\",\"external_benefit_description\":\"More gems on the web\"}");
        AtomicReference<Runnable> closed = new AtomicReference<>();
        PaymentSelectActivity screen = open(PaymentSelectActivity.class, closed);
        // The row shows the backend item's name and price, separated by two spaces.
        onNodeWithText(compose, "Gem  $1.99", false, false, false).assertExists("");
        onNodeWithText(compose, "More gems on the web", false, false, false).assertExists("");
        click("Pay with Google Play");
        assertTrue(screen.isFinishing());
        // Only after the screen finishes is its result handed to the proxy, and that lets the
        // purchase continue.
        closed.get().run();
        // The flow has reached Play once the latest fake client has a profile id.
        FakePlay play = TestSdk.await(() -> FakePlay.last.profileId != null ? FakePlay.last : null);
        PlayPayments.pay(play, "gem", 0);
        // The buy reply reports that profile id as its payment_key.
        assertEquals(play.profileId, unity.reply("buy").getJSONObject("response_data").getString("payment_key"));
    }

    @Test
    public void paymentLimitScreenPicksALimitAndChangesTheCountry() throws Exception {
        BillingPlugin.Init("init", "kr", "user-1");
        BillingPlugin.ShowPaymentLimitUI("limit");
        AtomicReference<Runnable> closed = new AtomicReference<>();
        PaymentLimitActivity screen = open(PaymentLimitActivity.class, closed);
        // The prefix of the chosen option differs from the prefix of the others, and at first "No
        // limit" is chosen.
        onNodeWithText(compose, "\u25CF No limit", false, false, false).assertExists("");
        click("\u25CB $100");

        // With no country picked, the label ends in a space; after the pick it reads
        // "Country/Region Settings jp".
        click("Country/Region Settings ");
        TestSdk.await(() -> {
            // assertExists throws AssertionError until the country list has loaded, and each miss
            // returns false so await polls again.
            compose.waitForIdle();
            try {
                onNodeWithText(compose, "\u25CB jp", false, false, false).assertExists("");
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        click("\u25CB jp");
        onNodeWithText(compose, "Country/Region Settings jp", false, false, false).assertExists("");
        // The $100 limit picked before the country change is still the chosen option.
        onNodeWithText(compose, "\u25CF $100", false, false, false).assertExists("");

        click("OK");
        TestSdk.await(screen::isFinishing);
        closed.get().run();
        assertEquals(1, unity.reply("limit").getInt("status"));
        AtomicReference<JoypleResult<JSONObject>> config = new AtomicReference<>();
        JoypleIabAPI.requestPaymentLimitConfig("user-1", config::set);
        // The saved config, fetched anew, marks payment_limits entry 1 as selected.
        assertTrue(TestSdk.await(config::get).getContent().getJSONArray("payment_limits").getJSONObject(1).getBoolean("selected"));
    }
}
