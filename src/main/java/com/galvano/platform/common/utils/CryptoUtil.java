/*
 * Encrypts text for the server with the AES key and vector held in a CryptoInfo.
 */
package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /** AES/CBC/PKCS5Padding with the server's key, as Base64 without line breaks. */
    public static String AesEncryptWithCryptoInfo(String plain, CryptoInfo cryptoInfo) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and vector are the UTF-8 bytes of the CryptoInfo texts. A key that is not 16, 24 or
        // 32 bytes, or a vector that is not 16 bytes, makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(cryptoInfo.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(cryptoInfo.getIv().getBytes(StandardCharsets.UTF_8)));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
