package com.galvano.backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's account server.
 */
public final class AccountApi {
    /** Tags per game code and user key. */
    public static final Map<String, Map<String, String>> TAGS = new ConcurrentHashMap<>();

    private AccountApi() {
    }

    public static Map<String, String> tags(int gameCode, String userKey) {
        return TAGS.computeIfAbsent(gameCode + "/" + userKey, key -> new ConcurrentHashMap<>());
    }

    static void register() {
        Backend.route("POST", "/account/user/tag", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            tags(game.code, request.require("userkey")).put(request.require("key"), request.params.optString("value"));
            return new JSONObject();
        });
    }
}
