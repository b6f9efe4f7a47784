/*
 * Serves account routes, added to Backend by register(), from static maps: accounts per game code
 * keyed by user key, sessions keyed by access token, Apple tokens, maintenance state, tags and
 * sent mails, so state outlives any single call. A route resolves the game through CommonApi and
 * finds the account in one of two ways: by sign-in type and identity, through findBy, which
 * returns the first of the game's accounts that matches, or by the session of the bearer token. It
 * answers with JSON or an HTML page, or throws Backend.ApiError. A sign-in adds a Session with two
 * random UUID tokens; refresh swaps that session for a new one, merge moves sessions onto the kept
 * account, and withdraw drops them.
 */
package com.galvano.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's account server: a game's accounts (guest, email and provider sign-ins
 * linked to one user key), their sessions (access and refresh tokens), merging and deleting
 * accounts, the maintenance state and the mails it sends. Codes are those the SDK reads: -11 an
 * unknown token, -100 no such account, -101 a wrong password, -113 a taken address, -115 an invalid
 * address, -121 a sign-in that belongs to another account, -122 a type already linked, -145 a
 * provider sign-in without its user id (or, for Apple, without a token of its sign-in page).
 * The Apple sign-in page stands in for Apple's: the user gives an Apple ID, and the page hands the
 * SDK's bridge the Apple user's key and a token for it.
 */
public final class AccountApi {
    /** Tags per game code and user key. */
    public static final Map<String, Map<String, String>> TAGS = new ConcurrentHashMap<>();
    /** The last mail sent per address: the temporary password. */
    public static final Map<String, String> MAILS = new ConcurrentHashMap<>();

    private static final int GUEST = 1;
    static final int EMAIL = 2;
    private static final int APPLE = 7;
    /** The Apple user key of each token the Apple sign-in page issued. */
    private static final Map<String, String> APPLE_TOKENS = new ConcurrentHashMap<>();
    private static final String[] TYPES = {"", "guest", "email", "join", "joyple", "facebook", "google", "apple", "line", "x", "discord", "vtc"};
    private static final AtomicInteger NEXT_USER = new AtomicInteger(100000);
    private static final Map<Integer, Map<String, Account>> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<Integer, JSONObject> MAINTENANCE = new ConcurrentHashMap<>();

    /** A user of a game. */
    public static final class Account {
        public final int gameCode;
        public final String userKey = String.valueOf(NEXT_USER.incrementAndGet());
        public String password = "";
        public String country = "";
        /** The identity signed in with, per login type: device id, email, provider user id. */
        public final Map<Integer, String> services = new ConcurrentHashMap<>();
        public final Set<String> devices = ConcurrentHashMap.newKeySet();
        /** The Play Games server auth code last handed on. */
        public String thirdPartyAuthCode;

        Account(int gameCode) {
            this.gameCode = gameCode;
        }
    }

    private static final class Session {
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        volatile Account account;

        Session(Account account) {
            this.account = account;
        }
    }

    private AccountApi() {
    }

    public static Map<String, String> tags(int gameCode, String userKey) {
        return TAGS.computeIfAbsent(gameCode + "/" + userKey, key -> new ConcurrentHashMap<>());
    }

    public static Map<String, Account> accounts(int gameCode) {
        return ACCOUNTS.computeIfAbsent(gameCode, code -> new ConcurrentHashMap<>());
    }

    /** The game's maintenance, as its console sets it: "emergency", "game" and a "whitelist" of user keys. */
    public static JSONObject maintenance(int gameCode) {
        return MAINTENANCE.computeIfAbsent(gameCode, code -> {
            try {
                return new JSONObject().put("emergency", false).put("game", false).put("whitelist", new JSONArray());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** As the game's console sets it: a value of the game's "sdk" settings, e.g. terms_type. */
    public static void setting(int gameCode, String key, String value) throws Exception {
        CommonApi.game(gameCode).sdk.put(key, value);
    }

    /** As the game's console sets it: the game's Google web client id, in the "auth" block's provider settings. */
    public static void googleWebClientId(int gameCode, String webClientId) throws Exception {
        CommonApi.game(gameCode).auth.getJSONObject("provider").put("google", new JSONObject().put("web_client_id", webClientId));
    }

    static void register() {
        Backend.route("POST", "/account/user/tag", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            tags(game.code, request.require("userkey")).put(request.require("key"), request.params.optString("value"));
            return new JSONObject();
        });
        Backend.route("POST", "/account/auth/check", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            Account account = request.params.has("login_type") ? find(game.code, request) : session(request).account;
            boolean exists = account != null;
            return new JSONObject().put("policy", exists ? 1 : 0).put("game_exists", exists ? 1 : 0)
                    .put("password_match", exists && account.password.equals(password(request)) ? 1 : 0);
        });
        Backend.route("POST", "/account/auth", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            int type = request.params.optInt("login_type");
            Account account = find(game.code, request);
            if (type == EMAIL) {
                if (account == null) throw new Backend.ApiError(-100, "UNREGISTERD_USER");
                if (!account.password.equals(password(request))) throw new Backend.ApiError(-101, "WRONG_PWD");
            } else if (account == null) {
                account = create(game.code, request);
                account.services.put(type, identity(request));
            }
            return login(account, request);
        });
        Backend.route("POST", "/account/auth/join", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String email = email(request);
            if (findBy(game.code, EMAIL, email) != null) throw new Backend.ApiError(-113, "DUPLICATE_EMAIL");
            Account account = create(game.code, request);
            account.services.put(EMAIL, email);
            account.password = request.require("pw");
            return login(account, request);
        });
        Backend.route("POST", "/account/auth/refresh", request -> {
            CommonApi.authorizedGame(request);
            String refreshToken = request.require("refresh_token");
            for (Session session : SESSIONS.values()) {
                if (session.refreshToken.equals(refreshToken)) {
                    SESSIONS.remove(session.accessToken);
                    return login(session.account, request);
                }
            }
            throw new Backend.ApiError(-11, "INVALID_TOKEN");
        });
        Backend.route("GET", "/account/profile", request -> {
            Account account = session(request).account;
            JSONArray services = new JSONArray();
            for (Map.Entry<Integer, String> service : account.services.entrySet()) {
                services.put(new JSONObject().put("service_code", service.getKey()).put("service_type", type(service.getKey()))
                        .put("third_user_id", service.getValue()).put("service_id", service.getValue()).put("is_connected", 1));
            }
            JSONArray devices = new JSONArray();
            for (String device : account.devices) devices.put(new JSONObject().put("device_id", device));
            return new JSONObject().put("user_info", new JSONObject().put("userkey", account.userKey).put("country_code", account.country))
                    .put("services", services).put("devices", devices)
                    .put("games", new JSONArray().put(new JSONObject().put("game_code", account.gameCode)));
        });
        Backend.route("GET", "/account/user/country", request -> new JSONObject().put("country_code", session(request).account.country));
        Backend.route("POST", "/account/link", request -> {
            Account account = session(request).account;
            int type = request.params.optInt("login_type");
            if (account.services.containsKey(type)) throw new Backend.ApiError(-122, "ALREADY_LINKED_TYPE");
            String identity = identity(request);
            if (findBy(account.gameCode, type, identity) != null) throw new Backend.ApiError(-121, "ALREADY_LINKED_ACCOUNT");
            if (type == EMAIL) account.password = request.require("sns_key");
            account.services.put(type, identity);
            return new JSONObject();
        });
        Backend.route("POST", "/account/unlink", request -> {
            Account account = session(request).account;
            if (account.services.remove(request.params.optInt("login_type")) == null) throw new Backend.ApiError(-606, "NOT_LINKED");
            return new JSONObject();
        });
        Backend.route("POST", "/account/verify", request -> {
            Account account = session(request).account;
            Account other = find(account.gameCode, request);
            if (other == null) throw new Backend.ApiError(-100, "UNREGISTERD_USER");
            if (request.params.optInt("login_type") == EMAIL && !other.password.equals(password(request))) {
                throw new Backend.ApiError(-101, "WRONG_PWD");
            }
            JSONArray services = new JSONArray();
            for (int type : other.services.keySet()) services.put(type);
            return new JSONObject().put("userkey", other.userKey).put("services", services);
        });
        // the two accounts become the selected one: it takes the other's sign-ins of types it has
        // not got, and the other is deleted
        Backend.route("POST", "/account/merge", request -> {
            Account account = session(request).account;
            Account verified = accounts(account.gameCode).get(request.require("verified_userkey"));
            String selected = request.require("selected_userkey");
            if (verified == null || verified == account || !(selected.equals(account.userKey) || selected.equals(verified.userKey))) {
                throw new Backend.ApiError(-100, "UNREGISTERD_USER");
            }
            Account keep = selected.equals(account.userKey) ? account : verified;
            Account drop = keep == account ? verified : account;
            for (Map.Entry<Integer, String> service : drop.services.entrySet()) keep.services.putIfAbsent(service.getKey(), service.getValue());
            if (keep.password.isEmpty()) keep.password = drop.password;
            keep.devices.addAll(drop.devices);
            accounts(account.gameCode).remove(drop.userKey);
            for (Session session : SESSIONS.values()) {
                if (session.account == drop) session.account = keep;
            }
            return new JSONObject().put("userkey", keep.userKey);
        });
        Backend.route("POST", "/account/logout", request -> {
            SESSIONS.remove(session(request).accessToken);
            return new JSONObject();
        });
        Backend.route("POST", "/account/withdraw", request -> {
            Account account = session(request).account;
            accounts(account.gameCode).remove(account.userKey);
            SESSIONS.values().removeIf(session -> session.account == account);
            return new JSONObject();
        });
        Backend.route("POST", "/account/email/check", request -> {
            if (findBy(CommonApi.authorizedGame(request).code, EMAIL, email(request)) != null) {
                throw new Backend.ApiError(-113, "DUPLICATE_EMAIL");
            }
            return new JSONObject();
        });
        Backend.route("POST", "/account/email/password", request -> {
            String email = email(request);
            Account account = findBy(CommonApi.authorizedGame(request).code, EMAIL, email);
            if (account == null) throw new Backend.ApiError(-100, "UNREGISTERD_USER");
            account.password = UUID.randomUUID().toString().substring(0, 10);
            MAILS.put(email, account.password);
            return new JSONObject();
        });
        Backend.route("GET", "/account/maintenance", request -> {
            JSONObject maintenance = maintenance(CommonApi.authorizedGame(request).code);
            JSONArray whitelist = maintenance.getJSONArray("whitelist");
            boolean whitelisted = false;
            for (int i = 0; i < whitelist.length(); i++) whitelisted |= whitelist.getString(i).equals(request.params.optString("userkey"));
            return new JSONObject().put("emergency", maintenance.getBoolean("emergency"))
                    .put("maintenance", maintenance.getBoolean("game") && !whitelisted);
        });
        // the help desk page for the game and its user, with what the game tells of the user
        Backend.route("GET", "/common/helpdesk", request -> {
            CommonApi.Game game = CommonApi.game(request);
            StringBuilder page = new StringBuilder("<html><body><h1>Help desk: game " + game.code + "</h1><ul>");
            for (String key : new String[] {"userkey", "nickname", "server", "fields", "lan"}) {
                page.append("<li>").append(key).append(": ").append(android.text.Html.escapeHtml(request.params.optString(key))).append("</li>");
            }
            return new Backend.Page("text/html", page.append("</ul></body></html>").toString());
        });
        // Apple sign-in: the SDK posts the game's login type and secret; the form asks for the Apple ID
        Backend.route("POST", "/account/v2/thirdparty/auth", request -> {
            CommonApi.Game game = CommonApi.authorizedGame(request);
            String appleId = request.params.optString("apple_id");
            // Apple's own page asks for a password and confirms the user; this form takes an Apple
            // ID alone, unchecked, and posts it back to the same route.
            if (appleId.isEmpty()) {
                return new Backend.Page("text/html", "<html><body><form method=\"post\">"
                        + "<input type=\"hidden\" name=\"login_type\" value=\"" + APPLE + "\">"
                        + "<input type=\"hidden\" name=\"client_secret\" value=\"" + android.text.Html.escapeHtml(game.secret) + "\">"
                        + "<input name=\"apple_id\" placeholder=\"Apple ID\"><button>Sign in with Apple</button>"
                        + "<button type=\"button\" onclick=\"Signinwithapple.setMessage(null)\">Cancel</button></form></body></html>");
            }
            // The user key is a name-based UUID of game code and Apple ID, so for a given game,
            // such as game 12, one Apple ID always gives the same key.
            String key = UUID.nameUUIDFromBytes((game.code + "/" + appleId).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
            // Apple issues a signed identity token; this one is a random UUID that only
            // APPLE_TOKENS ties to the key. identity() accepts an Apple sign-in only when sns_key
            // equals the key stored for sns_access_token.
            String token = UUID.randomUUID().toString();
            APPLE_TOKENS.put(token, key);
            return new Backend.Page("text/html", "<html><body><script>Signinwithapple.setMessage('" + key + ":" + token + "')</script></body></html>");
        });
        Backend.route("POST", "/common/thirdparty/collect", request -> {
            session(request).account.thirdPartyAuthCode = request.require("auth_code");
            return new JSONObject();
        });
    }

    /** The session of the request's access token. */
    private static Session session(Backend.Request request) throws Backend.ApiError {
        Session session = request.bearer() == null ? null : SESSIONS.get(request.bearer());
        if (session == null || !accounts(session.account.gameCode).containsKey(session.account.userKey)) {
            throw new Backend.ApiError(-11, "INVALID_TOKEN");
        }
        return session;
    }

    private static JSONObject login(Account account, Backend.Request request) throws Exception {
        account.devices.add(request.params.optString("udid"));
        Session session = new Session(account);
        SESSIONS.put(session.accessToken, session);
        return new JSONObject().put("access_token", session.accessToken).put("refresh_token", session.refreshToken);
    }

    private static Account create(int gameCode, Backend.Request request) {
        Account account = new Account(gameCode);
        account.country = request.params.optString("country");
        accounts(gameCode).put(account.userKey, account);
        return account;
    }

    /** The account the request's sign-in belongs to, or null. */
    private static Account find(int gameCode, Backend.Request request) throws Backend.ApiError {
        return findBy(gameCode, request.params.optInt("login_type"), identity(request));
    }

    static Account findBy(int gameCode, int type, String identity) {
        for (Account account : accounts(gameCode).values()) {
            if (identity.equals(account.services.get(type))) return account;
        }
        return null;
    }

    /** Who signs in: the device for a guest, the address for email, else the provider's user id. */
    private static String identity(Backend.Request request) throws Backend.ApiError {
        int type = request.params.optInt("login_type");
        if (type == GUEST) return request.require("udid");
        if (type == EMAIL) return email(request);
        if (type == APPLE && !request.require("sns_key").equals(APPLE_TOKENS.get(request.params.optString("sns_access_token")))) {
            throw new Backend.ApiError(-145, "THIRD_PARTY_AUTH_FAILED");
        }
        for (String key : new String[] {"id", "uid", "sns_key", "auth_token"}) {
            if (!request.params.optString(key).isEmpty()) return request.params.optString(key);
        }
        throw new Backend.ApiError(-145, "THIRD_PARTY_AUTH_FAILED");
    }

    private static String email(Backend.Request request) throws Backend.ApiError {
        String email = request.params.optString("email", request.params.optString("uid"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Backend.ApiError(-115, "INVALID_EMAIL");
        return email;
    }

    private static String password(Backend.Request request) {
        return request.params.optString("pw", request.params.optString("password"));
    }

    private static String type(int loginType) {
        return loginType < TYPES.length ? TYPES[loginType] : loginType == 41 ? "google_play" : String.valueOf(loginType);
    }
}
