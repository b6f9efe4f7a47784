/*
 * Follows a web page from opening to close. showWebView starts the proxy, which starts the web
 * view activity for a result. The test builds each hop, checks how the page was loaded, then calls
 * the JavaScript bridge as the page would. A pg_complete action finishes the activity with result
 * code 1 and the payment key. Handing that result to the proxy completes the close callback.
 */
package com.galvano.platform.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvano.backend.Backend;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.model.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class JoypleWebViewTest {
    @Test
    public void pageOpensRunsBridgeActionsAndClosesWithTheCallback() throws Exception {
        Activity activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        AtomicReference<JoypleResult<Void>> closed = new AtomicReference<>();
        String url = Backend.url() + "/notice";
        // A mutable HashMap copy, since showWebView takes a HashMap and Map.of is immutable.
        HashMap<String, String> headers = new HashMap<>(Map.of("X-Game", "1"));

        JoypleWebViewManager.GetInstance().showWebView(activity, false, true, url, "Notice", headers, closed::set);
        Activity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView webView = web.findViewById(JR.id("joyple_webview_content"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // MIXED_CONTENT_NEVER_ALLOW means an https page may not load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Game"));
        assertEquals("Notice", ((TextView) web.findViewById(JR.id("joyple_webview_topbar_navigation_title"))).getText().toString());

        // The bridge is found under the name the page uses, "JoypleData"; setAccessible lets the
        // reflective call through even if its class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("JoypleData");
        Method respond = bridge.getClass().getMethod("joypleResponse", String.class);
        respond.setAccessible(true);
        // close 0 hides the close button, checked after the main looper runs the posted change.
        respond.invoke(bridge, "{\"action\":\"webview_button\",\"param\":{\"back\":0,\"close\":0}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.findViewById(JR.id("webview_close")).getVisibility());
        respond.invoke(bridge, "{\"action\":\"pg_complete\",\"param\":{\"payment_key\":\"pk-9\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        Intent data = shadowOf(web).getResultIntent();
        // Result code 1 is RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, shadowOf(web).getResultCode());
        assertEquals("pk-9", data.getStringExtra("payment_key"));

        // The close callback completes only once the proxy receives the page's result.
        shadowOf(proxy).receiveResult(page.intent, 1, data);
        assertTrue(TestSdk.await(closed::get).isSuccess());
    }
}
