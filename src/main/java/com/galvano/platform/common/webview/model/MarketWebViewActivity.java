package com.galvano.platform.common.webview.model;

import android.net.Uri;
import android.os.Bundle;

import com.galvano.platform.common.webview.WebViewBaseActivity;

/**
 * The web view of payment pages: the payment gateway, whose parameters come in the nested bundle
 * "parmas" and go in the query, and external payment pages. A page answers through the JoypleData
 * bridge (send_data, pg_complete, pg_fail), which WebViewBaseActivity turns into the result.
 */
public class MarketWebViewActivity extends WebViewBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;

        init();

        Uri.Builder url = Uri.parse(mUrl).buildUpon();
        Bundle params = mWebViewInfo != null ? mWebViewInfo.getBundle("parmas") : null;
        if (params != null) {
            for (String key : params.keySet()) {
                url.appendQueryParameter(key, params.getString(key));
            }
        }
        mWebView.loadUrl(url.build().toString());
    }

    @Override
    protected void onFirstPageFinished() {
        hideProgress();
        stopTimeTask();
    }
}
