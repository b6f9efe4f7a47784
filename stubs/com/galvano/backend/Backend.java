package com.galvano.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's backend, which can't be had here: an HTTP server on a loopback port,
 * started by the tests and the example. It answers in the envelope the SDK reads,
 * {"status":1,"result":{...}} or {"status":0,"error":{"errorCode":n,"errorType":"..."}}, keeps its
 * state in memory and computes each answer from the request. {@link #start()} points the SDK at it
 * through the "joyple.server" setting. Each part's calls are in its own class (CommonApi, ...).
 */
public final class Backend {
    /** Answers one call: a JSONObject for the envelope's result, or a {@link Page}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A failed call, answered with status 0. */
    public static final class ApiError extends Exception {
        final int code;

        public ApiError(int code, String type) {
            super(type);
            this.code = code;
        }
    }

    /** A plain answer outside the envelope, such as a web page or a file. */
    public static final class Page {
        final int status;
        final String contentType;
        final byte[] body;

        public Page(String contentType, String body) {
            this(200, contentType, body);
        }

        /** A text answer, sent as UTF-8. */
        public Page(int status, String contentType, String body) {
            this(status, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public Page(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        /** Query, form and JSON body parameters together. */
        public final JSONObject params;
        public final Map<String, List<String>> headers;

        Request(String method, String path, JSONObject params, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name) && !header.getValue().isEmpty()) return header.getValue().get(0);
            }
            return null;
        }

        /** The bearer token of the Authorization header, or null. */
        public String bearer() {
            String authorization = header("Authorization");
            return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        }

        /** A parameter that must be there. */
        public String require(String name) throws ApiError {
            String value = params.optString(name, "");
            if (value.isEmpty()) throw new ApiError(-602, "MISSING_PARAMETER_" + name);
            return value;
        }
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String url;

    private Backend() {
    }

    /**
     * Starts the server once (port from the "backend.port" setting, else any free one) and points
     * the SDK at it; returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port", 0)), 0);
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
            CommonApi.register();
            AccountApi.register();
            AccountScreensApi.register();
            CommonPartsApi.register();
            BillingApi.register();
            SurveyApi.register();
        }
        System.setProperty("joyple.server", url);
        System.setProperty("joyple.survey.server", url + "/api/surveys/");
        return url;
    }

    public static String url() {
        return url;
    }

    /** A path ending in "*" takes every path that starts with what comes before it. */
    public static void route(String method, String path, Handler handler) {
        ROUTES.put(method + " " + path, handler);
    }

    private static Handler find(String method, String path) {
        Handler handler = ROUTES.get(method + " " + path);
        if (handler != null) return handler;
        String best = null;
        for (String key : ROUTES.keySet()) {
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JSONObject params = new JSONObject();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty()) {
                if (type != null && type.startsWith("application/json")) {
                    JSONObject json = new JSONObject(body);
                    for (String key : keys(json)) params.put(key, json.get(key));
                } else {
                    parseForm(body, params);
                }
            }
            Request request = new Request(method, path, params, exchange.getRequestHeaders());
            Handler handler = find(method, path);
            JSONObject envelope = new JSONObject();
            if (handler == null) {
                respond(exchange, new Page(404, "application/json", error(-404, "NOT_FOUND").toString()));
                return;
            }
            try {
                Object answer = handler.handle(request);
                if (answer instanceof Page) {
                    respond(exchange, (Page) answer);
                    return;
                }
                envelope.put("status", 1).put("result", answer == null ? new JSONObject() : answer);
            } catch (ApiError e) {
                envelope = error(e.code, e.getMessage());
            }
            respond(exchange, new Page(200, "application/json", envelope.toString()));
        } catch (Exception e) {
            respond(exchange, new Page(500, "application/json", error(-500, String.valueOf(e)).toString()));
        }
    }

    private static JSONObject error(int code, String type) {
        try {
            return new JSONObject().put("status", 0).put("error", new JSONObject().put("errorCode", code).put("errorType", type));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static void parseForm(String form, JSONObject params) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, Page page) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", page.contentType);
        exchange.sendResponseHeaders(page.status, page.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page.body);
        }
    }
}
