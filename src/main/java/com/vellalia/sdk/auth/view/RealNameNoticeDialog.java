/*
 * Builds a non-cancelable notice dialog with a title, a message and a close icon, resolving its
 * theme, layout and view ids through ResourceUtil from string names. The Builder finds the views
 * once in its constructor, and its setters write text into them directly. create wires the close
 * icon and attaches the layout.
 */
package com.vellalia.sdk.auth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalia.sdk.core.utils.ResourceUtil;

public class RealNameNoticeDialog extends Dialog {
    private RealNameNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 提醒Dialog构组着
     */
    public static class Builder {
        private final View mLayout;
        private final RealNameNoticeDialog mDialog;
        private final TextView mTitle;
        private final TextView mMessage;

        private final ImageView dialog_close;
        /**
         * Read at click time, so it may be set or replaced after create; when it is null, the icon
         * only dismisses.
         */
        private View.OnClickListener mCloseListener;

        public Builder(Context context) {
            mDialog = new RealNameNoticeDialog(context, ResourceUtil.getStyleId(context, "LeyoRealNameDialogTheme"));
            mLayout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "leyo_real_name_notice_dialog"), null);

            mTitle = mLayout.findViewById(ResourceUtil.getId(context, "dialog_title"));
            mMessage = mLayout.findViewById(ResourceUtil.getId(context, "dialog_message"));

            dialog_close = mLayout.findViewById(ResourceUtil.getId(context, "dialog_close"));
        }

        public Builder setTitle(int resId) {
            mTitle.setText(resId);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage.setText(resId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage.setText(message);
            return this;
        }

        /**
         * Only stores the listener; the close icon has no text to set.
         */
        public Builder setCloseButton(View.OnClickListener listener) {
            mCloseListener = listener;
            return this;
        }

        public RealNameNoticeDialog create() {

            // The listener runs before dismiss. Wiring the click before setContentView works
            // because the icon belongs to the same inflated layout either way.
            dialog_close.setOnClickListener(v -> {
                if (mCloseListener != null) {
                    mCloseListener.onClick(v);
                }
                mDialog.dismiss();
            });

            mDialog.setContentView(mLayout);
            // With cancel disabled, back presses and outside taps leave the notice open.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

    }
}
