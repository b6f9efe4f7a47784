package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the User Messaging Platform's ConsentInformation (see {@link UserMessagingPlatform}). The consent
 * status is kept in the app's preferences: unknown until the first update, then required until obtained.
 */
public final class ConsentInformation {
    static final int UNKNOWN = 0, REQUIRED = 2, OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_messaging_platform", Context.MODE_PRIVATE);
    }

    int status() {
        return prefs.getInt("consent_status", UNKNOWN);
    }

    void setStatus(int status) {
        prefs.edit().putInt("consent_status", status).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Every update succeeds and marks consent as required: params and onFailure go unused,
        // whereas the library's call asks its server and can fail.
        if (status() == UNKNOWN) setStatus(REQUIRED);
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status() == UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        return status() == OBTAINED;
    }
}
