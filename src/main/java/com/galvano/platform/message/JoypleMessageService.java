package com.galvano.platform.message;

import android.content.Context;

/**
 * The in-game push information kept on the device for the logged-in user.
 */
public class JoypleMessageService {
    private static final String PREFS_NAME = "joyple_push_info";
    private static final JoypleMessageService INSTANCE = new JoypleMessageService();

    public static JoypleMessageService getInstance() {
        return INSTANCE;
    }

    /** Removes it, as the session ends. */
    public void pushInfoClear(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
