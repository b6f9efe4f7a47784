/*
 * Hosts the web sign-in page for AuthType.APPLE and hands its result back to whoever launched it.
 * onCreate stops if the base class is already finishing. Otherwise it initialises the base web
 * view and POSTs the form body from webViewData to mUrl. The page answers by calling setMessage on
 * the bridge registered as Signinwithapple, and every path through that call ends in
 * doWebviewClose.
 */
package com.galvano.platform.idp.apple

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.webview.WebViewBaseActivity

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleWebViewActivity : WebViewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isFinishing) return

        super.init()

        startWebView()
    }

    override fun onFirstPageFinished() {
        hideProgress()

        stopTimeTask()
    }

    private fun startWebView() {
        mWebView.addJavascriptInterface(AppleAndroidBridge(), "Signinwithapple")
        mWebView.postUrl(mUrl, webViewData.toByteArray())
    }

    private val webViewData: String
        get() {
            return try {
                "login_type=" + URLEncoder.encode(AuthType.APPLE.loginType.toString(), "UTF-8") +
                "&client_secret=" + URLEncoder.encode(JoypleGameInfoManager.GetInstance().clientSecret, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        }

    private fun doWebviewClose() {
        if (mWebView != null) {
            mWebView.clearCache(true)
        }
        finish()
    }

    private inner class AppleAndroidBridge {
        @JavascriptInterface
        fun setMessage(appleTokenValue: String?) {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to mWebViewHandler before it touches the activity's result or calls finish.
            mWebViewHandler.post {
                if (appleTokenValue == null) {
                    doWebviewClose()
                    return@post
                }

                // The token is accepted only as two non-empty parts separated by ':'
                val tokens =
                    appleTokenValue.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                // For example, "k:t" passes. "k:" loses its trailing empty part and gives one
                // token, ":t" has an empty first part, and "a:b:c" has three parts. None of those
                // three sets a result before the close.
                if (tokens.size == 2
                    && !TextUtils.isEmpty(tokens[0])
                    && !TextUtils.isEmpty(tokens[1])
                ) {
                    val retIntent = Intent()
                    retIntent.putExtra("Token", appleTokenValue)
                    // The result code is AuthType.APPLE.loginType, which AuthClientApple checks,
                    // and the extra holds the whole unsplit string.
                    setResult(AuthType.APPLE.loginType, retIntent)
                }

                doWebviewClose()
            }
        }
    }

}
