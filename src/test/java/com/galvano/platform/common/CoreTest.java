/*
 * Checks the SDK's init and global settings: game info and server settings, language, country
 * lookups, advertising-id reporting, QA overrides read from the player prefs, and auth providers.
 * Most tests initialise the SDK for a fresh game, then read the JoypleGameInfoManager singleton or
 * the game record that the backend filled. A shadow stands in for the Play services advertising-id
 * lookup and always answers the same id.
 */
package com.galvano.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.idp.info.JoypleGoogleAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.eJoypleScreenOrientation;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

/**
 * instrumentedPackages lets Robolectric apply the shadow to this non-framework class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreTest.ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class CoreTest {
    /** The device's Play services, which answer the advertising id. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        /**
         * Every lookup answers this id, and the advertising-id test expects it in the record that
         * is sent.
         */
        static volatile String id = "ad-id-1";

        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info(id, false);
        }
    }

    /**
     * A singleton taken once per test instance; each test's init fills it.
     */
    private final JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();

    @Test
    public void initSetsGameInfoLanguageAndServerSettings() throws Exception {
        CommonApi.Game game = TestSdk.game();
        // JSONObject.put returns the same object, so the three settings chain, and the assertions
        // below read them back: rotation 2 as LANDSCAPE, notice on, and log level 3.
        game.sdk.put("webview_rotation", 2).put("service_maintenance_notice", 1).put("log_level", 3);
        assertTrue(TestSdk.init(TestSdk.activity(), game).isSuccess());

        assertEquals(game.code, info.getGameCode());
        assertEquals(game.secret, info.getClientSecret());
        assertEquals(eJoypleScreenOrientation.LANDSCAPE, info.getWebviewOrientation());
        assertTrue(MaintenanceManager.GetInstance().isMaintenanceNoticeActive());
        assertEquals(3, JoypleLogManager.getInstance().getLogLevel());
        assertEquals(game.key, info.getCryptoInfo().getKey());
        assertTrue(info.getCryptoInfo().isValidCrypto());
        // The auth info carries five UI entries.
        assertEquals(5, info.getJoypleAuthInfo().getUi().size());
        // The second argument is the fallback, so getting "OK" shows that the language table was
        // loaded.
        assertEquals("OK", LanguageDataAdapter.GetInstance().getString("ui_common_confirm_btn_title", "확인"));
    }

    @Test
    public void initWithWrongSecretFails() throws Exception {
        CommonApi.Game game = TestSdk.game();
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Init(TestSdk.activity(), "wrong", game.code, "GOOGLE", result::set);
        // A wrong client secret fails the init with error -603.
        assertEquals(-603, TestSdk.await(result::get).getErrorCode());
    }

    @Test
    public void communityUrlIsTheGamesPageInItsLanguage() throws Exception {
        CommonApi.Game game = TestSdk.game();
        // The language set before init decides the lan parameter of the community address.
        Joyple.SetLanguage("ko");
        TestSdk.init(TestSdk.activity(), game);
        AtomicReference<JoypleResult<String>> url = new AtomicReference<>();
        Joyple.RequestCommunityUrl(url::set);
        assertTrue(TestSdk.await(url::get).getContent().endsWith("/community/" + game.code + "?lan=ko"));
    }

    @Test
    public void countryCodeByNetworkAndByMcc() throws Exception {
        Activity activity = TestSdk.activity();
        // The network operator is set before init, which expects it to give "kr" by MCC, while
        // GetCountryCode is expected to give "us".
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        TestSdk.init(activity, TestSdk.game());
        // The lookups return an empty string until they are filled, and mapping that to null keeps
        // await polling.
        assertEquals("kr", TestSdk.await(() -> Joyple.GetCountryCodeByMcc().isEmpty() ? null : Joyple.GetCountryCodeByMcc()));
        assertEquals("us", TestSdk.await(() -> Joyple.GetCountryCode().isEmpty() ? null : Joyple.GetCountryCode()));
    }

    @Test
    public void advertisingIdIsSentEncryptedOncePerIdAndUser() throws Exception {
        CommonApi.Game game = TestSdk.game();
        TestSdk.init(TestSdk.activity(), game);
        info.settingGoogleAdid("user-1");
        JSONObject sent = TestSdk.await(() -> game.advertisingIds.isEmpty() ? null : game.advertisingIds.get(0));
        assertEquals("user-1", sent.getString("userkey"));
        assertEquals("ad-id-1", sent.getString("adid"));
        // The udid expected with the advertising id, alongside the user key and the shadow's id.
        assertEquals("a1b2c3d4e5f60718", sent.getString("udid"));
        // the answer is in once the SDK has noted what it sent
        TestSdk.await(() -> !JoypleSharedPreferenceManager.getHashUserkey(info.getMainContext()).isEmpty());

        // The same user again should send nothing, so the half-second sleep gives any background
        // send time to land before the count is taken.
        info.settingGoogleAdid("user-1");
        Thread.sleep(500);
        TestSdk.await(() -> true);
        assertEquals(1, game.advertisingIds.size());
        info.settingGoogleAdid("user-2");
        // A new user key causes a second send.
        TestSdk.await(() -> game.advertisingIds.size() == 2);
    }

    @Test
    public void languageAndBillingUserFollowTheGame() throws Exception {
        TestSdk.init(TestSdk.activity(), TestSdk.game());
        Joyple.SetLanguage("KO");
        assertEquals("ko", Joyple.GetLanguage());
        assertEquals("확인", LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        Joyple.SetLanguage("en");
        assertEquals("OK", LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));

        Joyple.SetBillingUser("");
        assertEquals("", Joyple.GetBillingUser());
        Joyple.SetBillingUser("billing-user");
        assertEquals("billing-user", Joyple.GetBillingUser());
    }

    @Test
    public void qaOverridesComeFromThePlayerPrefs() throws Exception {
        Activity activity = TestSdk.activity();
        // The values are stored URL-encoded under the app's player-prefs file, which the SDK reads
        // at init.
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("joyple_sdk_qa_auth_ui", URLEncoder.encode("{\"auth\":{\"theme\":\"LIGHT\"}}", "UTF-8"))
                .putString("joyple_external_purchase_test", URLEncoder.encode("{\"mode\":\"external\"}", "UTF-8"))
                .commit();
        TestSdk.init(activity, TestSdk.game());
        assertEquals(JoypleThemeType.LIGHT, info.getJoypleAuthInfo().getTheme());
        // The theme override leaves the five UI entries in place.
        assertEquals(5, info.getJoypleAuthInfo().getUi().size());
        assertEquals("external", info.getExteralPurchaseData(activity).getString("mode"));

        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0).edit().clear().commit();
        // Clearing the prefs makes the next read return null, so the purchase data is read from
        // the prefs at each call.
        assertNull(info.getExteralPurchaseData(activity));
        // The QA overrides do not turn on the QA server.
        assertFalse(info.isQAServer());
    }

    @Test
    public void aProviderWithoutAnIdIsLeftOutAndLookupsPassIt() throws Exception {
        // the auth block's Google settings without a web client id
        info.registerAuthProviders(new JoypleGoogleAuthInfo(""));
        // One provider stays registered, APPLE has none, and GOOGLE reports that it is not
        // enabled.
        assertEquals(1, info.getAuthProviders().length);
        assertNull(info.getAuthProvider(AuthType.APPLE));
        assertFalse(info.enableAuthProvider(AuthType.GOOGLE));
    }
}
