/*
 * Checks the format of a phone number.
 */
package com.vellalia.sdk.core.utils;

public class MobileUtil {

    /**
     * 中国大陆手机号：11位数字，以13至19开头
     */
    public static boolean isValidChinaPhoneNumber(String phoneNumber) {
        // matches() needs the whole string to fit, so a leading + or 86 prefix fails.
        return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
    }
}
