/*
 * Starts TestActivity under Robolectric and reads its tip dialogs in the order they were shown.
 * Each tip is read as "title: message": one initialisation tip on start, then two login tips after
 * btn_tip is clicked.
 */
package com.vellalia.sdk.view.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.dialog.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class TestActivityTest extends SdkTestBase {

    @Test
    public void showsItsInitTipThenTheTwoLoginTipsOnBtnTip() {
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertEquals("初始化: 成功", tip(shown.get(0)));

        page.findViewById(R.id.btn_tip).performClick();
        shown = ShadowDialog.getShownDialogs();
        // getShownDialogs keeps the earlier dialog too, so the click's two tips make three, at
        // indexes 1 and 2. startsWith leaves the userId value after each prefix unchecked.
        assertEquals(3, shown.size());
        assertTrue(tip(shown.get(1)).startsWith("登录: 普通登录成功\nuserId: "));
        assertTrue(tip(shown.get(2)).startsWith("登录: 联运登录成功\nuserId: "));
    }

    private static String tip(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
    }
}
