/*
 * After the shared setup in WebViewBaseActivity, copies the headers bundle from mWebViewInfo into
 * a map and loads mUrl with it. The first finished page ends the progress display and the timer.
 */
package com.galvano.platform.common.webview.model;

import android.os.Bundle;

import com.galvano.platform.common.webview.JoypleWebViewManager;
import com.galvano.platform.common.webview.WebViewBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app browser JoypleWebViewManager opens: loads the page it is given, with the request
 * headers it is given.
 */
public class WebViewActivity extends WebViewBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, nothing is loaded.
        if (isFinishing()) return;

        init();

        Map<String, String> headers = new HashMap<>();
        // With no info or no headers bundle, the map stays empty and the page loads with no extra
        // headers.
        Bundle headerBundle = mWebViewInfo != null ? mWebViewInfo.getBundle(JoypleWebViewManager.JOYPLE_WEBVIEW_HEADERS) : null;
        if (headerBundle != null) {
            for (String key : headerBundle.keySet()) {
                headers.put(key, headerBundle.getString(key));
            }
        }
        mWebView.loadUrl(mUrl, headers);
    }

    @Override
    protected void onFirstPageFinished() {
        hideProgress();
        stopTimeTask();
    }
}
