/*
 * Drives the shared LeyoTipDialog instance through its debugger switch, reading results from
 * Robolectric's shadows. With the switch off, show() leaves no alert. With it on, the alert
 * carries the given title and message. After switching it off again, no further dialog is added.
 */
package com.vellalia.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.vellalia.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LeyoTipDialogTest extends SdkTestBase {

    @Test
    public void showsTitleAndMessageOnlyWhileTheDebuggerIsOn() {
        LeyoTipDialog.getInstance().show(activity, "登录", "关着");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LeyoTipDialog.getInstance().isShowDebugger(true);
        LeyoTipDialog.getInstance().show(activity, "登录", "开着");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录", shadowOf(dialog).getTitle().toString());
        assertEquals("开着", shadowOf(dialog).getMessage().toString());

        LeyoTipDialog.getInstance().isShowDebugger(false);
        LeyoTipDialog.getInstance().show(activity, "登录", "又关了");
        // One, not two: only the dialog from the call made while the switch was on is counted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
