package com.galvano.platform.common.core;

import android.content.Intent;

/**
 * Gives a result that reached an SDK screen to the request waiting for it. Requests started
 * through JoypleProxyActivity get their results there, so nothing else waits on a screen's result
 * in this build and every result stays with the screen.
 */
public class ActivityResultHelper {
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
