/*
 * Builds a non-cancelable two-button prompt dialog whose theme, layout and view ids are all
 * obtained through ResourceUtil from string names. The nested Builder inflates the layout and
 * finds the title, message and both buttons once in its constructor. Its setters write text
 * straight into those views and store the click listeners. create attaches the layout and wires
 * each button so that the stored listener, if any, runs first and the dialog is then dismissed.
 */
package com.vellalia.sdk.auth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalia.sdk.core.utils.ResourceUtil;

public class GoToRealNameDialog extends Dialog {
    /**
     * Private so that instances come only from Builder, which creates and owns exactly one dialog.
     */
    private GoToRealNameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * RealNameDialog构组着
     */
    public static class Builder {
        /**
         * Inflated without a parent; it joins the dialog only when create passes it to
         * setContentView.
         */
        private final View mLayout;
        private final GoToRealNameDialog mDialog;

        private final TextView mTitle;
        private final TextView mMessage;

        private final Button mPositiveButton;
        /**
         * Read when the button is clicked, not when create runs, so replacing it after create
         * still changes what a click does.
         */
        private View.OnClickListener mPositiveListener;

        private final Button mNegativeButton;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mDialog = new GoToRealNameDialog(context, ResourceUtil.getStyleId(context, "LeyoRealNameDialogTheme"));
            mLayout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "leyo_goto_real_name_dialog"), null);

            mTitle = mLayout.findViewById(ResourceUtil.getId(context, "dialog_title"));
            mMessage = mLayout.findViewById(ResourceUtil.getId(context, "dialog_message"));

            mNegativeButton = mLayout.findViewById(ResourceUtil.getId(context, "dialog_button_negative"));
            mPositiveButton = mLayout.findViewById(ResourceUtil.getId(context, "dialog_button_positive"));
        }

        /**
         * Setters write straight into the already inflated views, so they may be called before or
         * after create, and each returns this for chaining.
         */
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

        public Builder setPositiveButton(int resId, View.OnClickListener listener) {
            mPositiveButton.setText(resId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mPositiveButton.setText(text);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, View.OnClickListener listener) {
            mNegativeButton.setText(resId);
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mNegativeButton.setText(text);
            mNegativeListener = listener;
            return this;
        }

        //create dialog
        public GoToRealNameDialog create() {
            mDialog.setContentView(mLayout);

            // The caller's listener runs before dismiss, so it sees the dialog still showing; with
            // a null listener a click only dismisses.
            mPositiveButton.setOnClickListener(v->{
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
                mDialog.dismiss();
            });

            mNegativeButton.setOnClickListener(v->{
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                mDialog.dismiss();
            });

            // With both cancel paths off, back presses and outside taps leave the dialog open, and
            // the buttons' dismiss calls are what close it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
