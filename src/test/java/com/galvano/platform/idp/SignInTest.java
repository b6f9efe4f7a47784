/*
 * Starts the SDK against a local backend and runs each login type as a game would call it. The
 * test replays the activities the SDK opens and checks what the backend stored for the new
 * account. start must run first in each test because it sets the game and activity fields. Google
 * and Apple logins go through the proxy activity, which starts the provider's screen for a result.
 * Play Games completes from the player set on PlayGames.
 */
package com.galvano.platform.idp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galvano.backend.AccountApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.idp.apple.AppleWebViewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logins through Google sign-in, Play Games and Apple's web page, as a game starts them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set by start; each test calls it before using these fields.
     */
    private CommonApi.Game game;
    private Activity activity;

    @After
    public void forgetTheUser() {
        // The data, session, auth providers and Play Games player are process-wide, so they are
        // reset after each test to keep one login from leaking into the next.
        JoypleData.getInstance().clear();
        JoypleSession.getInstance().resetSessionStateOnly();
        JoypleGameInfoManager.GetInstance().registerAuthProviders();
        PlayGames.setPlayer(null);
    }

    /** A game whose console has its Google web client id and terms that need no screen, started. */
    private void start() throws Exception {
        start("web-client-1");
    }

    private void start(String googleWebClientId) throws Exception {
        game = TestSdk.game();
        game.sdk.put("terms_type", "IMPLICIT_TERMS");
        // The backend returns this id for the game; passing an empty one drives the setting error
        // test.
        AccountApi.googleWebClientId(game.code, googleWebClientId);
        activity = TestSdk.activity();
        // Logins assume a finished init, so a failed init stops the test here.
        assertTrue(TestSdk.init(activity, game).isSuccess());
    }

    private AtomicReference<JoypleResult<Void>> login(String type) {
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Auth.LoginWithType(activity, type, result::set);
        // Returns the holder at once; callers replay any screens first and then wait on it.
        return result;
    }

    /** The see-through proxy the login started, created as the system would. */
    private Activity proxy() {
        Intent started = TestSdk.await(() -> shadowOf(activity).getNextStartedActivity());
        // the login's worker thread records the start in the for-result list a moment later; taken here, so that
        // list then holds only what the proxy starts
        TestSdk.await(() -> shadowOf(activity).getNextStartedActivityForResult());
        // Built from the very intent started, so the proxy sees the extras the SDK put there.
        return Robolectric.buildActivity(JoypleProxyActivity.class, started).setup().get();
    }

    /** A Google login that Google's sign-in Activity answers with the result and data given. */
    private JoypleResult<Void> googleLogin(int resultCode, Intent data) {
        AtomicReference<JoypleResult<Void>> result = login("GOOGLE");
        Activity proxy = proxy();
        ShadowActivity.IntentForResult signIn = shadowOf(proxy).getNextStartedActivityForResult();
        // The proxy must have started Google's sign-in hub; its answer is then handed back as that
        // Activity would give it.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        shadowOf(proxy).receiveResult(signIn.intent, resultCode, data);
        return TestSdk.await(result::get);
    }

    @Test
    public void googleLoginSendsTheAccountsIdToken() throws Exception {
        start();
        // The expiration time is an hour ahead so the account is still valid when the SDK reads
        // it.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1\",\"tokenId\":\"id-token-1\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"o-1\",\"grantedScopes\":[]}");
        assertTrue(googleLogin(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)).isSuccess());
        assertEquals("GOOGLE", Joyple.Auth.GetLoginType());
        // The Google account id g-1 is stored under key 6 of the new account's services.
        assertEquals("g-1", AccountApi.accounts(game.code).get(Joyple.Auth.GetUserKey()).services.get(6));
    }

    @Test
    public void aCancelledGoogleSignInEndsTheLogin() throws Exception {
        start();
        // Status 12501 is Google sign-in's cancel code; the SDK answers -501 and leaves no one
        // logged in.
        assertEquals(-501, googleLogin(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501))).getErrorCode());
        assertFalse(Joyple.Auth.IsLogin());
    }

    /** Google's sign-in task failing with another exception than ApiException. */
    @Implements(GoogleSignIn.class)
    public static class ShadowFailingGoogleSignIn {
        @Implementation
        public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
            // A plain exception, not ApiException, sends the SDK down its other failure path.
            return Tasks.forException(new IllegalStateException("no sign-in service"));
        }
    }

    @Test
    @Config(shadows = ShadowFailingGoogleSignIn.class, instrumentedPackages = "com.google.android.gms.auth.api.signin.GoogleSignIn")
    public void aGoogleSignInFailingOtherwiseStillAnswers() throws Exception {
        start();
        // The data may be null because the shadow never reads it; the answer is -528.
        assertEquals(-528, googleLogin(Activity.RESULT_OK, null).getErrorCode());
    }

    @Test
    public void playGamesLoginSendsTheServerAuthCode() throws Exception {
        start();
        PlayGames.setPlayer("player-1");
        // No screen is replayed: with a player set, this login completes on its own.
        assertTrue(TestSdk.await(login("GOOGLE_PLAY")::get).isSuccess());
        // the stand-in's server auth code names the player
        assertEquals("player-1", AccountApi.accounts(game.code).get(Joyple.Auth.GetUserKey()).services.get(41));
    }

    @Test
    public void aConsoleWithoutTheWebClientIdGivesTheSettingError() throws Exception {
        // An empty web client id from the backend makes the Play Games login answer -533.
        start("");
        PlayGames.setPlayer("player-1");
        assertEquals(-533, TestSdk.await(login("GOOGLE_PLAY")::get).getErrorCode());
    }

    @Test
    public void appleLoginThroughTheSignInPageAndItsBridge() throws Exception {
        start();
        AtomicReference<JoypleResult<Void>> result = login("APPLE");
        Activity proxy = proxy();
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        Activity apple = Robolectric.buildActivity(AppleWebViewActivity.class, page.intent).setup().get();
        WebView webView = apple.findViewById(JR.id("joyple_webview_content"));
        // The page address is read from the extra the activity was started with; the test posts to
        // it directly over HTTP, not through the web view.
        String url = page.intent.getStringExtra("joyple_webview_url");
        // the page asks for the Apple ID; once signed in, it hands its token to the bridge
        String form = post(url, "login_type=7&client_secret=" + game.secret);
        assertTrue(form.contains("name=\"apple_id\""));
        // With apple_id the page answers with a script call whose single-quoted argument is the
        // message; group 1 captures it.
        Matcher call = Pattern.compile("Signinwithapple\\.setMessage\\('([^']+)'\\)")
                .matcher(post(url, "login_type=7&client_secret=" + game.secret + "&apple_id=kim%40icloud.com"));
        assertTrue(call.find());
        Object bridge = shadowOf(webView).getJavascriptInterface("Signinwithapple");
        java.lang.reflect.Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
        setMessage.setAccessible(true);
        // Calling the bridge as the page's script would hands the message to the activity, which
        // then finishes.
        setMessage.invoke(bridge, call.group(1));
        TestSdk.await(apple::isFinishing);
        // Passing the finished activity's result to the proxy completes the login.
        shadowOf(proxy).receiveResult(page.intent, shadowOf(apple).getResultCode(), shadowOf(apple).getResultIntent());
        assertTrue(TestSdk.await(result::get).isSuccess());
        assertEquals("APPLE", Joyple.Auth.GetLoginType());
    }

    /**
     * setDoOutput makes the request a POST with the form as body; reading the input stream sends
     * it and returns the page text, and getInputStream throws an IOException on an HTTP error
     * status.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
