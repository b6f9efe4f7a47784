/*
 * One shared instance runs the SDK's start-up and makes the common server's HTTP calls. init first
 * sets up game info, session, language, lifecycle and device helpers and picks a country code, all
 * synchronously. It then chains two server requests and calls back once. The other methods each
 * build one request against the common server URL and pass a ServerResponseHandler that turns the
 * response into the callback's result; collectThirdPartyInfo passes no callback.
 */
package com.galvano.platform.common;

import android.app.Activity;

import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.model.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * The SDK's start, and the common server's calls.
 */
public class JoypleCommonService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleCommonService.class);
    /**
     * The instance is created eagerly and statically, so GetInstance always returns the same
     * object.
     */
    private static final JoypleCommonService INSTANCE = new JoypleCommonService();

    public static JoypleCommonService GetInstance() {
        return INSTANCE;
    }

    /**
     * Sets the game up, then fetches the server's settings and crypto key and the login screen's
     * settings; the callback gets the settings' result.
     */
    public void init(Activity activity, String clientSecret, int gameCode, Market market, IJoypleResultCallback<Void> callback) {
        // Debug logging is set first, so the steps after it log under the chosen level.
        JoypleLogger.setDebug(JoypleUtil.IsForceDebugLog(activity));
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // The language passed to load two lines down is read from the game info initialized here,
        // so this call must come first.
        info.initialize(activity, clientSecret, gameCode, market);
        JoypleSession.getInstance().restoreSessionByTokenInfo();
        LanguageDataAdapter.GetInstance().load(activity, info.getJoypleLanguage());
        JoypleLifeCycleManager.getInstance().register(activity);
        DeviceUtilsManager.GetInstance().initialize(activity);
        // A country code is set first, and a non-empty mcc then sets its own country afterwards,
        // so the mcc-based one is applied last.
        info.settingCountryCode();
        String mcc = DeviceUtilsManager.GetInstance().getMcc();
        if (!ObjectUtils.isEmpty(mcc)) {
            info.settingCountryCodeByMcc(mcc);
        }
        // A failed crypto key request ends init with that failure and skips the settings request.
        info.requestCrytInfo(cryptResult -> {
            if (!cryptResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(cryptResult));
                return;
            }
            JoypleServerService.RequestGlobalServerInfo(Server.findByURL(JoypleServer.getInstance().getBranchUrl()), "auth", authResult -> {
                // The settings request never fails init: on failure the auth settings are set to
                // null, and the callback still gets success.
                info.setJoypleAuthInfo(authResult.isSuccess() ? authResult.getContent().optJSONObject("auth") : null);
                callback.onResult(JoypleResult.GetSuccessResult());
            });
        });
    }

    /**
     * Hands the Play Games server auth code of the logged-in user to the server, which fetches the
     * player's data with it. The answer is only logged.
     */
    public void collectThirdPartyInfo(String serverAuthCode) {
        // Sent with the AUTHORIZATION request type, unlike requestCountryCode.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/thirdparty/collect")
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("c", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameter("userkey", Profile.INSTANCE.getLoginUserKey())
                .addParameter("auth_code", serverAuthCode)
                .build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "collectThirdPartyInfo", null));
    }

    /** The country of the mobile country code, or of the device's network when mcc is "". */
    public void requestCountryCode(String mcc, IJoypleResultCallback<String> callback) {
        // A plain GET without the AUTHORIZATION request type that the other two calls set.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/country")
                .method(HttpMethod.GET)
                .addParameter("mcc", mcc)
                .build();
        // Each handler's tag joins TAG and the method name, as in the other calls here.
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestCountryCode", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // A success without country_code yields "" rather than a failure, so callers must
            // check for an empty code.
            callback.onResult(JoypleResult.GetSuccessResult(result.getContent().optString("country_code")));
        }));
    }

    /**
     * Sends the terms the logged-in user agreed to, and the country chosen with them; the answer
     * is the user's agreement to all of the game's terms.
     */
    public void updateUserPolicy(Activity activity, List<JoypleUserPolicyInfo> policies, IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // Each policy contributes its own update JSON, in list order; an empty list sends "[]".
        JSONArray policy = new JSONArray();
        for (JoypleUserPolicyInfo info : policies) {
            policy.put(info.getUpdatePolicyJsonData());
        }
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // The country comes from the game info's user country at the time of the call, not from
        // the policies.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/policy/agreement")
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("gcode", info.getGameCode())
                .addParameter("c", info.getClientSecret())
                .addParameter("userkey", Profile.INSTANCE.getLoginUserKey())
                .addParameter("country", info.getUserCountryCode())
                .addParameter("policy", policy.toString())
                .build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "updateUserPolicy", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // The whole response content is handed to JoypleCheckUserPolicyResult to read.
            callback.onResult(JoypleResult.GetSuccessResult(new JoypleCheckUserPolicyResult(result.getContent())));
        }));
    }
}
