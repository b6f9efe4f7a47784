package com.galvano.platform.common.core;

/**
 * Receives the result of an SDK call.
 */
public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
