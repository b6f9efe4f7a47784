package com.galvano.platform.common.internal;

import android.content.pm.ActivityInfo;

/**
 * Screen orientations as the server names them (0 auto, 1 portrait, 2 landscape), with the
 * Android value each stands for.
 */
public enum eJoypleScreenOrientation {
    AUTO(0, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    PORTRAIT(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    private final int mJoypleScreenValue;
    private final int mAndroidScreenValue;

    eJoypleScreenOrientation(int joypleScreenValue, int androidScreenValue) {
        mJoypleScreenValue = joypleScreenValue;
        mAndroidScreenValue = androidScreenValue;
    }

    /** An unknown value gives AUTO. */
    public static eJoypleScreenOrientation FindByJoypleScreenValue(int value) {
        for (eJoypleScreenOrientation orientation : values()) {
            if (orientation.mJoypleScreenValue == value) return orientation;
        }
        return AUTO;
    }

    public int getAndroidScreenValue() {
        return mAndroidScreenValue;
    }
}
