/*
 * Runs two scripted walkthroughs of demo activities against a local server stub and prints what
 * they show. Each run gets a fresh stub from the @Before method, which @After stops again.
 * printDialogs walks every dialog that Robolectric recorded as shown.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.test.LeyoPayTestActivity;
import com.vellalia.sdk.stub.LeyoServerStub;
import com.vellalia.sdk.view.test.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the demo apps (README): not a test of its own, so surefire's default run leaves it
 * out; run with -Dtest=DemoStart#payDemo or -Dtest=DemoStart#tipDemo. It starts the server
 * stand-in, points the SDK at it with leyo.server, builds the activity under Robolectric and prints
 * the SDK's log and the dialogs it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    private LeyoServerStub server;

    @Before
    public void startServer() throws Exception {
        server = LeyoServerStub.start();
        // Set before any activity is built so the SDK reads the stub's URL. ShadowLog.stream
        // routes Android log output to standard out.
        System.setProperty("leyo.server", server.getUrl());
        ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The launcher LeyoPayTestActivity: init and login, then its "pay" and "querOrder" buttons. */
    @Test
    public void payDemo() {
        Activity activity = Robolectric.buildActivity(LeyoPayTestActivity.class).setup().get();
        // The activity's setup starts init and login. The looper must run until the game-server
        // login reports done, or the pay click would come too early.
        SdkTestBase.waitFor("init and login", () -> LeyoGameServerLogin.getInstance().isLogin());
        printDialogs();
        activity.findViewById(R.id.btn_test_pay).performClick();
        // The pay dialog is the latest AlertDialog that has a tv_product_price view, so alert
        // dialogs shown earlier do not match.
        SdkTestBase.waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_price) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        System.out.println("[demo] pay dialog: " + ((TextView) pay.findViewById(R.id.tv_product_name)).getText()
                + " " + ((TextView) pay.findViewById(R.id.tv_product_price)).getText());
        pay.findViewById(R.id.leyo_pay_btn_close).performClick();
        activity.findViewById(R.id.btn_test_query_order).performClick();
        // settle runs the looper for about a second so the query's reply and log lines arrive
        // before @After stops the server.
        SdkTestBase.settle();
    }

    /** TestActivity: its dialogs, then a click on btn_tip. */
    @Test
    public void tipDemo() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(com.vellalia.sdk.dialog.view.R.id.btn_tip).performClick();
        SdkTestBase.settle();
        printDialogs();
    }

    /**
     * Prints title and message through each AlertDialog's Robolectric shadow; shown dialogs of any
     * other type are skipped.
     */
    private static void printDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((AlertDialog) dialog);
                System.out.println("[demo] dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
            }
        }
    }
}
