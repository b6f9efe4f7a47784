package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform, not served
 * here), with only what the SDK calls. The user is one for whom consent is required: the consent form shows
 * until they complete it, and the privacy options form can be shown once the consent information is updated.
 * No form is drawn; what the user does with one is set by a run or a test with {@link #setFormAnswer}: they
 * complete it (consent obtained, ads may be requested) or, by default, close it without a choice.
 */
public final class UserMessagingPlatform {
    private static volatile boolean completesForm;

    private UserMessagingPlatform() {
    }

    /** What the user does with the next forms: true completes them, false closes them. */
    public static void setFormAnswer(boolean completes) {
        completesForm = completes;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.status() == ConsentInformation.REQUIRED) answer(info);
        dismissed(listener, null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            dismissed(listener, new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required."));
            return;
        }
        answer(info);
        dismissed(listener, null);
    }

    private static void answer(ConsentInformation info) {
        if (completesForm) info.setStatus(ConsentInformation.OBTAINED);
    }

    static void dismissed(ConsentForm.OnConsentFormDismissedListener listener, FormError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
