package com.galvano.platform.common.internal.net.http;

/**
 * How a request is authorised: AUTHORIZATION sends the session's access token as a bearer token;
 * API and COMMON carry what they need in their parameters.
 */
public enum HttpRequestType {
    API,
    AUTHORIZATION,
    COMMON
}
