/*
 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding and returns Base64, and decrypts that Base64 back
 * to text. Encrypt and decrypt must be given the same key and IV strings.
 */
package com.vellalia.sdk.core.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES CBC模式
 */
public class AESCBCUtil {
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    // 加密方法
    public static String AESCBCEncrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        // The key bytes use the platform default charset, and their length sets the AES key size:
        // 16, 24 or 32 bytes. Any other length makes cipher.init throw.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        // CBC needs an IV of exactly 16 bytes, and init rejects any other length.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64Util.base64Encode(encryptedBytes);
    }

    // 解密方法
    public static String AESCBCDecrypt(String encryptedData, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        // Base64 is decoded before doFinal, so malformed input fails in the decoder, while a wrong
        // key or IV fails inside doFinal.
        byte[] decodedBytes = Base64Util.base64Decode(encryptedData);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
}
