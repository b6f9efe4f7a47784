/*
 * Collects device facts for the common log layer: a UTC timestamp string, the OS release and model
 * from Build, an Android ID, a device type flag, and a root check. All public methods are static.
 * getAndroidID reads the market id from the GalvanoCommonLog singleton, and for one market it
 * stores the ID in private shared preferences so later calls reuse it. isRooted creates an
 * instance only to call the private file scan.
 */
package com.galvano.common.log.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvano.common.log.GalvanoCommonLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 단말기 정보 수집 클래스이다.
 */
public class DeviceInfoUtils {

    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";

    private static final int BAD_DEVICE_ID_LENGTH = 1;

    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";

    private static final String EMPTY_DEVICE_ID = "-1";
    private static final String EMPTY_PHONE_NUMBER  = "-1";

    public static String getCurrentLocalDate() {
        // Locale.KOREA fixes the pattern's digits and the zone is set to UTC, so the string is UTC
        // time, not local time. For example, a call at 09:00 on a device at UTC+9 yields 00:00 of
        // the same day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = new Date();

        return format.format(time);
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {

        return Build.MODEL;
    }

    /**
     * 안드로이드 아이디를 가져온다.
     * 
     * @param context
     * @return android id
     */
    public static String getAndroidID(Context context) {

        // A null context returns null instead of throwing, so callers must handle a null result.
        // The system lookups below may also yield null.
        if (context == null) return null;

        String android_id;

        // Every market other than 39 reads the system value again on each call.
        if (GalvanoCommonLog.getInstance().getMarketId() != 39) {

            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } else {

            // 마켓 39 의 경우 처음 읽은 값을 저장해 두고 이후에는 저장된 값을 사용한다.
            SharedPreferences sharedPrefs = context.getSharedPreferences("galvano.common.log", Context.MODE_PRIVATE);
            // The empty default sends a missing key into the branch below. A stored empty string
            // also triggers a fresh read.
            android_id = sharedPrefs.getString("device_id", "");

            if (TextUtils.isEmpty(android_id)) {

                android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("device_id", android_id);
                // commit writes synchronously, so the value is saved before the method returns.
                editor.commit();
            }
        }

        return android_id;
    }

    /**
     * 디바이스 타입 값을 리턴한다. 1 : Platform, 2 : HPE
     * 
     * @param context
     * @return deviceType
     */
    public static int getPlatformDeviceType(Context context) {

        // Stays 1 when PackageManager is null or the feature is absent. The context must not be
        // null, since it is dereferenced without a check.
        int deviceType = 1;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager
                .hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
            deviceType = 2;
        }

        return deviceType;
    }

    /**
     * Package-private list of paths that are probed in order. A regular file at any one of them
     * makes isRooted return true.
     */
    static final String[] ROOTING_PATHS = { "/sbin/su",
    "/system/bin/su", "/system/xbin/su",
    "/data/local/xbin/su", "/data/local/bin/su",
    "/data/local/su", "/system/sd/xbin/su",
    "/system/bin/failsafe/su", "/system/app/SuperUser.apk",
    "/data/data/com.noshufou.android.su"};

    /**
     * 루팅 여부 확인
     * @return boolean
     */
    public static boolean isRooted() {

        boolean isRooted = false;

        DeviceInfoUtils rootingHelper = new DeviceInfoUtils();

        if(rootingHelper.checkRootingFiles(ROOTING_PATHS)){
            isRooted = true;
        }

        return isRooted;
    }

    /**
     * 루팅된 단말인지 확인
     * @param paths
     * @return boolean
     */
    private boolean checkRootingFiles(String paths[]){

        boolean isRooted = false;

        for(String _path : paths){
            File file = new File(_path);
            // Requires isFile, so a directory at one of these paths does not match. The loop stops
            // at the first hit.
            if(file.exists() && file.isFile()){
                isRooted = true;
                break;
            }
        }

        return isRooted;
    }

}
