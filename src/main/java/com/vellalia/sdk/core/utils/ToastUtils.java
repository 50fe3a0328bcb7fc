/*
 * Shows SDK toasts through a lazily created singleton. toast(Activity, String) stores the
 * application context and wraps the text in a Builder. toast(Builder) moves the work to the main
 * thread, and customToast cancels the previous toast, inflates the default layout when the Builder
 * has no view, and shows a new Toast. mAppContext is shared state, so a toast(Builder) call made
 * before any toast(Activity, String) has no context and shows nothing.
 */
package com.vellalia.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalia.sdk.core.R;

/**
 * 统一SDK中的吐司提示
 */
public class ToastUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ToastUtils instance;

    private ToastUtils() {
    }

    private Toast mToast;
    /**
     * Only toast(Activity, String) checks this flag; a direct toast(Builder) call shows the toast
     * anyway.
     */
    private boolean isShowToast = true; // 是否显示Toast
    private Context mAppContext;

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否显示Toast
     *
     * @param isShow true（显示Toast），false（不显示Toast）
     */
    public void isShowToast(boolean isShow) {
        isShowToast = isShow;
    }

    /**
     * 通用的toast带默认值
     */
    public void toast(Activity activity, String content) {
        if (isShowToast) {
            // Kept for customToast, including later toast(Builder) calls that pass no activity. Only
            // the application context is kept, so neither this nor the toast holds a finished
            // activity.
            mAppContext = activity != null ? activity.getApplicationContext() : null;
            toast(new Builder().toast(content));
        }
    }

    /**
     * 通用的Toast
     */
    public void toast(final Builder builder) {
        // Toast and View work must run on the main thread, so from any other thread the Builder is
        // posted there and shown later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            customToast(builder);
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    customToast(builder);
                }
            });
        }
    }

    /**
     * 自定义Toast
     */
    private void customToast(Builder builder) {

        // A null Builder or empty content returns before cancel, so the toast already on screen
        // stays.
        if (builder == null || TextUtils.isEmpty(builder.content)) {
            return;
        }
        // The previous toast is cancelled first, so a new toast replaces it rather than waiting
        // behind it.
        cancel();

        // Any failure, e.g. a null mAppContext, is swallowed and no toast is shown.
        try {
            initView(builder);
            if (builder.view == null) {
                return;
            }

            mToast = new Toast(mAppContext);
            mToast.setView(builder.view);
            mToast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
            mToast.setDuration(builder.duration);
            mToast.show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 初始化视图
     */
    private void initView(Builder builder) {
        if (builder.view == null) {
            // Only the default layout gets the content text; a view set by the caller is shown as
            // it is.
            builder.view =  View.inflate(mAppContext, R.layout.leyo_toast_view, null);
            TextView toastContent = builder.view.findViewById(R.id.leyo_toast_content);
            // 设置toast文字信息
            toastContent.setText(builder.content);
        }
    }

    /**
     * 取消Toast
     */
    private void cancel() {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Throwable ignored) {
        }
    }

    public static class Builder {
        private View view;
        /**
         * Toasts are centered with no offset unless the caller sets other values.
         */
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;
        private String content;

        public Builder toast(String content) {
            this.content = content;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder xOffset(int val) {
            this.xOffset = val;
            return this;
        }

        public Builder yOffset(int val) {
            this.yOffset = val;
            return this;
        }

        public Builder duration(int val) {
            // Any other value is ignored and the previous duration kept; for example,
            // duration(3000) leaves LENGTH_SHORT.
            if (val == Toast.LENGTH_SHORT || val == Toast.LENGTH_LONG) {
                this.duration = val;
            }
            return this;
        }
    }
}
