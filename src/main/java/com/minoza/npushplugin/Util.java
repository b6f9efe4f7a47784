/*
 * Static helpers for a Unity Android plugin. They look up app resources by name with fallbacks,
 * write Logcat lines under one tag, and hold two flags, logging and wake lock use. The flags live
 * in static fields and can be saved to a SharedPreferences file named after the package. The
 * setters save through the current Unity activity, and GetPrefsBoolean reads the same file and
 * keys back from any Context. Until a setter runs, logging is on and wake lock use is off.
 */
package com.minoza.npushplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
    public enum eLogType {
        LOG_DEBUG,
        LOG_INFORMATION,
        LOG_VERBOSE,
        LOG_WARNING,
        LOG_ERROR
    }

    private static final String TAG = "Unity";

    public static final String LOG_ENABLE_PARAM = "IsEnablePushLog";
    public static final String WAKELOCK_USE_PARAM = "IsUseWakeLock";

    private static boolean bIsLogEnabled = true;
    private static boolean bIsUseWakeLock = false;

    /**
     * Toast must be shown on the UI thread, so the work is posted through the current Unity
     * activity, which must not be null when this is called.
     */
    static void showToast(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String GetString(Context a_Context, String a_strResId) {
        // A missing string resource yields the empty string.
        return GetString(a_Context, a_strResId, "");
    }

    public static String GetString(Context a_Context, String a_strResId, String a_strDefault) {
        // getIdentifier returns 0 when no resource has this name and type in the app package, so
        // the check below turns a missing name into the default instead of a lookup failure.
        int id = a_Context.getResources().getIdentifier(a_strResId, "string", a_Context.getPackageName());

        if (id < 1) {
            return a_strDefault;
        }

        return a_Context.getString(a_Context.getResources().getIdentifier(a_strResId, "string", a_Context.getPackageName()));
    }

    public static int GetInteger(Context a_Context, String a_strResId) {
        // A missing integer resource yields -1, which callers cannot tell apart from a real stored
        // -1.
        return GetInteger(a_Context, a_strResId, -1);
    }

    public static int GetInteger(Context a_Context, String a_strResId, int a_iDefault) {
        int id = a_Context.getResources().getIdentifier(a_strResId, "integer", a_Context.getPackageName());

        if (id < 1) {
            return a_iDefault;
        }

        return a_Context.getResources().getInteger(id);
    }

    public static boolean GetBoolean(Context a_Context, String a_strResId) {
        return GetBoolean(a_Context, a_strResId, false);
    }

    public static boolean GetBoolean(Context a_Context, String a_strResId, boolean a_bDefault) {
        // A name that exists only as a string or integer resource still resolves to 0 here,
        // because the lookup is restricted to the bool type.
        int id = a_Context.getResources().getIdentifier(a_strResId, "bool", a_Context.getPackageName());

        if (id < 1) {
            return a_bDefault;
        }

        return a_Context.getResources().getBoolean(id);
    }

    public static void LogD(String a_strLog) {
        Log(eLogType.LOG_DEBUG, a_strLog);
    }

    public static void LogI(String a_strLog) {
        Log(eLogType.LOG_INFORMATION, a_strLog);
    }

    public static void LogV(String a_strLog) {
        Log(eLogType.LOG_VERBOSE, a_strLog);
    }

    public static void LogW(String a_strLog) {
        Log(eLogType.LOG_WARNING, a_strLog);
    }

    public static void LogE(String a_strLog) {
        Log(eLogType.LOG_ERROR, a_strLog);
    }

    private static void Log(eLogType a_eLogType, String a_strLog) {
        // 로그를 비활성화시킨 경우라도 Warning 과 Error 로그의 경우 로그를 남겨 두자
        if (!bIsLogEnabled && (a_eLogType != eLogType.LOG_WARNING && a_eLogType != eLogType.LOG_ERROR)) {
            return;
        }

        // Empty messages are never written; a null message throws here, before any level is
        // chosen.
        if (a_strLog.isEmpty())
            return;

        switch (a_eLogType) {
            case LOG_DEBUG: Log.d(TAG, a_strLog); break;
            case LOG_INFORMATION: Log.i(TAG, a_strLog); break;
            case LOG_VERBOSE: Log.v(TAG, a_strLog); break;
            case LOG_WARNING: Log.w(TAG, a_strLog); break;
            case LOG_ERROR: Log.e(TAG, a_strLog); break;
            default:
                break;
        }
    }

    static void SetLogEnable(boolean a_bIsEnable, boolean a_bIsSavePref) {
        // The in-memory flag changes at once even when it is not saved, so it lasts only until the
        // process ends.
        bIsLogEnabled = a_bIsEnable;

        if (a_bIsSavePref) {
            SetPrefsBoolean(LOG_ENABLE_PARAM, a_bIsEnable);
        }
    }

    static boolean IsLogEnabled() {
        return bIsLogEnabled;
    }

    static void SetUseWakeLock(boolean a_bIsUseWakeLock, boolean a_bIsSavePref) {
        bIsUseWakeLock = a_bIsUseWakeLock;

        if (a_bIsSavePref) {
            SetPrefsBoolean(WAKELOCK_USE_PARAM, a_bIsUseWakeLock);
        }
    }

    static boolean IsUseWakeLock() {
        return bIsUseWakeLock;
    }

    /**
     * Nothing is written when no Unity activity is current, and no error is reported.
     */
    private static void SetPrefsBoolean(String a_strParam, boolean a_bIsEnable) {
        if (UnityPlayer.currentActivity != null) {
            SharedPreferences.Editor _Editor = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).edit();
            // commit writes to disk synchronously on the calling thread.
            _Editor.putBoolean(a_strParam, a_bIsEnable).commit();
        }
    }

    public static boolean GetPrefsBoolean(Context a_Context, String a_strParam, boolean a_bIsDefault) {
        // A null Context or an empty package name returns the caller's default rather than
        // throwing.
        if (a_Context == null || a_Context.getPackageName().isEmpty()) {
            Log.d(TAG, "[NPushPlugin]GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
            return a_bIsDefault;
        }

        return a_Context.getSharedPreferences(a_Context.getPackageName(), Context.MODE_PRIVATE).getBoolean(a_strParam, a_bIsDefault);
    }
}
