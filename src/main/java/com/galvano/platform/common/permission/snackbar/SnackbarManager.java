package com.galvano.platform.common.permission.snackbar;

/** Shows one snackbar at a time: a new one replaces the one on screen. */
public class SnackbarManager {
    private static Snackbar sCurrent;

    public static void show(Snackbar snackbar) {
        if (sCurrent != null) sCurrent.dismiss();
        sCurrent = snackbar;
        snackbar.show();
    }
}
