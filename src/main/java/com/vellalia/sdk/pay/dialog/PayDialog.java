/*
 * Shows a payment-method chooser on the UI thread and reports the user's decision through
 * PayDialogCallback.onPayOperation as a single int. showView builds the dialog, picks a portrait
 * or landscape layout, and sizes its content panel to the screen. If payWay is -1 it shows only a
 * no-method panel. Otherwise it fills in the product name and price, shows one or both channel
 * rows and preselects one. Row clicks only change the static payType; the pay button reports it,
 * and close or back report 0. The static mDialog and payType are shared by every call.
 */
package com.vellalia.sdk.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.sdk.core.utils.ResourceUtil;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.callback.PayDialogCallback;

public class PayDialog {

    private static final String TAG = "LeyoGameSDK";

    /**
     * Reassigned on every showView call. The close and pay buttons clear it after dismissing their
     * own dialog.
     */
    private static AlertDialog mDialog = null;


    /**
     * Value handed to onPayOperation: 0 on close or back, otherwise 2 or 7. Being static,
     * it keeps the last selection between dialogs.
     */
    public static int payType = 2;

    /**
     * productPrice must parse as a double unless payWay is -1, or Double.parseDouble throws
     * NumberFormatException inside the UI-thread runnable after the dialog is already showing. The
     * callback may be called more than once per dialog, for example on back and then on close if
     * both happen.
     */
    public static void showView(final Activity activity, final String productName, final  String productPrice, final int payWay, final PayDialogCallback callback) {

        // Dialogs must be created and shown on the UI thread, so callers can invoke showView from
        // any thread; everything below runs later, after showView has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new AlertDialog.Builder(activity, R.style.leyo_pay_dialog).create();
                // The buttons close this dialog, not whichever one mDialog holds when clicked.
                final AlertDialog dialog = mDialog;
                // show() runs first so the AlertDialog builds its own content, which
                // setContentView below replaces; the findViewById calls that follow then search
                // the new layout.
                mDialog.show();
                mDialog.getWindow().setGravity(Gravity.CENTER);
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The layout is chosen once, from the orientation at the moment of showing.
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    mDialog.getWindow().setContentView(R.layout.leyo_pay_dialog);
                }else {
                    mDialog.getWindow().setContentView(R.layout.leyo_pay_dialog_land);
                }
                mDialog.setCanceledOnTouchOutside(false);
                // Back can cancel the dialog, but a touch outside it cannot.
                mDialog.setCancelable(true);
                mDialog.setOnKeyListener(
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            // Only a released back key reports payType 0. Returning false keeps
                            // the default handling, so back still cancels the dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                                Log.i(TAG, "------->>>>>>>>onKey...........action: " + keyEvent.getAction());
                                payType = 0;
                                callback.onPayOperation(payType);
                            }
                            return false;
                        }
                    }
                );

                LinearLayout ll_content = mDialog.findViewById(R.id.ll_pay_dialog_content);
                DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                // The cast requires the content panel's parent in both layouts to hand out
                // FrameLayout params, otherwise a ClassCastException is thrown here.
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)ll_content.getLayoutParams();

                // In portrait the panel leaves 30 dp, converted to pixels, of margin in total. In
                // landscape it takes half the width rounded up by the integer division: a width of
                // 2341 gives 2341 - 1170 = 1171.
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    linearParams.width = screenWidth - DensityUtil.dip2px(activity, 30);
                } else{
                    linearParams.width = screenWidth - (screenWidth/2);
                }
                ll_content.setLayoutParams(linearParams);

                Button leyo_pay_btn_close = mDialog.findViewById(R.id.leyo_pay_btn_close);
                leyo_pay_btn_close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        mDialog = null;
                        // Resetting to 0 means a later dialog whose payWay matches none of 0, 1 or
                        // 2 starts from 0, because no branch below assigns payType in that case.
                        payType = 0;
                        callback.onPayOperation(payType);
                    }
                });

                TextView tv_pay_dialog_title = mDialog.findViewById(R.id.tv_pay_dialog_title);
                // The typeface is loaded from a raw font resource and looked up again for each
                // view that needs it.
                Typeface font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_semibold);
                tv_pay_dialog_title.setTypeface(font);

                LinearLayout no_payway_item = mDialog.findViewById(R.id.leyo_pay_no_payway_item);
                LinearLayout have_payway_item = mDialog.findViewById(R.id.leyo_pay_have_payway_item);
                // Returns before the product fields and pay button are wired, so only the close
                // button or back can report.
                if(payWay == -1){
                    no_payway_item.setVisibility(View.VISIBLE);
                    have_payway_item.setVisibility(View.GONE);
                    return;
                }

                TextView tv_product_name = mDialog.findViewById(R.id.tv_product_name);
                font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_semibold);
                tv_product_name.setTypeface(font);
                tv_product_name.setText(productName);

                TextView tv_product_price = mDialog.findViewById(R.id.tv_product_price);
                font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_bold);
                tv_product_price.setTypeface(font);
                // The price string is read as hundredths: "600" gives 6.0 and shows "¥ 6.0", and
                // "599" gives 5.99 and shows "¥ 5.99".
                double realPrice = Double.parseDouble(productPrice)/100;
                String priceStr = "¥ " + realPrice;
                tv_product_price.setText(priceStr);

                final TextView tv_alipay_title = mDialog.findViewById(R.id.tv_alipay_title);
                font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_semibold);
                tv_alipay_title.setTypeface(font);
                TextView tv_wchat_title = mDialog.findViewById(R.id.tv_wchat_title);
                font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_semibold);
                tv_wchat_title.setTypeface(font);

                final RelativeLayout alipay_item = mDialog.findViewById(R.id.leyo_pay_alipay_item);
                final RelativeLayout wchat_item = mDialog.findViewById(R.id.leyo_pay_wchat_item);
                final ImageView img_alipay_select = mDialog.findViewById(R.id.iv_alipay_select);
                final ImageView img_wchat_select = mDialog.findViewById(R.id.iv_wchat_select);
                Button btn_pay = mDialog.findViewById(ResourceUtil.getId(activity, "btn_pay"));
                font = ResourcesCompat.getFont(activity, R.raw.microsoft_yahei_bold);
                btn_pay.setTypeface(font);

                // payType: 2 = Alipay, 7 = WeChat
                if(payWay == 0){
                    alipay_item.setVisibility(View.VISIBLE);
                    wchat_item.setVisibility(View.VISIBLE);
                    img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                    payType = 2;
                }else if(payWay == 1){
                    alipay_item.setVisibility(View.GONE);
                    wchat_item.setVisibility(View.VISIBLE);
                    img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    payType = 7;
                }else if(payWay == 2){
                    alipay_item.setVisibility(View.VISIBLE);
                    img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    wchat_item.setVisibility(View.GONE);
                    payType = 2;
                }

                // Row clicks only swap the select icons and set payType; nothing reaches the
                // callback until pay, close or back.
                alipay_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                        img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                        payType = 2;
                    }
                });

                wchat_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                        img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_select);
                        payType = 7;
                    }
                });

                // Pay reports whatever payType was set last, either the default from payWay or a
                // row click. The dialog is dismissed before the callback so the caller reacts with
                // it already gone.
                btn_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                mDialog = null;
                                callback.onPayOperation(payType);
                            }
                        });
                    }
                });
            }
        });

    }

}
