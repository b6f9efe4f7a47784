/*
 * Builds the help desk page address from the common server url, the game code, the logged-in user
 * key, the SDK language and the caller's nickname, server name and fields JSON. The address
 * reaches the new screen in an Intent extra, and the screen is started through
 * JoypleProxyActivity. The proxy's result listener reports success to the callback. onCreate sets
 * the orientation, the localized title and the buttons, then loads the page in a WebView.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.account.net.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.databinding.JoypleCustomerServiceBinding;

/**
 * The customer-service screen: the backend's help desk page for the game and the logged-in user, in
 * the SDK's language, with the nickname, server and fields the game gives; back goes back a page,
 * close leaves.
 */
public class JoypleCustomerServiceActivity extends Activity {
    /**
     * Key under which show hands the built address to onCreate of the started instance.
     */
    private static final String EXTRA_URL = "joyple_customer_service_url";

    private WebView mWebView;

    /** Opens the screen; the callback gets success once it is closed. */
    public static void show(Activity activity, String nickName, String serverName, String userFieldsJson, IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // Uri.Builder percent-encodes each appended value, so a nickname, server name or JSON
        // fields text with spaces, quotes or ampersands stays one parameter.
        String url = Uri.parse(JoypleServer.getInstance().getCommonServerUrl() + "/helpdesk").buildUpon()
                .appendQueryParameter("gcode", String.valueOf(info.getGameCode()))
                .appendQueryParameter("userkey", Profile.INSTANCE.getLoginUserKey())
                .appendQueryParameter("lan", info.getJoypleLanguage())
                .appendQueryParameter("nickname", nickName)
                .appendQueryParameter("server", serverName)
                .appendQueryParameter("fields", userFieldsJson)
                .build().toString();
        Intent intent = new Intent(activity, JoypleCustomerServiceActivity.class).putExtra(EXTRA_URL, url);
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Success is given whatever resultCode and data come back, because the page
                // returns no outcome through the result.
                if (callback != null) callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from the game info's help desk WebView setting, not from the
        // calling activity.
        setRequestedOrientation(JoypleGameInfoManager.GetInstance().getHelpdeskWebviewOrientation().getAndroidScreenValue());
        JoypleCustomerServiceBinding binding = JoypleCustomerServiceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.joypleCustomerServiceTopTitleTv.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_customer_title"));
        // The back button shares onBackPressed, so it walks the page history before leaving.
        binding.joypleCustomerServiceBackBtn.setOnClickListener(v -> onBackPressed());
        binding.joypleCustomerServiceCloseBtn.setOnClickListener(v -> finish());
        mWebView = binding.joypleCustomerServiceWv;
        // A plain WebViewClient keeps links that are tapped inside this WebView instead of handing
        // them to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // On the first page there is no history left, so back finishes the screen and the proxy's
        // listener then reports success.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
