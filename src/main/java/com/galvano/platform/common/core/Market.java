package com.galvano.platform.common.core;

/**
 * The store a game is published in.
 */
public enum Market {
    GOOGLE(1),
    PG_JOYPLE(2);

    private final int mCode;

    Market(int code) {
        mCode = code;
    }

    /**
     * @param numeric true for the numeric code, false for the lower-case name
     */
    public Object getMarketCode(boolean numeric) {
        return numeric ? (Object) mCode : name().toLowerCase(java.util.Locale.ROOT);
    }
}
