/*
 * Shared fixtures for the pay tests on top of SdkTestBase: one product, a callback that turns each
 * pay outcome into a string, and a wait for the pay dialog. It also has a helper that creates an
 * order and blocks until the server answers. Tests pair these with initAndGuestLogin and the
 * server from SdkTestBase.
 */
package com.vellalia.sdk.pay;

import android.app.Dialog;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Shared by the pay tests: a recording pay callback, the shown pay dialog, a fresh order. */
abstract class PayTestBase extends SdkTestBase {

    /**
     * Product "p1" is priced "600" in hundredths, so dialogs show ¥ 6.0 and orders carry amount
     * 600.
     */
    static final LeyoPayParam DIAMONDS = new LeyoPayParam.Builder().setProducutId("p1")
            .setProductName("钻石").setProductPrice("600").build();

    /** Records "succeed productId orderId", "failed msg" or "cancel". */
    static LeyoPayCallback payCallback(final AtomicReference<String> result) {
        return new LeyoPayCallback() {
            @Override
            public void paySucceed(String productId, String orderId) {
                result.set("succeed " + productId + " " + orderId);
            }

            @Override
            public void payFailed(String errMsg) {
                result.set("failed " + errMsg);
            }

            @Override
            public void payCancel() {
                result.set("cancel");
            }
        };
    }

    /** Waits until the pay dialog shows (it comes after the login's tip dialog) and returns it. */
    static Dialog payDialog() {
        // The content-view check tells the pay dialog apart from any other dialog that is latest
        // and showing.
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_dialog_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A new Alipay order on the stand-in for the logged-in user; returns its id. */
    String newOrder() {
        final AtomicReference<String> orderId = new AtomicReference<>();
        // Pay type 2 is the code the dialog uses for the Alipay item.
        LeyoGameServerPurchase.createOrder(activity, 2, DIAMONDS, new CreateOrderCallback() {
            @Override
            public void onSucceed(String id) {
                orderId.set(id);
            }

            @Override
            public void onFailed(String errMsg) {
                // A failure comes back as "failed ..." text in place of an id, so any later use of
                // it shows the message.
                orderId.set("failed " + errMsg);
            }
        });
        waitFor("createOrder", () -> orderId.get() != null);
        return orderId.get();
    }
}
