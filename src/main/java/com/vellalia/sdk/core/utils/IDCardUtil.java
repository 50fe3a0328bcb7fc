/*
 * Checks an 18-character ID number for format, a real past birth date and the check character, in
 * that order, and stops at the first failure; the age is read from the same strict birth-date
 * parse.
 */
package com.vellalia.sdk.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 18位居民身份证号码（GB 11643）
 */
public class IDCardUtil {

    /**
     * Weight of each of the first 17 digits in the check sum, in position order.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11: remainder 0 gives '1', 2 gives 'X', 10 gives '2'.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 17 digits, then a digit or X/x; a real birth date (characters 7 to 14, yyyyMMdd, not in the
     * future); and the right check character.
     */
    public static boolean checkIDCardValidate(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        Date birthday = parseBirthday(idCard);
        if (birthday == null || birthday.after(new Date())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // e.g. a weighted sum of 189 leaves 189 % 11 = 2, so the last character must be X or x.
        char check = CHECK_CODES.charAt(sum % 11);
        return Character.toUpperCase(idCard.charAt(17)) == check;
    }

    /**
     * 周岁：从出生日期到今天的整年数
     */
    public static int calculateAge(String idCard) {
        // Returns 0 when the date cannot be read; no format or check-character test is made here,
        // so pass only numbers that checkIDCardValidate accepted.
        Date birthday = parseBirthday(idCard);
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes off one year while this year's birthday has not yet come, e.g. a year difference
        // of 24 with the birthday one day away gives 23.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static Date parseBirthday(String idCard) {
        // A shorter string has no complete 8-character date at indexes 6 to 13.
        if (idCard == null || idCard.length() < 14) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict: 19990230 is not read as 2 March.
        format.setLenient(false);
        try {
            return format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return null;
        }
    }
}
