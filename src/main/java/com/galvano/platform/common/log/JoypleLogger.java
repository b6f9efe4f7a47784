package com.galvano.platform.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log. Verbose and debug lines are written only while debug logging is on (set at init,
 * or forced with the debug.log.joyple system property); info, warnings and errors always are.
 * A message is formatted only when arguments are given, so text that holds '%' is kept as is.
 */
public class JoypleLogger {
    private static final String TAG = "Joyple";
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void v(String format, Object... args) {
        if (sDebug) Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        if (sDebug) Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        return String.format(Locale.US, format, args);
    }
}
