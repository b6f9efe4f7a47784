package com.galvano.backend;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in's games and their settings (branch server), and the common server's calls.
 */
public final class CommonApi {
    /** A game known to the backend: its secret, AES key and settings blocks. */
    public static final class Game {
        public final int code;
        public final String secret;
        public final String key = random(32);
        public final String iv = random(16);
        /** The "sdk" block; its crypto fields are added when it is sent. */
        public final JSONObject sdk = new JSONObject();
        /** The "auth" block: login screen settings. */
        public final JSONObject auth = new JSONObject();
        /** Advertising id records received, decrypted. */
        public final List<JSONObject> advertisingIds = new CopyOnWriteArrayList<>();

        Game(int code, String secret) throws Exception {
            this.code = code;
            this.secret = secret;
            sdk.put("service_maintenance_notice", 2).put("account_link_joyple_ui", true).put("account_link_duplication", true)
                    .put("webview_rotation", 0).put("helpdesk_webview_rotation", 0).put("terms_type", "CHECK_BOX_TERMS")
                    .put("terms_immediate_exposure", true).put("country_selection_required", false)
                    .put("withdrawal_grace_period", 7).put("auth_unlink_limit_period", 0)
                    .put("age_verification_enable", false).put("log_level", 1);
            JSONArray ui = new JSONArray();
            String[][] buttons = {{"1", "guest", "BAR"}, {"2", "email", "BAR"}, {"6", "google", "ICON"}, {"7", "apple", "ICON"}, {"5", "facebook", "ICON"}};
            for (String[] button : buttons) {
                ui.put(new JSONObject().put("login_type_code", Integer.parseInt(button[0])).put("login_type", button[1]).put("display_type", button[2]));
            }
            auth.put("theme", "DARK").put("ui", ui).put("provider", new JSONObject().put("line", new JSONObject().put("channel_id", "")));
        }

        /** The text the SDK encrypted with this game's key. */
        public String decrypt(String base64) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
    }

    private static final Map<Integer, Game> GAMES = new ConcurrentHashMap<>();
    private static final Map<String, String> COUNTRY_BY_MCC = new ConcurrentHashMap<>();

    private CommonApi() {
    }

    /** Registers a game with the backend, as its console would; returns it. */
    public static Game addGame(int gameCode, String secret) throws Exception {
        Game game = new Game(gameCode, secret);
        GAMES.put(gameCode, game);
        return game;
    }

    public static Game game(int gameCode) {
        return GAMES.get(gameCode);
    }

    /** The game a request is for, by its game code and client secret. */
    static Game game(Backend.Request request) throws Backend.ApiError {
        Game game = GAMES.get(request.params.optInt("gcode", request.params.optInt("gamecode", -1)));
        if (game == null) {
            String secret = request.params.optString("c", request.params.optString("client_secret"));
            for (Game known : GAMES.values()) {
                if (known.secret.equals(secret)) game = known;
            }
        }
        if (game == null) throw new Backend.ApiError(-601, "UNKNOWN_GAME");
        return game;
    }

    /** The game, which must also give its secret. */
    static Game authorizedGame(Backend.Request request) throws Backend.ApiError {
        Game game = game(request);
        if (!game.secret.equals(request.params.optString("c", request.params.optString("client_secret")))) {
            throw new Backend.ApiError(-603, "INVALID_CLIENT_SECRET");
        }
        return game;
    }

    static void register() {
        String[] mcc = {"450", "kr", "440", "jp", "441", "jp", "460", "cn", "466", "tw", "310", "us", "311", "us",
                "234", "gb", "262", "de", "208", "fr", "452", "vn", "520", "th", "510", "id", "302", "ca", "505", "au"};
        for (int i = 0; i < mcc.length; i += 2) COUNTRY_BY_MCC.put(mcc[i], mcc[i + 1]);

        Backend.route("GET", "/server/info", request -> {
            Game game = authorizedGame(request);
            String key = request.require("key");
            JSONObject block;
            if (key.equals("sdk")) {
                block = new JSONObject(game.sdk.toString()).put("t", 1).put("k", game.key).put("i", game.iv);
            } else if (key.equals("auth")) {
                block = game.auth;
            } else {
                throw new Backend.ApiError(-604, "UNKNOWN_KEY");
            }
            return new JSONObject().put(key, block);
        });
        Backend.route("GET", "/common/community/url", request -> {
            Game game = game(request);
            return new JSONObject().put("url", Backend.url() + "/community/" + game.code + "?lan=" + request.params.optString("lan"));
        });
        // the country of the mobile country code; without one, of the caller's network, which on
        // this machine is where the machine is
        Backend.route("GET", "/common/country", request -> {
            String mccCode = request.params.optString("mcc");
            String country = mccCode.isEmpty() ? Locale.getDefault().getCountry().toLowerCase(Locale.ROOT) : COUNTRY_BY_MCC.get(mccCode);
            if (country == null || country.isEmpty()) throw new Backend.ApiError(-605, "UNKNOWN_COUNTRY");
            return new JSONObject().put("country_code", country);
        });
        // a game's file server (CDN): the files of the folder the "backend.files" setting names
        Backend.route("GET", "/files/*", request -> {
            java.io.File file = new java.io.File(System.getProperty("backend.files", "example/files"), request.path.substring("/files/".length()));
            if (!file.isFile()) return new Backend.Page(404, "text/plain", "Not Found");
            return new Backend.Page(200, "application/octet-stream", java.nio.file.Files.readAllBytes(file.toPath()));
        });
        Backend.route("POST", "/account/advertising-id/collect", request -> {
            Game game = authorizedGame(request);
            String adid = request.params.optString("adid");
            game.advertisingIds.add(new JSONObject()
                    .put("userkey", game.decrypt(request.require("userkey")))
                    .put("udid", game.decrypt(request.require("udid")))
                    .put("adid", adid.isEmpty() ? "" : game.decrypt(adid))
                    .put("adid_state", request.params.optInt("adid_state")));
            return new JSONObject();
        });
    }

    private static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(chars.charAt(random.nextInt(chars.length())));
        return text.toString();
    }
}
