package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

/**
 * Resource ids looked up by name in the app's package, through the SDK's main context.
 */
public class JR {
    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    public static int anim(String name) {
        return get(name, "anim");
    }

    private static int get(String name, String type) {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
