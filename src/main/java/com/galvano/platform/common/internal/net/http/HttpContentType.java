/*
 * Content-Type values a request can declare, a URL-encoded form or JSON, each naming UTF-8 as its
 * charset.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    FORM("application/x-www-form-urlencoded; charset=UTF-8"),
    JSON("application/json; charset=UTF-8");

    private final String mMimeType;

    HttpContentType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
