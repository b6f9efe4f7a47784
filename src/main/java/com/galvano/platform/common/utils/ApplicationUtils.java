package com.galvano.platform.common.utils;

public class ApplicationUtils {
    /** Whether Google's sign-in library is in the app. */
    public static boolean existsGoogleLib() {
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
