package com.galvano.platform;

/**
 * 플랫폼 외부 변수를 정의한다.
 * 
 */
public class GalvanoConfig {

    /**
     * 플랫폼 버전 정보.
     **/
    public static final String JOYPLE_SDK_VERSION = "2.61.1.1";
}
