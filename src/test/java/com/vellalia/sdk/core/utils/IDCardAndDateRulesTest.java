/*
 * Tests IDCardUtil's ID-card rules and DateUtil's time window against the real calendar and clock.
 * Each ID is built from a six-digit prefix, an eight-digit yyyyMMdd birthday and four more
 * characters, the last being the check character. The clock tests loop until two readings agree,
 * so a day or minute rollover during a test cannot mix readings.
 */
package com.vellalia.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class IDCardAndDateRulesTest {

    @Test
    public void idCardNeedsEighteenCharactersARealDateAndTheRightCheckCharacter() {
        assertTrue(IDCardUtil.checkIDCardValidate("110101199003071233"));
        assertTrue(IDCardUtil.checkIDCardValidate("11010519491231002X"));
        assertTrue(IDCardUtil.checkIDCardValidate("11010519491231002x"));
        assertFalse(IDCardUtil.checkIDCardValidate("110101199003071234"));
        for (char check : "0123456789X".toCharArray()) {
            // Every possible check character is tried, so the rejection must come from the
            // impossible date and not from the checksum.
            assertFalse(IDCardUtil.checkIDCardValidate("11010519900230123" + check)); // 30 February
        }
        // Seventeen and nineteen characters fail on length alone, and the fifteen-character form
        // is rejected as well.
        assertFalse(IDCardUtil.checkIDCardValidate("11010519491231002"));
        assertFalse(IDCardUtil.checkIDCardValidate("11010519491231002X1"));
        assertFalse(IDCardUtil.checkIDCardValidate("110105491231002"));
    }

    @Test
    public void ageCountsWholeYearsFromTheBirthday() {
        LocalDate today;
        int onBirthday, dayBefore;
        do {
            today = LocalDate.now();
            onBirthday = IDCardUtil.calculateAge(idBornOn(today.minusYears(18)));
            // A birthday one day later than eighteen years ago falls tomorrow, so the age is still
            // 17.
            dayBefore = IDCardUtil.calculateAge(idBornOn(today.minusYears(18).plusDays(1)));
        } while (!today.equals(LocalDate.now()));
        assertEquals(18, onBirthday);
        assertEquals(17, dayBefore);
    }

    @Test
    public void playWindowHoldsItsStartButNotItsEnd() {
        int now;
        boolean atStart, atEnd, beforeStart;
        do {
            now = minuteOfDay();
            // The window includes its start minute and excludes its end. With now at 600 (10:00),
            // 600–601 holds it, 599–600 does not, and 601–602 has not begun.
            atStart = window(now, now + 1);
            atEnd = window(now - 1, now);
            beforeStart = window(now + 1, now + 2);
        } while (now != minuteOfDay());
        assertTrue(atStart);
        assertFalse(atEnd);
        assertFalse(beforeStart);
    }

    private static String idBornOn(LocalDate birthday) {
        return "110105" + birthday.format(DateTimeFormatter.BASIC_ISO_DATE) + "0010";
    }

    private static int minuteOfDay() {
        LocalTime time = LocalTime.now();
        return time.getHour() * 60 + time.getMinute();
    }

    private static boolean window(int fromMinute, int toMinute) {
        // Minutes of the day are split back into an hour and a minute, so 605 becomes 10 and 5.
        return DateUtil.atTheCurrentTime(fromMinute / 60, fromMinute % 60, toMinute / 60, toMinute % 60);
    }
}
