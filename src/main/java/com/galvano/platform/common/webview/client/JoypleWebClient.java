/*
 * Forwards each page event of a web view to a WebEventListener supplied by the screen, keeping
 * WebViewClient's own handling wherever the super call is made. The listener acts on the events;
 * this class adds just one rule, that page-finished events stop once the activity is finishing.
 */
package com.galvano.platform.common.webview.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page events of an SDK web view to its screen. A failed main-frame request also comes
 * through the older onReceivedError form, with the failing URL, as WebViewClient does by default.
 */
public class JoypleWebClient extends WebViewClient {
    /**
     * Implemented by the screen that owns the web view; each method mirrors the WebViewClient
     * callback of the same name.
     */
    public interface WebEventListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String errorMsg, String failingUrl);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    private final Activity mActivity;
    private final WebEventListener mListener;

    public JoypleWebClient(Activity activity, WebEventListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mListener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Skips the listener once the activity is finishing, so the screen's page-done work does
        // not run against a closing activity.
        if (!mActivity.isFinishing()) {
            mListener.onPageFinished(view, url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Unlike page-finished, errors reach the listener even while the activity is finishing.
        mListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mListener.onReceivedError(view, request, error);
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mListener.onReceivedHttpError(view, request, errorResponse);
    }
}
