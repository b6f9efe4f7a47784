/*
 * Delivers status events to the single listener the game sets. notityStatus reads the listener
 * once and calls it on the caller's thread. Setting a new listener replaces the old one, and
 * setting null stops delivery.
 */
package com.galvano.platform.common;

/**
 * Tells the game about things that happen outside its own calls, through the listener it sets.
 */
public class JoypleStatusManager {
    public enum Status {
        BILLING_GOOGLE_PENDING_SUCCESS,
        SURVEY_START,
        SURVEY_CANCEL,
        SURVEY_EXPIRED,
        SURVEY_ALREADY_JOINED
    }

    public interface StatusListener {
        void onStatus(Status status);
    }

    private static final JoypleStatusManager INSTANCE = new JoypleStatusManager();
    private volatile StatusListener mListener;

    public static JoypleStatusManager GetInstance() {
        return INSTANCE;
    }

    public void setStatusListener(StatusListener listener) {
        mListener = listener;
    }

    public void notityStatus(Status status) {
        // Copies the field into a local first, so a setStatusListener(null) from another thread
        // between the check and the call cannot cause a NullPointerException.
        StatusListener listener = mListener;
        if (listener != null) {
            listener.onStatus(status);
        }
    }
}
