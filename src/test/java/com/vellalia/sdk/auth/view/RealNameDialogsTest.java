/*
 * Builds each real-name dialog straight from its Builder, shows it and clicks its buttons. The
 * tests check the dialog texts, and that every click runs its listener and then dismisses the
 * dialog. clicks gathers listener tags in order, so the final list shows which listeners fired and
 * when. submit fills the name and id fields and presses the positive button.
 */
package com.vellalia.sdk.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.authentication.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RealNameDialogsTest extends SdkTestBase {

    /**
     * JUnit makes a new instance for each test method, so tags never carry over between tests.
     */
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void buttonsRunTheirListenersThenClose() {
        Dialog goTo = new GoToRealNameDialog.Builder(activity).setTitle("去实名").setMessage("请先实名")
                .setPositiveButton("去认证", v -> clicks.add("go")).setNegativeButton("以后", v -> clicks.add("later"))
                .create();
        goTo.show();
        assertEquals("去实名", textOf(goTo, R.id.dialog_title));
        assertEquals("请先实名", textOf(goTo, R.id.dialog_message));
        // click asserts the dialog closed, so goTo is shown again before its negative button can
        // be tried.
        click(goTo, R.id.dialog_button_positive);
        goTo.show();
        click(goTo, R.id.dialog_button_negative);

        Dialog notice = new RealNameNoticeDialog.Builder(activity).setTitle(R.string.real_name_dialog_notice)
                .setMessage(R.string.real_name_dialog_notice_content).setCloseButton(v -> clicks.add("close")).create();
        notice.show();
        assertEquals(activity.getString(R.string.real_name_dialog_notice), textOf(notice, R.id.dialog_title));
        click(notice, R.id.dialog_close);

        Dialog warning = new WarningDialog.Builder(activity).setTitle("提 示").setMessage(R.string.real_name_fail)
                .setPositiveButton("知道了", v -> clicks.add("ok")).create();
        warning.show();
        assertEquals(activity.getString(R.string.real_name_fail), textOf(warning, R.id.dialog_message));
        click(warning, R.id.dialog_button_positive);

        Dialog info = new RealNameInfoDialog.Builder(activity).setNegativeButton("取消", v -> clicks.add("cancel")).create();
        info.show();
        // The close icon runs the negative-button listener, which is why "cancel" ends the
        // expected list.
        click(info, R.id.iv_close);
        assertEquals(Arrays.asList("go", "later", "close", "ok", "cancel"), clicks);
    }

    @Test
    public void infoDialogHandsOnOnlyANameAndAValidIdAndStaysOpen() {
        AtomicReference<String> entered = new AtomicReference<>();
        Dialog dialog = new LeyoRealNameInfoDialog.Builder(activity).setTitle("实名认证").setMessage("请填写")
                .setDialog((name, idCard) -> entered.set(name + " " + idCard))
                .setNegativeButton("取消", v -> clicks.add("cancel")).create();
        dialog.show();
        assertEquals("请填写", textOf(dialog, R.id.dialog_des));
        // The name is checked first, then the id. Seventeen characters fail, while a lower-case x
        // as the final letter passes as typed.
        submit(dialog, "", "11010519491231002X");
        assertEquals("姓名不能为空", textOf(dialog, R.id.tv_tip));
        submit(dialog, "李四", "11010519491231002");
        assertEquals("身份证号码不合法", textOf(dialog, R.id.tv_tip));
        assertNull(entered.get());
        submit(dialog, "李四", "11010519491231002x");
        // The listener gets name and id unchanged and the dialog stays open. tv_tip is hidden with
        // INVISIBLE, which keeps its space.
        assertEquals("李四 11010519491231002x", entered.get());
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_tip).getVisibility());
        click(dialog, R.id.dialog_button_negative);
        assertEquals(Arrays.asList("cancel"), clicks);
    }

    private static void click(Dialog dialog, int id) {
        // Every click here must close the dialog as well as run its listener.
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void submit(Dialog dialog, String name, String idCard) {
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_idcard)).setText(idCard);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
    }
}
