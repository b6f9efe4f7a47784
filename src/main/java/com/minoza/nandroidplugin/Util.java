/*
 * Static helpers for a Unity Android plugin: look up named string, integer and boolean resources
 * with a fallback, write to the Android log under one tag, show toasts, and read or write booleans
 * in a preferences file named after the package. Each resource getter resolves the name with
 * getIdentifier in the app's own package and treats an id below 1 as missing. The five public log
 * methods all pass through the private Log method, which consults the static flag that
 * SetLogEnable changes.
 */
package com.minoza.nandroidplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util
{
	/**
	 * A Toast must be created on the UI thread, so the work is posted to the current Unity
	 * activity, which must be set when this is called.
	 */
	static void showToast(final String text) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 해당 key값이 없으면 ""를 return
	public static String GetString(Context context, String strName)
	{
		return GetString(context, strName, "");
	}

	public static String GetString(Context context, String strName, String defValue) {
		// getIdentifier returns 0 when no resource of that name and type exists, so any id below 1
		// sends back the default instead of a lookup that would throw.
		if (context.getResources().getIdentifier(strName, "string", context.getPackageName()) < 1)
		{
			return defValue;
		}
		else
		{
			return context.getString(context.getResources().getIdentifier(strName, "string", context.getPackageName()));
		}
	}

	// 해당 key값이 없으면 -1를 return
	public static int GetInteger(Context context, String strName)
	{
		return GetInteger(context, strName, -1);
	}

	public static int GetInteger(Context context, String strName, int defValue)
	{
		// Same lookup as GetString but for the "integer" type; for example, an unknown name gives
		// id 0, and the two-argument overload then returns -1.
		int id = context.getResources().getIdentifier(strName, "integer", context.getPackageName());
		if (id < 1)
		{
			return defValue;
		}
		else
		{
			return context.getResources().getInteger(id);
		}
	}

	// 해당 key값이 없으면 false를 return
	public static boolean GetBoolean(Context context, String strName)
	{
		return GetBoolean(context, strName, false);
	}

	public static boolean GetBoolean(Context context, String strName, boolean defValue)
	{
		// Uses the "bool" resource type, so an integer or string resource with the same name is
		// not found here.
		int id = context.getResources().getIdentifier(strName, "bool", context.getPackageName());
		if (id < 1)
		{
			return defValue;
		}
		else
		{
			return context.getResources().getBoolean(id);
		}
	}

	private static final String TAG = "Unity";
	/**
	 * Shared by every caller and starts true, so debug output appears until SetLogEnable(false) is
	 * called.
	 */
	private static boolean bLogEnabled = true;

	public enum eLogType
	{
		LOG_DEBUG,
		LOG_INFORMATION,
		LOG_VERBOSE,
		LOG_WARNING,
		LOG_ERROR
	};

	public static void LogD(String data)
	{
		Log(eLogType.LOG_DEBUG, data);
	}
	public static void LogI(String data)
	{
		Log(eLogType.LOG_INFORMATION, data);
	}
	public static void LogV(String data)
	{
		Log(eLogType.LOG_VERBOSE, data);
	}
	public static void LogW(String data)
	{
		Log(eLogType.LOG_WARNING, data);
	}
	public static void LogE(String data)
	{
		Log(eLogType.LOG_ERROR, data);
	}

	/**
	 * Debug, information and verbose messages are dropped while logging is disabled, and empty
	 * messages are always dropped. Each remaining type maps to the matching Log level, all under
	 * the "Unity" tag.
	 */
	private static void Log(eLogType type, String data)
	{
		// Warnings and errors are always logged, even when logging is disabled
		if (!bLogEnabled && ((type != eLogType.LOG_WARNING) && (type != eLogType.LOG_ERROR)))
		{
			return;
		}

		if (data.isEmpty())
		{
			return;
		}

		switch (type)
		{
			case LOG_DEBUG:
				Log.d(TAG, data);
				break;
			case LOG_INFORMATION:
				Log.i(TAG, data);
				break;
			case LOG_VERBOSE:
				Log.v(TAG, data);
				break;
			case LOG_WARNING:
				Log.w(TAG, data);
				break;
			case LOG_ERROR:
				Log.e(TAG, data);
				break;
			default:
				break;
		}
	}
	// 로그 출력 설정
	static void SetLogEnable(boolean bEnable)
	{
		if (bLogEnabled != bEnable)
		{
			bLogEnabled = bEnable;
		}
	}

	static boolean IsLogEnabled()
	{
		return bLogEnabled;
	}

	// Save preferences
	private static void SetPrefsBoolean(String key, boolean valueToSet)
	{
		if (UnityPlayer.currentActivity != null)
		{
			// The preferences file name is the package name, which is the same file
			// GetPrefsBoolean reads, so values written here are visible there.
			SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(key, valueToSet);
			// commit writes synchronously and returns only after the change is stored.
			preferencesEditor.commit();
		}
	}

	public static boolean GetPrefsBoolean(Context context, String key, boolean defValueToSet)
	{
		// The preferences file is named after the package, so without a context or with an empty
		// package name the default is returned.
		if (context == null || context.getPackageName().isEmpty())
		{
			Log.d(TAG, "[NAndroidPlugin] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
			return defValueToSet;
		}

		SharedPreferences	preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValueToSet);
	}

}
