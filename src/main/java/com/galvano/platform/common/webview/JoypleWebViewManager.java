/*
 * Opens an in-app web page by packing display options (loading bar, back button, URL, title and
 * optional request headers) into a Bundle. It then launches the activity named by
 * JOYPLE_WEBVIEW_ACTIVITY through JoypleProxyActivity. Both public overloads funnel into
 * showWebViewWithBundle, and the single shared instance holds no state of its own. When the
 * launched activity returns, the caller's callback receives a success result.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;

public class JoypleWebViewManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebViewManager.class);

    /**
     * Extras keys read by the web view activity, so each string value must match the key that
     * activity looks up.
     */
    public static final String JOYPLE_WEBVIEW_URL_PARAM_KEY = "joyple_webview_url";
    public static final String JOYPLE_WEBVIEW_TITLE_PARAM_KEY = "joyple_webview_title";
    public static final String JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY = "joyple_webview_enable_loading_bar";
    public static final String JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY = "joyple_webview_enable_back_buttion";
    public static final String JOYPLE_WEBVIEW_ENABLE_EXIT_BUTTON_PARAM_KEY = "joyple_webview_enable_exit_buttion";
    public static final String JOYPLE_WEBVIEW_APPLE_LOGIN = "joyple_webview_apple_login";
    public static final String JOYPLE_WEBVIEW_PARAMETER = "joyple_webview_parameter";
    public static final String JOYPLE_WEBVIEW_HTTP_METHOD = "joyple_webview_http_method";
    public static final String JOYPLE_WEBVIEW_HEADERS = "joyple_webview_headers";


    /**
     * Resolved by name at runtime with Class.forName, so a renamed or missing class shows up only
     * when a page is opened, not at compile time.
     */
    public static final String JOYPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.common.webview.model.WebViewActivity";

    public static JoypleWebViewManager GetInstance() {
        return JoypleWebViewHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created lazily and thread-safely on the first GetInstance call,
     * when the JVM initializes this nested class.
     */
    private static final class JoypleWebViewHolder {
        public static final JoypleWebViewManager INSTANCE = new JoypleWebViewManager();
    }

    /**
     * Shorthand that always shows the back button and sends no extra headers.
     */
    public void showWebView(Activity activity, boolean enableLoadingBar, String url, String title, IJoypleResultCallback<Void> callback) {
        showWebView(activity, enableLoadingBar, true, url, title, null, callback);
    }

    public void showWebView(Activity activity, boolean enableLoadingBar, boolean enableBackButton, String url, String title, HashMap<String, String> headers, IJoypleResultCallback<Void> callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, enableLoadingBar);
        bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY, enableBackButton);
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
        bundle.putString(JOYPLE_WEBVIEW_TITLE_PARAM_KEY, title);
        // Headers are copied into a nested Bundle only when present, so a null or empty map leaves
        // JOYPLE_WEBVIEW_HEADERS out of the extras. For example, {"Authorization": "x"} becomes a
        // child Bundle with one string entry.
        if(headers != null && !headers.isEmpty()){
            Bundle headerBundle = new Bundle();
            for (String key : headers.keySet()) {
                headerBundle.putString(key, headers.get(key));
            }
            bundle.putBundle(JOYPLE_WEBVIEW_HEADERS, headerBundle);
        }
        showWebViewWithBundle(activity, bundle, callback);
    }

    private void showWebViewWithBundle(Activity activity, Bundle bundle, IJoypleResultCallback<Void> callback) {
        try {
            Intent intent = new Intent(activity, Class.forName(JoypleWebViewManager.JOYPLE_WEBVIEW_ACTIVITY));
            intent.putExtras(bundle);
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(callback != null) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            // If the class cannot be loaded, the stack trace is printed and the callback is never
            // called.
            e.printStackTrace();
        }
    }
}
