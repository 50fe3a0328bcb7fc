/*
 * Encrypts and decrypts strings with RSA/ECB/PKCS1Padding. Each method cuts its input into chunks
 * of the cipher's block size, runs doFinal on each chunk and joins the outputs in order.
 * Ciphertext travels as Base64. Keys are parsed from Base64 strings: X.509 SubjectPublicKeyInfo
 * for public keys and PKCS#8 for private keys. Text is encrypted with a public key and decrypted
 * with the matching private key.
 */
package com.vellalia.sdk.core.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密工具类
 */
public class RSAUtil {
    // 加密
    public static String RSAEncrypt(String content, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // 分段加密的block大小
        byte[] data = content.getBytes();
        // The plaintext bytes come from the platform default charset. With a block size of 117,
        // for example, 300 input bytes give ceil(300/117) = 3 chunks of 117, 117 and 66 bytes.
        int blockSize = cipher.getBlockSize();
        int outputSize;
        int offSet = 0;
        int i = 0;
        // 总长度
        int inputLen = data.length;
        // 返回值
        byte[] encryptedData = new byte[0];
        // 分段次数
        int plainInputTimeLimit = (int) Math.ceil(inputLen / (double) blockSize);
        // 分段加密
        while (i < plainInputTimeLimit) {
            // 本次输入偏移
            offSet = i * blockSize;
            // 本次输入长度
            int plainInputSize = Math.min(blockSize, inputLen - offSet);
            // 本次输入内容
            byte[] tempInput = new byte[plainInputSize];
            // Only the last chunk can be shorter than blockSize.
            System.arraycopy(data, offSet, tempInput, 0, plainInputSize);
            // 本次加密内容
            byte[] tempEncrypt = cipher.doFinal(tempInput);
            // With PKCS1 padding every encrypted chunk is as long as the key modulus, for example
            // 128 bytes for a 1024-bit key, whatever the chunk's input length.
            outputSize = tempEncrypt.length;
            // 合并加密
            byte[] newEncryptData = new byte[encryptedData.length + outputSize];
            // Earlier output is copied first and the new chunk after it, so the ciphertext chunks
            // stay in input order.
            System.arraycopy(encryptedData, 0, newEncryptData, 0, encryptedData.length);
            System.arraycopy(tempEncrypt, 0, newEncryptData, encryptedData.length,
                outputSize);
            // For empty content the loop never runs, so the result is an empty Base64 string.
            encryptedData = newEncryptData;
            i += 1;
        }

        // 将加密后的数据转换为字符串返回
        return Base64Util.base64Encode(encryptedData);
    }

    // 解密
    public static String RSADecrypt(String content, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // 分段解密的block大小
        byte[] encryptedData = Base64Util.base64Decode(content);
        // The ciphertext is cut at this size, which has to equal the modulus length of each
        // encrypted chunk for every block to line up with one chunk from RSAEncrypt.
        int blockSize = cipher.getBlockSize();
        int outputSize;
        int offSet = 0;
        int i = 0;
        // 总长度
        int inputLen = encryptedData.length;
        // 返回值
        byte[] decryptedData = new byte[0];
        // 分段次数
        int plainInputTimeLimit = (int) Math.ceil(inputLen / (double) blockSize);
        // 分段解密
        while (i < plainInputTimeLimit) {
            // 本次输入偏移
            offSet = i * blockSize;
            // 本次输入长度
            int plainInputSize = Math.min(blockSize, inputLen - offSet);
            // 本次输入内容
            byte[] tempInput = new byte[plainInputSize];
            // This copies one encrypted chunk, which starts at i times blockSize.
            System.arraycopy(encryptedData, offSet, tempInput, 0, plainInputSize);
            // 本次解密内容
            byte[] tempDecrypt = cipher.doFinal(tempInput);
            // A decrypted chunk has the length of the original plaintext chunk, so the outputs can
            // differ in size.
            outputSize = tempDecrypt.length;
            // 合并解密
            byte[] newDecryptedData = new byte[decryptedData.length + outputSize];
            System.arraycopy(decryptedData, 0, newDecryptedData, 0, decryptedData.length);
            System.arraycopy(tempDecrypt, 0, newDecryptedData, decryptedData.length,
                outputSize);
            decryptedData = newDecryptedData;
            i += 1;
        }

        // This uses the platform default charset, as the getBytes call in RSAEncrypt does, so both
        // sides must share one charset.
        return new String(decryptedData);
    }

    // 将字符串转换成公钥
    public static PublicKey stringToPublicKey(String publicKeyStr) throws Exception {
        // The string must be Base64 of a DER X.509 key with no PEM header lines, or decoding or
        // generatePublic throws.
        byte[] publicKeyBytes = Base64Util.base64Decode(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    // 将字符串转换成私钥
    public static PrivateKey stringToPrivateKey(String privateKeyStr) throws Exception {
        // The string must be Base64 of a DER PKCS#8 key; generatePrivate rejects other encodings
        // by throwing.
        byte[] privateKeyBytes = Base64Util.base64Decode(privateKeyStr);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

}
