package com.minoza.backgrounddownload;

/**
 * R 클래스 더미
 */
public final class R {
    private R() {}
}
