/*
 * Drives LeyoPrivacyView's consent dialog through accept and reject, recording each callback
 * answer in one list. Accept needs the checkbox ticked first and is then remembered: a later
 * showPrivacyView answers accept at once, with no dialog, until reset clears it. Reject shows a
 * tip only the first time, governed by a static flag that the @Before method sets back by
 * reflection. The main looper is idled after each show or click so that posted work lands before
 * the asserts.
 */
package com.vellalia.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.callback.LeyoProtocolCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeyoPrivacyViewTest extends SdkTestBase {

    private final List<String> answers = new ArrayList<>();

    /** isFirstClickDeny is static: the first reject of the process tips; each test starts a "process". */
    @Before
    public void firstRejectOfTheProcess() throws Exception {
        Field first = LeyoPrivacyView.class.getDeclaredField("isFirstClickDeny");
        first.setAccessible(true);
        // The target is null because the field is static.
        first.setBoolean(null, true);
    }

    @Test
    public void acceptNeedsTheTickAndIsRememberedUntilReset() {
        ProtocolParam param = new ProtocolParam.Builder().build();
        Dialog dialog = show(param);
        assertEquals(activity.getString(R.string.leyo_app_privacy_desc), textOf(dialog, R.id.leyo_privacy_desc));
        assertEquals(activity.getString(R.string.leyo_app_privacy_agree), textOf(dialog, R.id.leyo_privacy_accept));
        click(dialog, R.id.leyo_privacy_accept);
        // Without the tick, accept only shows a toast and the dialog stays open.
        assertEquals("请先勾选同意用户协议和隐私政策", toastText());
        assertTrue(dialog.isShowing());
        click(dialog, R.id.leyo_privacy_checkbox);
        click(dialog, R.id.leyo_privacy_accept);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("accept"), answers);

        LeyoPrivacyView.getInstance().showPrivacyView(activity, param, callback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("accept", "accept"), answers);
        // Still only one dialog has been shown, because the remembered accept skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        LeyoPrivacyView.getInstance().reset(activity);
        show(param);
        // After reset the dialog is shown again, making two in total.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstRejectTipsAndTheNextRejects() {
        Dialog dialog = show(new ProtocolParam.Builder().isGame(true).build());
        assertEquals(activity.getString(R.string.leyo_game_privacy_desc), textOf(dialog, R.id.leyo_privacy_desc));
        click(dialog, R.id.leyo_privacy_reject);
        // The first reject shows a toast and keeps the dialog; only the second reject closes it
        // and reaches onReject.
        assertEquals("需同意才能进入游戏", toastText());
        assertTrue(dialog.isShowing());
        click(dialog, R.id.leyo_privacy_reject);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("reject"), answers);
    }

    private Dialog show(ProtocolParam param) {
        LeyoPrivacyView.getInstance().showPrivacyView(activity, param, callback());
        // Idling the main looper lets the dialog's posted work run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LeyoProtocolCallback callback() {
        return new LeyoProtocolCallback() {
            @Override
            public void onAccept() {
                answers.add("accept");
            }

            @Override
            public void onReject() {
                answers.add("reject");
            }
        };
    }
}
