/*
 * Drives RealNameSDK through its verification dialog, its stored real-name state and its play-time
 * check, under a faked local clock. Before each test the default time zone is saved and replaced
 * so local time reads Monday 20:30; @After puts the saved zone back. Values seeded through SPUtil
 * decide whether the SDK asks for name and id or goes straight to the age check. result receives
 * "isRealName age" once the SDK calls back.
 */
package com.vellalia.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.auth.view.RealNameInfoDialog;
import com.vellalia.sdk.auth.view.WarningDialog;
import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.core.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A minor may play only on Friday to Sunday or a holiday (holiday_type 2, which the stand-in never
 * answers) in 20:00-21:00. Each test's clock reads Monday 20:30 unless it sets another, so the
 * play-time tip is tip_cannot_enter_game; its OK is never clicked: it calls System.exit(0).
 */
public class RealNameSDKTest extends SdkTestBase {

    /**
     * Null until the SDK's callback fires; tests that never reach it assert null.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private TimeZone zone;

    @Before
    public void mondayEvening() {
        zone = TimeZone.getDefault();
        clock(DayOfWeek.MONDAY, 20, 30);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets a default time zone whose clock reads day at hour:minute now (1970-01-01 was a Thursday). */
    private static void clock(DayOfWeek day, int hour, int minute) {
        long week = 7 * 86400000L;
        // Counts days since Thursday, because epoch day 0 was one. Monday gives (1+3)%7 = 4, so
        // Monday 20:30 is ((4*24+20)*60+30) = 6990 minutes, or 419,400,000 ms, into an
        // epoch-aligned week.
        long at = (((day.getValue() + 3) % 7 * 24 + hour) * 60 + minute) * 60000L;
        // The shift that makes now plus offset land on at, modulo a week. floorMod makes it
        // non-negative, then the half-week shift folds it into -3.5 to +3.5 days, which fits an
        // int.
        long offset = Math.floorMod(at - System.currentTimeMillis() + week / 2, week) - week / 2;
        // SimpleTimeZone here has no daylight rules, so the raw offset is the whole shift.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "GMT")); // the id only names it for java.time
    }

    private void initRealName() {
        // Records isRealName and age joined by one space, for example "true 30".
        RealNameSDK.getInstance().initSDK(activity, "app-1", (isRealName, age) -> result.set(isRealName + " " + age));
    }

    private static void idle() {
        // Runs only the main-looper tasks already due, without moving its clock forward as waitFor
        // does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUserFillsTheDialogFailsTriesAgainThenCancels() {
        // Read before init so the check after the wait can accept either day's value.
        int holidayType = weekendType();
        // -1 marks the stored type unknown, so the wait below ends only after init has fetched and
        // stored a new value.
        SPUtil.setIntSP(activity, "holiday_type", -1);
        initRealName();
        waitFor("holiday type", () -> SPUtil.getIntSP(activity, "holiday_type") != -1);
        int kept = SPUtil.getIntSP(activity, "holiday_type");
        assertTrue(kept == holidayType || kept == weekendType()); // either side of a midnight

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameInfoDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.real_name_dialog_title), textOf(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.real_name_dialog_des), textOf(dialog, R.id.dialog_des));
        // An empty name is refused before the id is looked at. A ten-digit id is then refused by
        // the format check.
        submit(dialog, "", "11010519491231002X");
        assertEquals("姓名不能为空", textOf(dialog, R.id.tv_tip));
        submit(dialog, "张三", "1101051949");
        assertEquals("身份证号码不合法", textOf(dialog, R.id.tv_tip));

        // The well-formed pair goes to the server, and its reply brings up the real_name_fail
        // WarningDialog.
        submit(dialog, "张三", "11010519491231002X");
        waitFor("warning", () -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.real_name_fail), textOf(warning, R.id.dialog_message));
        Button again = warning.findViewById(R.id.dialog_button_positive);
        assertEquals("重 新 认 证", again.getText().toString());
        // Retry dismisses the warning and shows the same info dialog again, not a new one, as
        // assertSame checks.
        again.performClick();
        idle();
        assertFalse(warning.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        Button cancel = dialog.findViewById(R.id.dialog_button_negative);
        assertEquals("取 消", cancel.getText().toString());
        // Cancel closes the dialog and reports "false 0"; the play-time tip appears after it.
        cancel.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("false 0", result.get());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof WarningDialog && tip.isShowing());
        assertEquals(activity.getString(R.string.tip_cannot_enter_game), textOf(tip, R.id.dialog_message));
    }

    @Test
    public void realNamedAdultIsAnsweredWithItsAgeAndNoDialog() {
        // Seeded preferences say the user is verified and 30, so the SDK answers at once without
        // any dialog.
        SPUtil.setBooleanSP(activity, "is_real_name", true);
        SPUtil.setIntSP(activity, "user_age", 30);
        initRealName();
        waitFor("result", () -> result.get() != null);
        assertEquals("true 30", result.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resumedActivityChecksPlayTimeAgainUntilReleased() {
        SPUtil.setBooleanSP(activity, "is_real_name", true);
        SPUtil.setIntSP(activity, "user_age", 16);
        initRealName();
        waitFor("play-time tip", () -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_cannot_enter_game), textOf(tip, R.id.dialog_message));
        tip.dismiss();

        // After registerLifeCycle, building another activity resumes it, and that resume brings
        // the dismissed tip back.
        RealNameSDK.getInstance().registerLifeCycle(activity);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tip.isShowing());

        tip.dismiss();
        // After release, the same resume leaves the tip closed. The callback never fired, because
        // this minor was not let in on Monday evening.
        RealNameSDK.getInstance().release(activity);
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(tip.isShowing());
        assertNull(result.get());
    }

    @Test
    public void minorPlaysOnFridayEveningInTheEnglishLocale() {
        // Friday 20:30 is inside the allowed hours, so the tip is tip_real_name_under_age and its
        // OK reports "true 16".
        clock(DayOfWeek.FRIDAY, 20, 30);
        SPUtil.setBooleanSP(activity, "is_real_name", true);
        SPUtil.setIntSP(activity, "user_age", 16);
        initRealName();
        waitFor("play-time tip", () -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_real_name_under_age), textOf(tip, R.id.dialog_message));
        tip.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertEquals("true 16", result.get());
    }

    private static void submit(Dialog dialog, String name, String idCard) {
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_idcard)).setText(idCard);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
    }

    /** The stand-in's holiday type for today: 1 on Saturday or Sunday, else 0. */
    private static int weekendType() {
        // java.time takes the default zone by its id, so this date follows GMT and not the offset
        // clock sets.
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 1 : 0;
    }
}
