/*
 * Gates debug output behind a visibility flag and an optional LogService implementation loaded by
 * reflection. initWithVisibleLog must run first: it updates the flag on every call but builds the
 * service only once. If the class named by LOG_PATH is absent or cannot be built, logService stays
 * null and every logging method does nothing. The format variants use Locale.US so numbers render
 * the same on every device.
 */
package com.galvano.common.log.utils;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class JoypleCommonLogger {

    private static boolean isVisibleLog;

    private static String LOG_PATH = "com.galvano.common.log.debuglogger.DebugLogger";

    public static LogService logService;

    public static void initWithVisibleLog(boolean isVisible) {
        // Set before the early return, so visibility can still be toggled after the service
        // exists.
        isVisibleLog = isVisible;
        if (logService != null) {
            // 이미 초기화가 완료됨.
            return;
        }

        // 디버그 로거 클래스가 포함된 경우에만 로그 서비스를 생성한다.
        try {
            Class<?> cls = Class.forName(LOG_PATH);
            Constructor<?> constructor = cls.getConstructor();
            // Any exception, such as a missing class, no public no-arg constructor, or a failed
            // cast, is swallowed and leaves logging off.
            logService = (LogService) constructor.newInstance();
        } catch (Exception e) {
        }
    }

    public static void d(final String TAG, final String format_string, Object... format_args) {
        if (isVisibleLog && logService != null) {
           // Formatting happens only after the check, so disabled logging never pays for
           // String.format.
           logService.d(TAG, String.format(Locale.US, format_string, format_args));
        }
    }

    public static void i(final String message) {
        if (isVisibleLog && logService != null) {
            logService.i(message);
        }
    }

    public static void i(final String format_string, Object... format_args) {
        if (isVisibleLog && logService != null) {
            logService.i(String.format(Locale.US, format_string, format_args));
        }
    }


    public static void e(final String TAG, final String message) {
        if (isVisibleLog && logService != null) {
            logService.e(TAG, message);
        }
    }

    public static void e(final String TAG, final Throwable th) {
        if (isVisibleLog && logService != null) {
            logService.e(TAG, th);
        }
    }
}
