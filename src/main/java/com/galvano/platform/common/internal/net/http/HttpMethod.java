/*
 * The two HTTP verbs a request can be built with.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpMethod {
    GET,
    POST
}
