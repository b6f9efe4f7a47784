package com.galvano.platform.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.galvano.common.log.utils.DeviceInfoUtils;

import java.util.Locale;

/**
 * The device's identity and settings as the SDK reports them.
 */
public class DeviceUtilsManager {
    private static final DeviceUtilsManager INSTANCE = new DeviceUtilsManager();
    private Context mContext;

    public static DeviceUtilsManager GetInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /** The device's language code in lower case. */
    public static String getDeviceLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.ENGLISH);
    }

    /** The device id: the Android id. */
    public static String getJoypleDeviceId(Context context) {
        return DeviceInfoUtils.getAndroidID(context);
    }

    public String getJoypleDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    /** The mobile country code of the network or SIM operator, "" when there is none. */
    public String getMcc() {
        if (mContext == null) return "";
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            operator = telephony == null ? null : telephony.getSimOperator();
        }
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** Whether the app's manifest declares the permission (its full name). */
    public static boolean isExistPermission(Context context, String fullName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) return false;
            for (String permission : info.requestedPermissions) {
                if (permission.equals(fullName)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
