/*
 * Builds a one-button alert: the Builder inflates the layout and fills the title, message and
 * button text as each setter is called, then create() installs the layout and click handler and
 * returns the dialog without showing it, so the caller still has to call show().
 */
package com.vellalia.sdk.auth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalia.sdk.core.utils.ResourceUtil;

/**
 * 只有一个按钮的提示框。Instances are only created through Builder, since the constructor is
 * private.
 */
public class WarningDialog extends Dialog {
    private WarningDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds a single dialog from construction on, so one Builder yields one WarningDialog and
     * create() returns that same instance on every call.
     */
    public static class Builder {
        private final View mLayout;
        private final WarningDialog mDialog;

        private final TextView mTitle;
        private final TextView mMessage;

        private final Button mPositiveButton;
        /**
         * Null until setPositiveButton is called; the click handler reads this field when the
         * button is clicked, so a later setPositiveButton still takes effect.
         */
        private View.OnClickListener mPositiveListener;

        public Builder(Context context) {
            // Style, layout and ids are looked up by name, so these strings must match the
            // resource names exactly.
            mDialog = new WarningDialog(context, ResourceUtil.getStyleId(context, "LeyoRealNameDialogTheme"));
            // Inflated with no parent, so the root view's own layout_ attributes are not applied.
            mLayout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "leyo_warning_dialog"), null);

            mTitle = mLayout.findViewById(ResourceUtil.getId(context, "dialog_title"));
            mMessage = mLayout.findViewById(ResourceUtil.getId(context, "dialog_message"));
            mPositiveButton = mLayout.findViewById(ResourceUtil.getId(context, "dialog_button_positive"));
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            return this;
        }

        /**
         * Takes a string resource id, unlike setTitle, which takes the text itself.
         */
        public Builder setMessage(int resId) {
            mMessage.setText(resId);
            return this;
        }

        /**
         * The text is applied now; the listener is wired in create().
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mPositiveButton.setText(text);
            mPositiveListener = listener;
            return this;
        }

        public WarningDialog create() {
            mDialog.setContentView(mLayout);

            // The listener runs first, then the dialog always closes.
            mPositiveButton.setOnClickListener(v -> {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
                mDialog.dismiss();
            });

            // Neither Back nor an outside touch closes it: the button is the only way out.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
