/*
 * Builds a non-cancelable form dialog that asks for a real name and an ID card number and passes
 * them to a DialogRealNameInfoCallback after both are checked. The Builder inflates the layout,
 * finds its views by compiled R ids, and limits the ID field's keys, all in its constructor.
 * Setters write titles, messages and button texts into the views and keep the listeners and the
 * callback. create attaches the layout and wires the handlers: the positive button validates and
 * reports, while the negative button and the close icon each run the negative listener and then
 * dismiss.
 */
package com.vellalia.sdk.auth.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.callback.DialogRealNameInfoCallback;
import com.vellalia.sdk.core.utils.IDCardUtil;

public class RealNameInfoDialog extends Dialog {
    private RealNameInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 防沉迷信息Dialog构组着
     */
    public static class Builder {
        private final View mLayout;
        private final RealNameInfoDialog mDialog;
        private final Context mContext;

        private final TextView dialog_title;
        private final TextView dialog_des;
        private final TextView tv_tip;
        private final EditText mRealName;
        private final EditText mIdcard;

        private final ImageView iv_close;

        private final Button mPositiveButton;
        private View.OnClickListener mPositiveListener;

        private final Button mNegativeButton;
        private View.OnClickListener mNegativeListener;

        /**
         * Set only by the positive handler from the edit texts, so they are null on the first
         * create; calling create again prefills the fields with the values from the last press.
         */
        private String name, idcard;
        private DialogRealNameInfoCallback mDialogRealNameInfoCallback;

        public Builder(Context context) {
            this.mContext = context;
            mDialog = new RealNameInfoDialog(context, R.style.LeyoRealNameDialogTheme);
            mLayout = LayoutInflater.from(context).inflate(R.layout.leyo_real_name_input_info_dialog, null);

            dialog_title = mLayout.findViewById(R.id.dialog_title);
            dialog_des = mLayout.findViewById(R.id.dialog_des);
            tv_tip = mLayout.findViewById(R.id.tv_tip);

            mRealName = mLayout.findViewById(R.id.et_name);
            mIdcard = mLayout.findViewById(R.id.et_idcard);

            iv_close = mLayout.findViewById(R.id.iv_close);

            mNegativeButton = mLayout.findViewById(R.id.dialog_button_negative);
            mPositiveButton = mLayout.findViewById(R.id.dialog_button_positive);

            // Only digits and X or x get through as keys, so typing 12345X keeps every character
            // while other letters are discarded; TYPE_CLASS_PHONE requests a numeric-style keypad.
            mIdcard.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // 只能输入这些字符
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x'};
                }
                @Override
                public int getInputType() {
                    //设置输入类型
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        }

        public Builder setTitle(int resId) {
            dialog_title.setText(resId);
            return this;
        }

        public Builder setTitle(String title) {
            dialog_title.setText(title);
            return this;
        }

        public Builder setMessage(int resId) {
            dialog_des.setText(resId);
            return this;
        }

        public Builder setMessage(String message) {
            dialog_des.setText(message);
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

        /**
         * Needs to be set before a valid submission, because the positive handler calls it without
         * checking for null.
         */
        public Builder setDialog(DialogRealNameInfoCallback mDialogRealNameInfoCallback) {
            this.mDialogRealNameInfoCallback = mDialogRealNameInfoCallback;
            return this;
        }

        //create dialog
        public RealNameInfoDialog create() {
            mDialog.setContentView(mLayout);

            if (!TextUtils.isEmpty(this.name)) {
                mRealName.setText(this.name);
            }
            if (!TextUtils.isEmpty(this.idcard)) {
                mIdcard.setText(this.idcard);
            }

            // The caller's listener runs first on every press, before any check, so it is called
            // even when the input is then refused.
            mPositiveButton.setOnClickListener(v -> {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
                name = mRealName.getText().toString();
                idcard = mIdcard.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so a name made of one
                // space is accepted. The name is tested before the ID, and an empty name stops the
                // check before the ID is looked at.
                if (TextUtils.isEmpty(name)) {
                    tv_tip.setVisibility(View.VISIBLE);
                    tv_tip.setText("姓名不能为空");
                    return;
                } else {
                    // Whether the ID is accepted depends only on IDCardUtil.checkIDCardValidate;
                    // false shows the invalid-number tip and leaves the dialog open.
                    if (!IDCardUtil.checkIDCardValidate(idcard)) {
                        tv_tip.setVisibility(View.VISIBLE);
                        tv_tip.setText("身份证号码不合法");
                        return;
                    } else {
                        // No dismiss happens here, so the dialog remains visible after the
                        // callback; INVISIBLE hides the tip while keeping its layout space.
                        mDialogRealNameInfoCallback.onGetRealNameInfo(name, idcard);
                        tv_tip.setVisibility(View.INVISIBLE);
                    }
                }

            });

            mNegativeButton.setOnClickListener(v -> {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                mDialog.dismiss();
            });

            // The close icon uses the negative listener too, so both exits report identically
            // before dismissing.
            iv_close.setOnClickListener(v -> {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                mDialog.dismiss();
            });

            // Back presses and outside taps do nothing, so the dialog closes through the negative
            // button, the close icon or a dismiss call made elsewhere.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
