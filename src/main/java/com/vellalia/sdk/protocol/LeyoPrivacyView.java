/*
 * Shows a consent dialog for the user agreement and privacy policy and remembers acceptance in
 * shared preferences, so later calls go straight to onAccept. showPrivacyView stores the activity,
 * URLs and callback in the singleton, then posts either ACCEPT or SHOW_PROTOCOL to mHandler. Every
 * button and link also posts a message, so all callbacks, toasts and navigation run inside
 * handleMessage. Accept only goes through when the checkbox is ticked. Reject needs two taps, the
 * first one only showing a toast. reset clears the stored flag so the dialog appears again.
 */
package com.vellalia.sdk.protocol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.protocol.activity.UserWebViewActivity;
import com.vellalia.sdk.core.utils.NoLineClickSpan;
import com.vellalia.sdk.core.utils.ToastUtils;

/**
 * 用户协议View
 */
public class LeyoPrivacyView {

    /**
     * One shared instance holds the latest activity, parameters and callback; each showPrivacyView
     * call overwrites them.
     */
    private static LeyoPrivacyView instance;

    public static LeyoPrivacyView getInstance(){
        if (instance == null){
            synchronized (LeyoPrivacyView.class){
                instance = new LeyoPrivacyView();
            }
        }
        return instance;
    }

    private Activity mActivity;
    private AlertDialog mDialog = null;
    private LeyoProtocolCallback mLeyoProtocolCallback;
    /**
     * Static, so once the reject tip has been shown in this process, every later dialog rejects on
     * the first tap, even after reset.
     */
    private static boolean isFirstClickDeny = true; // 第一次点击不同意
    private String mPrivacyUrl; //隐私政策链接
    private String mUserUrl; //协议链接
    private ProtocolParam mProtocolParam;

    public static String PRIVACY_URL = "privacy_url"; //跳转标识
    public static String USER_URL = "user_url"; //跳转标识

    //Handler消息类型：显示隐私政策View、接受、拒绝、跳转页面、提示
    private final int SHOW_PROTOCOL = 0 ,  ACCEPT = 1 , REJECT = 2 , JUMP_PRIVACY_WEBVIEW = 3, JUMP_USER_WEBVIEW = 4,
            REJECT_TIP = 5,  CHECK_TIP = 6;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_PROTOCOL:
                    showDialog();
                    break;
                case ACCEPT:
                    // This also runs on the skip path from showPrivacyView, where it simply writes
                    // true again before onAccept.
                    saveShowProtocolViewState(); //记录用户是否已经同意隐私政策
                    if (mLeyoProtocolCallback != null){
                        mLeyoProtocolCallback.onAccept();
                    }
                    break;
                case REJECT:
                    if (mLeyoProtocolCallback != null){
                        mLeyoProtocolCallback.onReject();
                    }
                    break;
                case JUMP_PRIVACY_WEBVIEW:
                    Intent privacyIntent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    privacyIntent.putExtra(PRIVACY_URL, mPrivacyUrl); //链接地址
                    mActivity.startActivity(privacyIntent);
                    break;
                case JUMP_USER_WEBVIEW:
                    Intent userIntent = new Intent(mActivity, UserWebViewActivity.class);
                    userIntent.putExtra(USER_URL, mUserUrl); //链接地址
                    mActivity.startActivity(userIntent);
                    break;
                case REJECT_TIP:
                    if (mProtocolParam != null && mProtocolParam.isGame){
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入游戏");
                    }else {
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入应用");
                    }
                    break;

                case CHECK_TIP:
                    ToastUtils.getInstance().toast(mActivity, "请先勾选同意用户协议和隐私政策");
                    break;
            }
        }
    };


    //显示隐私政策View
    public void showPrivacyView(Activity activity, ProtocolParam protocolParam, LeyoProtocolCallback callback){
        mActivity = activity;
        mProtocolParam = protocolParam;
        // protocolParam must not be null. Its URLs are copied here, while the colour and isGame
        // are read from mProtocolParam later, when the dialog and toasts are built.
        mPrivacyUrl = protocolParam.mPrivacyUrl;
        mUserUrl = protocolParam.mUserUrl;
        mLeyoProtocolCallback = callback;

        // Despite its name, a true value means consent is already stored, so the dialog is skipped
        // and onAccept is reported.
        if (isShowProtocolView()){ //不再显示隐私政策View
            mHandler.sendEmptyMessage(ACCEPT);
        }else {                 //显示隐私政策View
            mHandler.sendEmptyMessage(SHOW_PROTOCOL);
        }
    }

    //记录用户是否已经同意隐私政策
    public static String IS_SHOW_PROTOCOL_VIEW = "is_show_protocol_view";

    //判断是否显示隐私政策View
    private boolean isShowProtocolView(){
        return SPUtil.getBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW);
    }

    //记录用户是否已经同意隐私政策
    private void saveShowProtocolViewState(){
        SPUtil.setBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW, true);
    }

    //重置是否显示隐私政策View为false
    public void reset(Activity activity){
        // Falls back to the activity from the last showPrivacyView when none is passed.
        SPUtil.setBooleanSP(activity != null ? activity : mActivity, IS_SHOW_PROTOCOL_VIEW, false);
    }


    private void showDialog() {
        // The window layout and content are applied after show(), which replaces the builder's
        // layout with leyo_privacy_view; every findViewById on mDialog below depends on this.
        mDialog = new AlertDialog.Builder(mActivity, R.style.protocolDialog).create();
        mDialog.show();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setContentView(R.layout.leyo_privacy_view);
        // Outside touches and the back key are both ignored, so only the accept and reject buttons
        // can close the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        TextView leyo_privacy_desc = mDialog.findViewById(R.id.leyo_privacy_desc);
        TextView leyo_privacy_link_desc = mDialog.findViewById(R.id.leyo_privacy_link_desc);

        //隐私政策描述字符包含用户协议与隐私政策
        String leyo_privacy_link_str = mActivity.getString(R.string.leyo_privacy_link);
        String privacy_str = mActivity.getString(R.string.leyo_privacy_str); //隐私政策字符
        String user_str = mActivity.getString(R.string.leyo_user_str); //用户协议字符

        // Both phrases must appear in leyo_privacy_link, or indexOf gives -1 and setSpan receives
        // a negative start. Only the first occurrence of each phrase is linked. For example, a
        // 4-character phrase found at index 10 is spanned from 10 to 14.
        int privacy_str_start = leyo_privacy_link_str.indexOf(privacy_str); //隐私政策起始位置
        int privacy_str_end = privacy_str_start + privacy_str.length(); //隐私政策末尾位置

        int user_str_start = leyo_privacy_link_str.indexOf(user_str); //用户协议起始位置
        int user_str_end = user_str_start + user_str.length(); //用户协议末尾位置

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(leyo_privacy_link_str);

        ClickableSpan user_clickable_span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
            }
        };

        ClickableSpan privacy_clickable_span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);
            }
        };
        // Each range gets a click handler, a colour and a NoLineClickSpan; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the span.
        style.setSpan(user_clickable_span, user_str_start, user_str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacy_clickable_span, privacy_str_start, privacy_str_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The colour is a packed colour int taken as-is from the parameters and used for both link
        // phrases.
        int protocolTextColor = mProtocolParam.mProtocolTextColor;
        style.setSpan(new ForegroundColorSpan(protocolTextColor), user_str_start,user_str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(protocolTextColor), privacy_str_start,privacy_str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //去除连接下划线
        style.setSpan(new NoLineClickSpan(""), user_str_start,user_str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new NoLineClickSpan(""), privacy_str_start,privacy_str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A fully transparent highlight, so tapping a link leaves no coloured background behind.
        leyo_privacy_link_desc.setHighlightColor(Color.parseColor("#00000000"));
        // The description text also gets LinkMovementMethod, so any links in its string resources
        // respond to taps.
        leyo_privacy_desc.setMovementMethod(LinkMovementMethod.getInstance());
        leyo_privacy_link_desc.setMovementMethod(LinkMovementMethod.getInstance());
        leyo_privacy_link_desc.setText(style);

        CheckBox leyo_privacy_checkbox = mDialog.findViewById(R.id.leyo_privacy_checkbox);
        Button leyo_privacy_accept = mDialog.findViewById(R.id.leyo_privacy_accept);
        leyo_privacy_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unticked, the tap only posts CHECK_TIP and the dialog stays open.
                if (leyo_privacy_checkbox.isChecked()){
                    mDialog.dismiss();
                    // The field is cleared because showDialog builds a new dialog every time it
                    // runs.
                    mDialog = null;
                    mHandler.sendEmptyMessage(ACCEPT);
                }else {
                    mHandler.sendEmptyMessage(CHECK_TIP);
                }
            }
        });

        Button leyo_privacy_reject = mDialog.findViewById(R.id.leyo_privacy_reject);
        leyo_privacy_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if (isFirstClickDeny){
                     isFirstClickDeny = false;
                     mHandler.sendEmptyMessage(REJECT_TIP);
                 }else {
                     mDialog.dismiss();
                     mDialog = null;
                     mHandler.sendEmptyMessage(REJECT);
                 }
            }
        });

        // isGame picks the description and button text here, and the same flag picks the wording
        // of the REJECT_TIP toast.
        if (mProtocolParam.isGame){
            leyo_privacy_desc.setText(mActivity.getString(R.string.leyo_game_privacy_desc));
            leyo_privacy_accept.setText(mActivity.getString(R.string.leyo_game_privacy_agree));
        }else {
            leyo_privacy_desc.setText(mActivity.getString(R.string.leyo_app_privacy_desc));
            leyo_privacy_accept.setText(mActivity.getString(R.string.leyo_app_privacy_agree));
        }
    }
}
