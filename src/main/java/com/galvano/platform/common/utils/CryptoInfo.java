package com.galvano.platform.common.utils;

/**
 * The server's AES key: type (1 = AES/CBC/PKCS5Padding), key and initialisation vector, as text.
 */
public class CryptoInfo {
    private final int mType;
    private final String mKey;
    private final String mIv;

    public CryptoInfo(int type, String key, String iv) {
        mType = type;
        mKey = key;
        mIv = iv;
    }

    public int getType() {
        return mType;
    }

    public String getKey() {
        return mKey;
    }

    public String getIv() {
        return mIv;
    }

    /** A known type, a key of 16, 24 or 32 bytes and a 16-byte vector. */
    public boolean isValidCrypto() {
        if (mType != 1 || mKey == null || mIv == null) return false;
        int keyLength = mKey.length();
        return (keyLength == 16 || keyLength == 24 || keyLength == 32) && mIv.length() == 16;
    }
}
