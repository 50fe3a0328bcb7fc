/*
 * Shows a consent dialog for a privacy policy and user agreement and reports the user's choice
 * through LeyoProtocolCallback. showProtocolView stores the activity, parameters and callback in
 * the shared singleton and posts a message to mHandler. The handler either shows the dialog or,
 * when a stored preference says consent was already given, goes straight to the accept path. Taps
 * on the dialog's links and buttons also post messages, so opening web pages, toasts, saving
 * consent and callbacks all run from handleMessage. Only acceptance is persisted, so a user who
 * rejects sees the dialog again on the next call.
 */
package com.vellalia.sdk.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.protocol.activity.UserWebViewActivity;
import com.vellalia.sdk.core.utils.NoLineClickSpan;
import com.vellalia.sdk.core.utils.ToastUtils;

/**
 * 隐私协议弹窗
 */
@Deprecated
public class ProtocolViewSDK {

    /**
     * Set on every showProtocolView call; since one instance is shared, a later call replaces the
     * activity, URLs and callback that pending messages and open dialog listeners will use.
     */
    private String mPrivacyUrl;
    private String mUserUrl;
    private Activity mActivity;
    private ProtocolParam mProtocolParam;
    private LeyoProtocolCallback mLeyoProtocolCallback;

    /**
     * Preference key for stored consent; PRIVACY_URL and USER_URL are the extra keys the handler
     * uses when starting the web page activities.
     */
    public static String IS_SHOW_PROTOCOL_VIEW = "is_show_protocol_view";
    public static String PRIVACY_URL = "privacy_url";
    public static String USER_URL = "user_url";

    private static ProtocolViewSDK instance;

    /**
     * Static, so it lives for the whole process: the first reject tap only shows a toast, and
     * every later reject tap closes the dialog and reports rejection. Example: reject, toast;
     * reject again, onReject.
     */
    private static boolean isFirstClickDeny = true;

    /**
     * Message codes dispatched by mHandler.handleMessage.
     */
    private final int SHOW_PROTOCOL = 0;
    private final int ACCEPT = 1;
    private final int REJECT = 2;
    private final int JUMP_PRIVACY_WEBVIEW = 3;
    private final int JUMP_USER_WEBVIEW = 4;
    private final int TIP = 5;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ProtocolViewSDK getInstance() {
        if (instance == null) {
            synchronized (ProtocolViewSDK.class) {
                instance = new ProtocolViewSDK();
            }
        }
        return instance;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the instance, and every action below runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROTOCOL:
                    showDialog();
                    break;
                case ACCEPT:
                    // Reached both from the accept button and when consent is already stored, so
                    // the flag is written again before the callback.
                    saveShowProtocolViewState();
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onAccept();
                    }
                    break;
                case REJECT:
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onReject();
                    }
                    break;
                case JUMP_PRIVACY_WEBVIEW:
                    // The URL comes from the param passed to the most recent showProtocolView
                    // call.
                    Intent privacyIntent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    privacyIntent.putExtra(PRIVACY_URL, mPrivacyUrl);
                    mActivity.startActivity(privacyIntent);
                    break;
                case JUMP_USER_WEBVIEW:
                    Intent userIntent = new Intent(mActivity, UserWebViewActivity.class);
                    userIntent.putExtra(USER_URL, mUserUrl);
                    mActivity.startActivity(userIntent);
                    break;
                case TIP:
                    // Wording depends on isGame; a null param falls back to the app wording.
                    if (mProtocolParam != null && mProtocolParam.isGame){
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入游戏");
                    } else {
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入应用");
                    }
                    break;
            }
        }
    };

    /**
     * 显示隐私协议弹窗
     *
     * @param param            参数
     * @param protocolCallback 回调接口
     */
    public void showProtocolView(Activity activity, ProtocolParam param, LeyoProtocolCallback protocolCallback) {
        mActivity = activity;
        mProtocolParam = param;
        // param must not be null, since its URLs are read here.
        mPrivacyUrl = mProtocolParam.mPrivacyUrl;
        mUserUrl = mProtocolParam.mUserUrl;
        mLeyoProtocolCallback = protocolCallback;
        // A stored true means consent was given earlier, so no dialog is shown and the callback
        // gets onAccept.
        if (isShowProtocolView()) {
            mHandler.sendEmptyMessage(ACCEPT);
        } else {
            mHandler.sendEmptyMessage(SHOW_PROTOCOL);
        }
    }


    /**
     * 查询是否需要显示弹窗：
     *
     * @return true    已经同意隐私协议
     * false   未同意隐私协议  需要弹出提示
     */
    private boolean isShowProtocolView() {
        // True means consent was already saved, so no dialog is needed.
        return SPUtil.getBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW);
    }

    /**
     * 保存同意隐私状态，仅仅同意保存
     */
    private void saveShowProtocolViewState() {
        // Only the ACCEPT branch calls this; rejecting never writes, so the dialog returns until
        // the user accepts.
        SPUtil.setBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW, true);
    }

    private AlertDialog mDialog = null;

    private void showDialog() {

        mDialog = new AlertDialog.Builder(mActivity, R.style.protocolDialog).create();
        mDialog.show();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The custom layout is set on the window after show(); every findViewById below looks up
        // views in this layout, so this must run first.
        mDialog.getWindow().setContentView(R.layout.leyo_privacy_policy_dialog_view);
        // With outside taps off and the back key consumed below, only the two buttons can close
        // the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        RelativeLayout contentView = mDialog.findViewById(R.id.leyo_privacy_policy_content);
        final TextView privacyDesc = mDialog.findViewById(R.id.leyo_privacy_desc);

        DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        ViewGroup.MarginLayoutParams privacyDescLayoutParams = (ViewGroup.MarginLayoutParams) privacyDesc.getLayoutParams();
        // The cast requires contentView's parent in the layout to be a LinearLayout; privacyDesc
        // only needs margin-capable params.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Portrait: width is screen minus 30dp, height two thirds of the screen. Example at
        // 1080x1920 with dip2px(30)=90: width 990, height 1920-640=1280. Landscape: width two
        // thirds of the screen, height screen minus 90dp.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int desiredWidth = screenWidth - DensityUtil.dip2px(mActivity, 30);
            contentLayoutParams.width = desiredWidth;
            int desiredHeight = screenHeight - screenHeight / 3;
            contentLayoutParams.height = desiredHeight;
            // The text area gets the content height minus 150dp, leaving room for the rest of the
            // dialog; with dip2px(150)=450, 1280 - 450 = 830.
            int privacyDescHeight = contentLayoutParams.height - DensityUtil.dip2px(mActivity, 150);
            privacyDescLayoutParams.height = privacyDescHeight;
        } else {
            int desiredWidth = screenWidth - screenWidth / 3;
            contentLayoutParams.width = desiredWidth;
            int desiredHeight = screenHeight - DensityUtil.dip2px(mActivity, 90);
            contentLayoutParams.height = desiredHeight;
            int privacyDescHeight = contentLayoutParams.height - DensityUtil.dip2px(mActivity, 150);
            privacyDescLayoutParams.height = privacyDescHeight;
        }

        // The params were changed in place; setting them back makes the views lay out again with
        // the new sizes.
        privacyDesc.setLayoutParams(privacyDescLayoutParams);
        contentView.setLayoutParams(contentLayoutParams);

        String text = "";
        if (mProtocolParam.isGame){
            text = mActivity.getString(R.string.leyo_game_privacy_policy_desc);
        } else {
            text = mActivity.getString(R.string.leyo_privacy_policy_desc);
        }
        String privacy = mActivity.getString(R.string.leyo_privacy_policy_desc_privacy_policy);
        String protocol = mActivity.getString(R.string.leyo_privacy_policy_desc_user_agreement);

        // indexOf finds the first match of each phrase; the spans below expect both phrases to
        // appear in the chosen text.
        int privacyStart = text.indexOf(privacy);
        int privacyEnd = privacyStart + privacy.length();

        int protocolStart = text.indexOf(protocol);
        int protocolEnd = protocolStart + protocol.length();

        // 用户协议和隐私政策可点击
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(text);

        // Link taps only post messages; the handler starts the web page activity.
        ClickableSpan protocolClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);

            }
        };

        spannableString.setSpan(protocolClick,
                protocolStart, protocolEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClick,
                privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 用户协议和隐私政策文字颜色
        int color = mProtocolParam.mProtocolTextColor;

        spannableString.setSpan(new ForegroundColorSpan(color),
                protocolStart, protocolEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color),
                privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new NoLineClickSpan(""),
                protocolStart, protocolEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NoLineClickSpan(""),
                privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight leaves no coloured background on a tapped link;
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        privacyDesc.setHighlightColor(Color.parseColor("#00000000"));
        privacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        privacyDesc.setText(spannableString);

        TextView confirm = mDialog.findViewById(R.id.leyo_privacy_accept);
        GradientDrawable confirmBackground = new GradientDrawable();
        confirmBackground.setColor(mProtocolParam.mAgreeBtnBgColor);
        confirmBackground.setCornerRadius(DensityUtil.dip2px(mActivity, 6f));
        confirm.setBackground(confirmBackground);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is cleared so the next showDialog builds a fresh dialog; ACCEPT then
                // saves consent and notifies the callback.
                mDialog.dismiss();
                mDialog = null;
                mHandler.sendEmptyMessage(ACCEPT);
            }
        });
        TextView cancel = mDialog.findViewById(R.id.leyo_privacy_reject);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the toast, so the next reject tap closes the dialog and
                // sends REJECT.
                if (isFirstClickDeny) {
                    isFirstClickDeny = false;
                    mHandler.sendEmptyMessage(TIP);
                }else{
                    mDialog.dismiss();
                    mDialog = null;
                    mHandler.sendEmptyMessage(REJECT);
                }
            }
        });
    }
}
