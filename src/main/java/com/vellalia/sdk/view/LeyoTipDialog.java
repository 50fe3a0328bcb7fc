/*
 * Shows debug alert dialogs through one lazily made shared instance. A flag, off by default, gates
 * every show call. Callers turn the flag on with isShowDebugger, and may then call show from any
 * thread.
 */
package com.vellalia.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 调试提示框：打开后（isShowDebugger(true)）才显示，默认关闭
 */
public class LeyoTipDialog {

    /**
     * Being volatile, together with the second null check under the lock in getInstance, means the
     * instance is made at most once and every thread sees it fully built.
     */
    private static volatile LeyoTipDialog instance;
    private volatile boolean isShowDebugger = false;

    private LeyoTipDialog() {
    }

    public static LeyoTipDialog getInstance() {
        if (instance == null) {
            synchronized (LeyoTipDialog.class) {
                if (instance == null) {
                    instance = new LeyoTipDialog();
                }
            }
        }
        return instance;
    }

    public void isShowDebugger(boolean isShowDebugger) {
        this.isShowDebugger = isShowDebugger;
    }

    /**
     * While debugging is on, shows title and message with an OK button; built on the UI thread,
     * so any thread may call it. While off, nothing happens.
     */
    public void show(final Activity activity, final String title, final String message) {
        if (!isShowDebugger || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have begun finishing between posting and running this task, so
                // no dialog is built for it then.
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
