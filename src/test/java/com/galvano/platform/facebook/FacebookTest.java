/*
 * Checks the SDK's Facebook calls. Permissions are added, graph requests are answered by a
 * shadowed GraphRequest, and app events are read back from the Facebook SDK's debug logs. A second
 * test loads the facade through a class loader that hides FacebookService. The facade's Facebook
 * call must then answer with an error code through its callback.
 */
package com.galvano.platform.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.idp.facebook.FacebookService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * instrumentedPackages makes Robolectric instrument GraphRequest so the shadow can replace
 * executeAndWait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class FacebookTest {
    /** Facebook's Graph API: "me" is the user of the access token; a request without one is refused. */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        @RealObject
        GraphRequest request;

        @Implementation
        protected GraphResponse executeAndWait() throws JSONException {
            AccessToken token = request.getAccessToken();
            // Without a token the response carries an error and no JSON; the test expects the SDK
            // to turn this into -530.
            if (token == null) return new GraphResponse(request, null, new FacebookRequestError(2500, "OAuthException", "An active access token must be used"));
            // The token's user id comes back as "id", so a test can tell which token the request
            // carried.
            return new GraphResponse(request, null, "", new JSONObject().put("id", token.getUserId()).put("path", request.getGraphPath()));
        }
    }

    static JoypleResult<JSONObject> graph(Activity activity, String path) {
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        Joyple.Auth.FacebookGraphRequest(activity, path, result::set);
        return TestSdk.await(result::get);
    }

    @Test
    public void facebookExtrasGoThroughTheFacebookSdk() throws Exception {
        Activity activity = TestSdk.activity();
        // The comma-separated list, space included, still yields user_friends as its own entry.
        Joyple.Auth.FacebookAddPermissions(activity, "email, user_friends");
        assertTrue(FacebookService.getInstance().getPermissions().contains("user_friends"));

        // No access token is set yet, so the shadow's error path runs.
        assertEquals(-530, graph(activity, "me").getErrorCode());
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "fb-user-1", null, null, null, null, null, null, null));
        assertEquals("fb-user-1", graph(activity, "me").getContent().getString("id"));

        // app events, as the Facebook SDK logs them when debugging
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        JoypleFacebookService.getInstance().setIsDebugEnabled(activity, true);
        Joyple.Auth.FacebookActivateApp(activity, FacebookSdk.getApplicationId());
        Joyple.Auth.FacebookLogEvent(activity, "level_up", 3f, "{\"level\":\"3\"}");
        Joyple.Auth.FacebookLogPurchase(activity, "4.99", "USD", "{}");
        // Polls until the purchase event, logged last, appears, then returns all logged lines
        // joined.
        String events = TestSdk.await(() -> {
            String logged = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
            return logged.contains("fb_mobile_purchase") ? logged : null;
        });
        // The message argument prints the logs on failure; the event name, the level parameter and
        // the value 3 all come from the level_up call.
        assertTrue(events, events.contains("\"_eventName\":\"level_up\"") && events.contains("\"level\":\"3\"") && events.contains("\"_valueToSum\":3"));
        // The purchase amount "4.99" appears as the summed value 4.99 with its currency.
        assertTrue(events, events.contains("\"fb_currency\":\"USD\"") && events.contains("\"_valueToSum\":4.99"));
    }

    /** The SDK without the Facebook module: its class is missing from what the facade is loaded with. */
    @Test
    public void withoutTheFacebookModuleFacebookCallsAnswer515() throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // Classes outside the facade and test packages come from the parent. Facade and test
        // classes are defined again here, so their reference to FacebookService resolves through
        // this loader and fails.
        ClassLoader withoutModule = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Thrown before any delegation, so no loader can supply the class.
                if (name.equals("com.galvano.platform.idp.facebook.FacebookService")) throw new ClassNotFoundException(name);
                if (!name.startsWith("com.galvano.platform.facebook.") && !name.startsWith("com.galvano.platform.Joyple")) return super.loadClass(name, resolve);
                // The per-name lock plus findLoadedClass stops the same class being defined twice,
                // which defineClass refuses.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    // The bytes come from the parent's resources, so the code is the same but
                    // bound to this loader.
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        // Reflection is needed because this loader's Joyple$Auth differs from the class the test
        // was compiled against. The callback interface still comes from the parent, so the lambda
        // fits the parameter type.
        withoutModule.loadClass("com.galvano.platform.Joyple$Auth").getMethod("FacebookGraphRequest", Activity.class, String.class, IJoypleResultCallback.class)
                .invoke(null, TestSdk.activity(), "me", (IJoypleResultCallback<JSONObject>) result::set);
        // The call answers -515 through the callback; a thrown error would fail the test instead.
        assertEquals(-515, TestSdk.await(result::get).getErrorCode());
    }
}
