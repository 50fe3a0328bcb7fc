/*
 * Hashes text to a hex MD5 digest.
 */
package com.vellalia.sdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * UTF-8 bytes of the text → 32 lower-case hex characters
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, and that exception is not caught.
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(32);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0–255 first, e.g. -1 becomes ff,
                // and %02x pads 10 to 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must have MD5.
            throw new IllegalStateException(e);
        }
    }
}
