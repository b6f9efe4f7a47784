package com.google.android.ump;

/** Stand-in for the User Messaging Platform's ConsentForm (see {@link UserMessagingPlatform}). */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
