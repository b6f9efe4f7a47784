package com.galvano.platform.account;

import static com.galvano.platform.TestSdk.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.galvano.backend.AccountApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.idp.info.IIdpAuthInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.common.CoreTest;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.google.android.gms.games.PlayGames;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String KIM = "kim@example.com";

    private CommonApi.Game game;
    private Activity activity;
    private final JoypleSession session = JoypleSession.getInstance();

    /** The SDK's memory of the user outlives a test in this JVM: the next test class starts without it. */
    @After
    public void forgetTheUser() {
        JoypleData.getInstance().clear();
        session.resetSessionStateOnly();
        JoypleGameInfoManager.GetInstance().registerAuthProviders();
        PlayGames.setPlayer(null);
    }

    /** A game whose terms need no screen, started. */
    private void start() throws Exception {
        game = TestSdk.game();
        game.sdk.put("terms_type", "IMPLICIT_TERMS");
        activity = TestSdk.activity();
        assertTrue(TestSdk.init(activity, game).isSuccess());
    }

    private void guest() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
    }

    private void join(String email) {
        assertTrue(run(cb -> Joyple.Auth.LoginWithJoin(activity, email, "secret-1", cb)).isSuccess());
    }

    private TreeSet<String> services() {
        JoypleProfile profile = TestSdk.<JoypleProfile>call(cb -> Joyple.Auth.RequestProfile(activity, cb)).getContent();
        assertEquals(Joyple.Auth.GetUserKey(), profile.getUserInfo().getUserKey());
        TreeSet<String> types = new TreeSet<>();
        for (JoypleService service : profile.getServices()) types.add(service.getServiceType());
        return types;
    }

    @Test
    @Config(shadows = CoreTest.ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
    public void guestLoginMakesTheDevicesAccountOnce() throws Exception {
        start();
        TestSdk.await(() -> !Joyple.GetCountryCode().isEmpty());
        // a Play Games player, and the game's Google web client id that Play Games' server auth code is for
        PlayGames.setPlayer("player-1");
        JoypleGameInfoManager.GetInstance().registerAuthProviders(new IIdpAuthInfo() {
            public AuthType getAuthType() { return AuthType.GOOGLE; }
            public String getAuthProviderId() { return "web-client-1"; }
        });
        guest();
        assertTrue(Joyple.Auth.IsLogin());
        assertEquals("GUEST", Joyple.Auth.GetLoginType());
        String userKey = Joyple.Auth.GetUserKey();
        assertEquals("a1b2c3d4e5f60718", AccountApi.accounts(game.code).get(userKey).services.get(1));
        // after the login: the user's country as a tag, the Play Games code and the advertising id for the user
        assertEquals(Joyple.GetCountryCode(), TestSdk.await(() -> AccountApi.tags(game.code, userKey).get("country")));
        assertEquals("player-1", TestSdk.await(() -> AccountApi.accounts(game.code).get(userKey).thirdPartyAuthCode));
        assertEquals(userKey, TestSdk.await(() -> game.advertisingIds.isEmpty() ? null : game.advertisingIds.get(0)).getString("userkey"));
        TestSdk.await(() -> !JoypleSharedPreferenceManager.getHashUserkey(activity).isEmpty());

        guest();
        assertEquals(userKey, Joyple.Auth.GetUserKey());
        assertEquals(1, AccountApi.accounts(game.code).size());
    }

    @Test
    public void emailSignUpAndLoginAnswerWrongPasswordAndUnknownAddress() throws Exception {
        start();
        assertTrue(run(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, KIM, "", cb)).isSuccess());
        join(KIM);
        assertEquals("EMAIL", Joyple.Auth.GetLoginType());
        String userKey = Joyple.Auth.GetUserKey();
        assertEquals(-113, run(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, KIM, "", cb)).getErrorCode());
        assertEquals(-113, run(cb -> Joyple.Auth.LoginWithJoin(activity, KIM, "secret-2", cb)).getErrorCode());

        assertEquals(-101, run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, "wrong", cb)).getErrorCode());
        assertEquals(-100, run(cb -> Joyple.Auth.LoginWithEmail(activity, "lee@example.com", "secret-1", cb)).getErrorCode());
        assertTrue(run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, "secret-1", cb)).isSuccess());
        assertEquals(userKey, Joyple.Auth.GetUserKey());
        assertEquals(KIM, JoypleSharedPreferenceManager.getLoginEmail(activity));
    }

    @Test
    public void aTemporaryPasswordIsMailedToKnownAddressesOnly() throws Exception {
        start();
        join(KIM);
        assertTrue(run(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, KIM, "", cb)).isSuccess());
        String password = AccountApi.MAILS.get(KIM);
        assertEquals(-101, run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, "secret-1", cb)).getErrorCode());
        assertTrue(run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, password, cb)).isSuccess());

        assertEquals(-100, run(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, "lee@example.com", "", cb)).getErrorCode());
        assertEquals(-115, run(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, "kim", "", cb)).getErrorCode());
    }

    @Test
    public void autoLoginAfterARestartUsesTheStoredTokens() throws Exception {
        start();
        assertEquals(-514, run(cb -> Joyple.Auth.AutoLogin(activity, cb)).getErrorCode());
        guest();
        String userKey = Joyple.Auth.GetUserKey();
        // the game starts again: what the SDK held in memory is gone, the stored tokens are not
        session.resetSessionStateOnly();
        JoypleData.getInstance().clear();
        TestSdk.init(activity, game);
        assertTrue(Joyple.Auth.IsLogin());
        assertEquals("", Joyple.Auth.GetUserKey());

        assertTrue(run(cb -> Joyple.Auth.AutoLogin(activity, cb)).isSuccess());
        assertEquals(userKey, Joyple.Auth.GetUserKey());
        assertEquals("GUEST", Joyple.Auth.GetLoginType());
    }

    @Test
    public void tokenRefreshRenewsTheTokensAndStaleOnesEndTheSession() throws Exception {
        start();
        guest();
        String access = session.getAccessToken();
        String refresh = session.getRefreshToken();
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "REFRESH_TOKEN", cb)).isSuccess());
        assertNotEquals(access, session.getAccessToken());
        assertNotEquals(refresh, session.getRefreshToken());
        assertEquals(session.getRefreshToken(), JoypleSharedPreferenceManager.getRefreshToken(activity));

        session.restoreSessionByTokenInfo(access, refresh);
        assertEquals(-11, run(cb -> Joyple.Auth.AutoLogin(activity, cb)).getErrorCode());
        assertFalse(Joyple.Auth.IsLogin());
        assertNull(JoypleSharedPreferenceManager.getAccessToken(activity));
    }

    @Test
    public void linkingAndUnlinkingShowInTheProfile() throws Exception {
        start();
        guest();
        assertEquals("[guest]", services().toString());
        assertTrue(run(cb -> Joyple.Auth.LinkWithEmail(activity, KIM, "secret-1", cb)).isSuccess());
        assertEquals("[email, guest]", services().toString());
        // the profile's email service is this address's, not another's
        assertTrue(Profile.INSTANCE.isMatchService(AuthType.EMAIL, KIM));
        assertFalse(Profile.INSTANCE.isMatchService(AuthType.EMAIL, "lee@example.com"));
        assertEquals(-122, run(cb -> Joyple.Auth.LinkWithEmail(activity, "lee@example.com", "secret-1", cb)).getErrorCode());

        assertTrue(run(cb -> Joyple.Auth.UnlinkWithType(activity, "EMAIL", cb)).isSuccess());
        assertEquals("[guest]", services().toString());
        assertEquals(-699, run(cb -> Joyple.Auth.UnlinkWithType(activity, "GUEST", cb)).getErrorCode());
    }

    @Test
    public void aSignInOfAnotherAccountIsVerifiedAndMerged() throws Exception {
        start();
        join(KIM);
        String emailUser = Joyple.Auth.GetUserKey();
        assertTrue(run(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        guest();
        String guestUser = Joyple.Auth.GetUserKey();
        assertEquals(-121, run(cb -> Joyple.Auth.LinkWithEmail(activity, KIM, "secret-1", cb)).getErrorCode());

        JSONObject other = TestSdk.<JSONObject>call(cb -> Joyple.Auth.VerifyAccount(activity, "EMAIL", cb)).getContent();
        assertEquals(emailUser, other.getString("userkey"));
        assertTrue(run(cb -> Joyple.Auth.MergeAccount(activity, "EMAIL", emailUser, emailUser, cb)).isSuccess());
        assertEquals("[email, guest]", services().toString());
        assertEquals(emailUser, Joyple.Auth.GetUserKey());
        assertFalse(AccountApi.accounts(game.code).containsKey(guestUser));
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        start();
        guest();
        String access = session.getAccessToken();
        assertTrue(run(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLogin());
        assertEquals("", Joyple.Auth.GetUserKey());
        assertNull(JoypleSharedPreferenceManager.getAccessToken(activity));

        session.restoreSessionByTokenInfo(access, "refresh");
        assertEquals(-11, TestSdk.<JoypleProfile>call(cb -> Joyple.Auth.RequestProfile(activity, cb)).getErrorCode());
    }

    @Test
    public void withdrawalDeletesTheAccount() throws Exception {
        start();
        join(KIM);
        String userKey = Joyple.Auth.GetUserKey();
        assertTrue(run(cb -> Joyple.Auth.Withdraw(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLogin());
        assertFalse(AccountApi.accounts(game.code).containsKey(userKey));
        assertEquals(-100, run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, "secret-1", cb)).getErrorCode());
    }

    @Test
    public void maintenanceStopsLoginButForWhitelistedUsers() throws Exception {
        game = TestSdk.game();
        game.sdk.put("terms_type", "IMPLICIT_TERMS").put("service_maintenance_notice", 1);
        JSONObject maintenance = AccountApi.maintenance(game.code).put("emergency", true);
        activity = TestSdk.activity();
        TestSdk.init(activity, game);
        assertEquals(-517, run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).getErrorCode());
        assertTrue(AccountApi.accounts(game.code).isEmpty());

        maintenance.put("emergency", false).put("game", true);
        assertEquals(-517, run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).getErrorCode());
        assertFalse(Joyple.Auth.IsLogin());
        List<String> keys = new java.util.ArrayList<>(AccountApi.accounts(game.code).keySet());
        maintenance.getJSONArray("whitelist").put(keys.get(0));
        guest();
    }

    @Test
    public void theAgeGateStopsAChildAfterTheDialog() throws Exception {
        game = TestSdk.game();
        game.sdk.put("terms_type", "IMPLICIT_TERMS").put("age_verification_enable", true);
        activity = TestSdk.activity();
        TestSdk.init(activity, game);
        // no Play Store here: the QA switch makes the library's fake manager answer
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("joyple_sdk_qa_age_test_mode", "CHILD").commit();
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Auth.LoginWithType(activity, "GUEST", result::set);

        Dialog dialog = TestSdk.await(ShadowDialog::getLatestDialog);
        assertNull(result.get());
        dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertEquals("Age restriction: Under 13", TestSdk.await(result::get).getErrorMessage());
        assertEquals(-500, result.get().getErrorCode());
    }

    @Test
    public void customerServiceShowsTheHelpDeskPageForTheUser() throws Exception {
        start();
        guest();
        AtomicReference<JoypleResult<Void>> closed = new AtomicReference<>();
        Joyple.Auth.ShowCustomerServiceByUI(activity, "Nick", "Server 1", "{\"vip\":\"gold\"}", closed::set);
        Activity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(JoypleCustomerServiceActivity.class, page.intent).setup().get();
        Uri url = Uri.parse(shadowOf((WebView) screen.findViewById(JR.id("joyple_customer_service_wv"))).getLastLoadedUrl());
        assertEquals(Joyple.Auth.GetUserKey(), url.getQueryParameter("userkey"));
        assertEquals("Server 1", url.getQueryParameter("server"));
        assertEquals("{\"vip\":\"gold\"}", url.getQueryParameter("fields"));

        screen.findViewById(JR.id("joyple_customer_service_close_btn")).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(proxy).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestSdk.await(closed::get).isSuccess());
    }
}
