/*
 * Supplies the parts of an encrypted request: the caller draws a fresh key and iv, passes the same
 * pair to getHeaders and getBody, sends through NetManager, and must keep that pair to call
 * decryptData on the reply. Nothing is stored between calls, so a reply can only be read by the
 * caller that still holds its pair.
 */
package com.vellalia.sdk.core.config;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.utils.AESCBCUtil;
import com.vellalia.sdk.core.utils.RSAUtil;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * 网络请求的加密参数：每次请求一对新的AES key和iv，key和iv经RSA加密放在X-LEYO-KEY头里，
 * 请求体和回包的data都是同一对key和iv的AES密文
 */
public class LeyoHttpParams {
    /**
     * 62 letters and digits; each of the 16 positions is one of them, so a key or iv is always
     * exactly 16 ASCII bytes.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 打开或关闭网络日志
     */
    public static void setLogger(boolean enable) {
        NetManager.setLogger(enable);
    }

    /**
     * 16位AES key（字母或数字）
     */
    public static String getAesKey() {
        return randomString(16);
    }

    /**
     * 16位AES iv（字母或数字）
     */
    public static String getIv() {
        return randomString(16);
    }

    /**
     * Needs the config key from LeyoCore: before getConfig has succeeded it is empty, and the
     * public key cannot be built, so this throws.
     */
    public static HashMap<String, String> getHeaders(String action, String aesKey, String iv) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());
        headers.put("X-LEYO-ACTION", action);
        // Key and iv are encrypted together as one 32-character string, key first and iv second.
        headers.put("X-LEYO-KEY", RSAUtil.RSAEncrypt(aesKey + iv,
                RSAUtil.stringToPublicKey(LeyoCore.getInstance().getConfigKey())));
        return headers;
    }

    /**
     * {"data":"<AES密文>"}
     */
    public static String getBody(String json, String aesKey, String iv) throws Exception {
        JSONObject body = new JSONObject();
        body.put("data", AESCBCUtil.AESCBCEncrypt(json, aesKey, iv));
        return body.toString();
    }

    /**
     * 解密回包的data。Throws when data is missing or was not made with this key and iv; every
     * caller catches it.
     */
    public static String decryptData(JSONObject reply, String aesKey, String iv) throws Exception {
        return AESCBCUtil.AESCBCDecrypt(reply.getString("data"), aesKey, iv);
    }

    /**
     * Each character is drawn on its own and uniformly from CHARS, so a length of 16 gives 62^16
     * possible strings.
     */
    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
