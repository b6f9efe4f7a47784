/*
 * Describes one backend request, built through Builder, and sends it with HttpURLConnection on the
 * calling thread. Builder collects the method (default GET), request type (default COMMON),
 * content type (default FORM), and the parameters and headers in insertion order. execute turns
 * the parameters into a query string or a body and sets the timeouts, the bearer header for
 * AUTHORIZATION requests and the extra headers. It then reads the response or error stream as
 * UTF-8.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the SDK's backend. GET sends the parameters in the query; POST sends them as a form,
 * or as a JSON object (nested maps and lists included) with the JSON content type.
 */
public class JoypleHttpRequest {
    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String mUrl;
    private final HttpMethod mMethod;
    private final HttpRequestType mRequestType;
    private final HttpContentType mContentType;
    private final Map<String, Object> mParameters;
    private final Map<String, String> mHeaders;

    private JoypleHttpRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mRequestType = builder.mRequestType;
        mContentType = builder.mContentType;
        // The request shares the builder's maps, so anything added to the builder after build also
        // reaches this request.
        mParameters = builder.mParameters;
        mHeaders = builder.mHeaders;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Sends the request and returns the body, also of an HTTP error; a failed connection throws. */
    String execute() throws IOException {
        String url = mUrl;
        String body = null;
        if (mMethod == HttpMethod.GET) {
            String query = formEncode();
            // Uses & when the URL already has a query, so "/p?a=1" with b=2 becomes "/p?a=1&b=2".
            // With no parameters, the URL is left as it is.
            if (!query.isEmpty()) url += (url.contains("?") ? "&" : "?") + query;
        } else {
            // Every method other than GET sends a body, which is the empty string when there are
            // no form parameters. A JSON body comes from new JSONObject(map), which also turns
            // nested maps and lists into JSON.
            body = mContentType == HttpContentType.JSON ? new JSONObject(mParameters).toString() : formEncode();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(mMethod.name());
            if (mRequestType == HttpRequestType.AUTHORIZATION) {
                // The token is read when the request is sent, not when it is built, so a token
                // refreshed in between is the one used.
                connection.setRequestProperty("Authorization", "Bearer " + JoypleSession.getInstance().getAccessToken());
            }
            // These headers are set after Authorization, and setRequestProperty replaces a header
            // of the same name, so an Authorization header added here overrides the bearer one.
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the extra headers, so for a body request this Content-Type replaces
                // one given through addHeader.
                connection.setRequestProperty("Content-Type", mContentType.getMimeType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The request actually goes out here. A failed connection throws an IOException, which
            // the caller maps to a network error.
            int status = connection.getResponseCode();
            // Codes 400 and above, such as 404 or 500, are read from the error stream. When that
            // stream is null, execute returns "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : read(in);
        } finally {
            // In finally, so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }

    private String formEncode() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> parameter : mParameters.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Keys and values are URL-encoded, with non-strings turned into their text first. For
            // example, the pairs name "a b" and 1 give "a+b=1".
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {
        private final String mUrl;
        private HttpMethod mMethod = HttpMethod.GET;
        private HttpRequestType mRequestType = HttpRequestType.COMMON;
        private HttpContentType mContentType = HttpContentType.FORM;
        /**
         * LinkedHashMap keeps the order in which parameters were added for the query and the form.
         * Adding a key again replaces its value but keeps its first position.
         */
        private final Map<String, Object> mParameters = new LinkedHashMap<>();
        private final Map<String, String> mHeaders = new LinkedHashMap<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        public Builder requestType(HttpRequestType requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder contentType(HttpContentType contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder addParameter(String key, Object value) {
            mParameters.put(key, value);
            return this;
        }

        public Builder parameters(Map<String, ?> parameters) {
            // Merges into the parameters already added; keys given again take the new value.
            mParameters.putAll(parameters);
            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public JoypleHttpRequest build() {
            return new JoypleHttpRequest(this);
        }
    }
}
