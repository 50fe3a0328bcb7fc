/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text has no line breaks; the AES and RSA helpers
 * use it for ciphertext and keys.
 */
package com.vellalia.sdk.core.utils;

import android.util.Base64;

/**
 * Base64编解码工具类 （base64组件）
 */
public class Base64Util {
    //编码
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    //解码
    public static byte[] base64Decode(String base64Data) {
        return Base64.decode(base64Data, Base64.NO_WRAP);
    }
}
