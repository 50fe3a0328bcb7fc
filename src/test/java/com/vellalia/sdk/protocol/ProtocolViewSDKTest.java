/*
 * Tests both forms of ProtocolViewSDK's consent dialog, game and app, recording each callback in a
 * shared list. The game form's description carries two links, each in the param's protocol colour
 * and each opening a web-view activity with its URL. Reject shows a tip once and then rejects. The
 * app form remembers an accept, so the next showProtocolView answers at once without a dialog. A
 * static first-reject flag is reset by reflection before each test, and the main looper is idled
 * after every show, click and link tap.
 */
package com.vellalia.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.protocol.activity.UserWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProtocolViewSDKTest extends SdkTestBase {

    private final List<String> answers = new ArrayList<>();

    /** isFirstClickDeny is static: the first reject of the process tips; each test starts a "process". */
    @Before
    public void firstRejectOfTheProcess() throws Exception {
        Field first = ProtocolViewSDK.class.getDeclaredField("isFirstClickDeny");
        first.setAccessible(true);
        first.setBoolean(null, true);
    }

    @Test
    public void gameDialogLinksOpenTheirPagesAndTheSecondRejectRejects() {
        // Red text and two different URLs let the link checks tell the two pages apart.
        ProtocolParam param = new ProtocolParam.Builder().isGame(true).setProtocolTextColor(Color.RED)
                .setPrivacyUrl("http://docs.example/p").setUserUrl("http://docs.example/u").build();
        Dialog dialog = show(param);
        TextView desc = dialog.findViewById(R.id.leyo_privacy_desc);
        assertEquals(activity.getString(R.string.leyo_game_privacy_policy_desc), desc.getText().toString());

        Intent privacy = openLink(desc, R.string.leyo_privacy_policy_desc_privacy_policy);
        assertEquals(PrivacyWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://docs.example/p", privacy.getStringExtra("privacy_url"));
        Intent user = openLink(desc, R.string.leyo_privacy_policy_desc_user_agreement);
        assertEquals(UserWebViewActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("http://docs.example/u", user.getStringExtra("user_url"));

        click(dialog, R.id.leyo_privacy_reject);
        assertEquals("需同意才能进入游戏", toastText());
        assertTrue(dialog.isShowing());
        click(dialog, R.id.leyo_privacy_reject);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("reject"), answers);
    }

    @Test
    public void appDialogAcceptIsRememberedForTheNextCall() {
        ProtocolParam param = new ProtocolParam.Builder().build();
        Dialog dialog = show(param);
        assertEquals(activity.getString(R.string.leyo_privacy_policy_desc), textOf(dialog, R.id.leyo_privacy_desc));
        click(dialog, R.id.leyo_privacy_reject);
        // The app form has its own tip text, different from the game form's.
        assertEquals("需同意才能进入应用", toastText());
        // Unlike LeyoPrivacyView, accept closes this dialog without any checkbox tick.
        click(dialog, R.id.leyo_privacy_accept);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("accept"), answers);

        ProtocolViewSDK.getInstance().showProtocolView(activity, param, callback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("accept", "accept"), answers);
        // Only the first dialog was ever shown, because the second call answered from the
        // remembered accept.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private Dialog show(ProtocolParam param) {
        ProtocolViewSDK.getInstance().showProtocolView(activity, param, callback());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Checks the link's colour, taps it and returns the activity it starts. */
    private Intent openLink(TextView desc, int linkId) {
        Spanned text = (Spanned) desc.getText();
        // The link is found by its own string inside the description, and the spans at its first
        // character are read.
        int start = text.toString().indexOf(activity.getString(linkId));
        assertEquals(Color.RED, text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Every clickable span at that spot is tapped, and the started intent is then taken off
        // the activity's queue.
        for (ClickableSpan span : text.getSpans(start, start + 1, ClickableSpan.class)) {
            span.onClick(desc);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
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
