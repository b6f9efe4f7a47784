package com.galvano.platform.common.server;

/**
 * The backend's environments, known by their branch URL.
 */
public enum Server {
    LIVE,
    QA;

    /** QA for a QA branch URL, LIVE for any other. */
    public static Server findByURL(String branchUrl) {
        return branchUrl != null && branchUrl.contains("joyple-qa") ? QA : LIVE;
    }
}
