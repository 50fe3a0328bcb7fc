/*
 * Checks PayDialog.showView for each payWay value, and for clicks and keys, recording every code
 * the dialog reports in one list. The item codes are 2 for Alipay, 7 for WeChat, and 0 for close
 * or back. payWay -1 shows the no-way view, 0 shows both items with Alipay preselected, 1 shows
 * WeChat only and 2 shows Alipay only.
 */
package com.vellalia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.sdk.pay.dialog.PayDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PayDialog.showView's states for each payWay, item clicks, keys and two open dialogs. */
public class PayDialogTest extends PayTestBase {

    private final List<Integer> reported = new ArrayList<>();

    private Dialog show(int payWay) {
        // The price "1999" is read in hundredths and shown as ¥ 19.99.
        PayDialog.showView(activity, "钻石", "1999", payWay, reported::add);
        return payDialog();
    }

    private static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    private static int shownIcon(Dialog d, int id) {
        // Compares icons by the resource the drawable was created from, which tells select from
        // unselect.
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a full down-and-up pair, so the dialog sees the key whichever edge it acts on.
     */
    private static void press(Dialog d, int keyCode) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void noPayWayShowsOnlyItsViewAndOnlyBackReportsZero() {
        Dialog d = show(-1);
        assertEquals(View.VISIBLE, visibility(d, R.id.leyo_pay_no_payway_item));
        assertEquals(View.GONE, visibility(d, R.id.leyo_pay_have_payway_item));
        // A key other than back is ignored: nothing is reported and the dialog stays open.
        press(d, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(List.of(), reported);
        assertTrue(d.isShowing());
        press(d, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of(0), reported);
    }

    @Test
    public void eachOfTwoOpenDialogsClosesItself() {
        Dialog first = show(2);
        Dialog second = show(2);
        // Each dialog's buttons act on their own dialog, so paying in the first leaves the second
        // open.
        first.findViewById(R.id.btn_pay).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        second.findViewById(R.id.leyo_pay_btn_close).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of(2, 0), reported);
    }

    @Test
    public void bothWaysPreselectAlipayAndAClickMovesTheChoice() {
        Dialog d = show(0);
        assertEquals("¥ 19.99", ((TextView) d.findViewById(R.id.tv_product_price)).getText().toString());
        assertEquals(View.VISIBLE, visibility(d, R.id.leyo_pay_alipay_item));
        assertEquals(View.VISIBLE, visibility(d, R.id.leyo_pay_wchat_item));
        assertEquals(R.drawable.leyo_pay_channel_select, shownIcon(d, R.id.iv_alipay_select));
        assertEquals(R.drawable.leyo_pay_channel_unselect, shownIcon(d, R.id.iv_wchat_select));
        d.findViewById(R.id.leyo_pay_wchat_item).performClick();
        // Choosing one item clears the other. After switching back and forth, the last click, on
        // WeChat, decides the reported 7.
        assertEquals(R.drawable.leyo_pay_channel_unselect, shownIcon(d, R.id.iv_alipay_select));
        d.findViewById(R.id.leyo_pay_alipay_item).performClick();
        d.findViewById(R.id.leyo_pay_wchat_item).performClick();
        d.findViewById(R.id.btn_pay).performClick();
        assertEquals(List.of(7), reported);
    }

    @Test
    public void oneWayShowsOnlyItsItemAndChoosesIt() {
        Dialog wechat = show(1);
        assertEquals(View.GONE, visibility(wechat, R.id.leyo_pay_alipay_item));
        assertEquals(View.VISIBLE, visibility(wechat, R.id.leyo_pay_wchat_item));
        wechat.findViewById(R.id.btn_pay).performClick();
        Dialog alipay = show(2);
        assertEquals(View.VISIBLE, visibility(alipay, R.id.leyo_pay_alipay_item));
        assertEquals(View.GONE, visibility(alipay, R.id.leyo_pay_wchat_item));
        alipay.findViewById(R.id.btn_pay).performClick();
        assertEquals(List.of(7, 2), reported);
    }

    @Test
    public void landscapeTakesHalfTheScreenWidth() {
        RuntimeEnvironment.setQualifiers("+land");
        Dialog d = show(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        View content = d.findViewById(R.id.ll_pay_dialog_content);
        // In landscape the content takes the width minus half of it. A width of 1081 gives 1081 -
        // 540 = 541, and the product row turns horizontal.
        assertEquals(width - width / 2, ((FrameLayout.LayoutParams) content.getLayoutParams()).width);
        View productRow = (View) d.findViewById(R.id.tv_product_name).getParent().getParent();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) productRow).getOrientation());
        assertEquals("¥ 19.99", ((TextView) d.findViewById(R.id.tv_product_price)).getText().toString());
    }
}
