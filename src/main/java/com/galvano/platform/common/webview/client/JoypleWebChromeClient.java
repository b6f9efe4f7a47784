package com.galvano.platform.common.webview.client;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of an SDK web view: a page's window.close() closes the screen.
 */
public class JoypleWebChromeClient extends WebChromeClient {
    private final Activity mActivity;
    private final WebView mWebView;

    public JoypleWebChromeClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (window == mWebView) {
            mActivity.finish();
        }
    }
}
