package com.galvano.common.log.utils;

/**
 * A sink for JoypleCommonLogger, provided by an optional debug-logger module loaded by name.
 */
public interface LogService {
    void d(String tag, String message);

    void i(String message);

    void e(String tag, String message);

    void e(String tag, Throwable th);
}
