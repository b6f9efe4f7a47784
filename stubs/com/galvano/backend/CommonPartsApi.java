package com.galvano.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's common calls for the SDK's common parts: a game's terms (per country),
 * the terms a user agreed to, and the log records the SDK sends.
 */
public final class CommonPartsApi {
    /** A game's terms: type, required, text; the ad notice only where a country asks for it. */
    private static final String[][] TERMS = {{"SERVICE", "Y", "(Required) Terms of Service"},
            {"PRIVACY", "Y", "(Required) Privacy Policy"}, {"SERVICE_AD", "N", "(Optional) Event and ad notices"}};
    public static final List<String> COUNTRIES = List.of("kr", "us", "jp", "tw");
    /** Agreed terms per game code and user key: type to "Y"/"N", and "country". */
    public static final Map<String, Map<String, String>> AGREEMENTS = new ConcurrentHashMap<>();

    /** Log records received per game code, in order. */
    public static final Map<Integer, List<JSONObject>> LOGS = new ConcurrentHashMap<>();

    private CommonPartsApi() {
    }

    public static Map<String, String> agreement(int gameCode, String userKey) {
        return AGREEMENTS.computeIfAbsent(gameCode + "/" + userKey, key -> new ConcurrentHashMap<>());
    }

    private static JSONArray terms(CommonApi.Game game, String country, String language) throws Exception {
        JSONArray info = new JSONArray();
        for (int i = 0; i < TERMS.length; i++) {
            if (TERMS[i][0].equals("SERVICE_AD") && !country.equals("kr")) continue;
            info.put(new JSONObject().put("ordering", i + 1).put("type", TERMS[i][0]).put("required", TERMS[i][1])
                    .put("comment", TERMS[i][2]).put("company", "Galvano")
                    .put("url", Backend.url() + "/policy/" + game.code + "/" + TERMS[i][0].toLowerCase(Locale.ROOT) + "?country=" + country + "&lan=" + language));
        }
        return info;
    }

    static void register() {
        Backend.route("GET", "/common/policy", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String country = request.params.optString("country").toLowerCase(Locale.ROOT);
            String language = request.params.optString("lan");
            JSONArray info = terms(game, country, language);
            return new JSONObject().put("info", info).put("supported_countries", new JSONArray(COUNTRIES))
                    .put("link", new JSONObject().put("terms_of_service", info.getJSONObject(0).getString("url"))
                            .put("privacy_policy", info.getJSONObject(1).getString("url")));
        });
        Backend.route("GET", "/policy/*", request ->
                new Backend.Page("text/html", "<html><body><h1>" + request.path.substring(request.path.lastIndexOf('/') + 1) + "</h1></body></html>"));
        Backend.route("POST", "/common/policy/agreement", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            Map<String, String> agreement = agreement(game.code, request.require("userkey"));
            JSONArray sent = new JSONArray(request.require("policy"));
            for (int i = 0; i < sent.length(); i++) {
                agreement.put(sent.getJSONObject(i).getString("type"), sent.getJSONObject(i).optString("agreed", "N"));
            }
            String country = request.params.optString("country");
            if (!country.isEmpty()) agreement.put("country", country);
            JSONArray list = terms(game, agreement.getOrDefault("country", ""), "");
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("agreed", agreement.getOrDefault(list.getJSONObject(i).getString("type"), "N"));
            }
            return new JSONObject().put("policyList", list);
        });
        Backend.route("POST", "/common/log", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            LOGS.computeIfAbsent(game.code, code -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                    .put("id", request.require("log_id")).put("level", request.params.optInt("level"))
                    .put("message", request.params.optString("message")).put("time", request.params.optLong("time")));
            return new JSONObject();
        });
    }
}
