/*
 * Fetches one block of the game's settings with a GET to the branch URL plus /server/info. The
 * query names the environment, the key, a country code, and the game code and client secret from
 * JoypleGameInfoManager. The answer reaches the callback through ServerResponseHandler, tagged
 * with the key.
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;

import org.json.JSONObject;

/**
 * The game's settings kept on the branch server, one block per key (e.g. "sdk").
 */
public class JoypleServerService {
    private static final String TAG = "[JoypleServerService] ";

    public static void RequestGlobalServerInfo(Server server, String key, IJoypleResultCallback<JSONObject> callback) {
        // With no country given, the country parameter is sent as an empty string.
        RequestGlobalServerInfo(server, key, "", callback);
    }

    public static void RequestGlobalServerInfo(Server server, String key, String countryCode, IJoypleResultCallback<JSONObject> callback) {
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // With no joyple.server setting the branch URL is empty, so the request goes to the bare
        // path /server/info.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getBranchUrl() + "/server/info")
                .method(HttpMethod.GET)
                .addParameter("server", server.name())
                .addParameter("key", key)
                .addParameter("country", countryCode)
                .addParameter("gcode", info.getGameCode())
                .addParameter("c", info.getClientSecret())
                .build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + key, callback));
    }
}
