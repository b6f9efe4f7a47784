/*
 * Holds text codec helpers: a SHA-256 hex digest, and a Base64 decoder that also accepts the
 * URL-safe alphabet.
 */
package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {
    /** The SHA-256 hash of the text's UTF-8 bytes, in lower-case hex. */
    public static String Sha256hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros, so each byte gives two digits and the result is always 64
            // characters; byte 0x0a gives 0a, not a.
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (standard or URL-safe) to UTF-8 text. */
    public static String DecodeBase64(String base64) {
        // Mapping - to + and _ to / turns URL-safe input into the standard alphabet before
        // decoding.
        byte[] bytes = Base64.decode(base64.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
