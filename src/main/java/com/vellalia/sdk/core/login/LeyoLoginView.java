/*
 * Shows the SDK's login dialog, or skips it and logs in straight away when the saved status for
 * the last login type is still set. login() stores the parameters, the callback and the current
 * activity. showLoginDialog then builds the dialog on the UI thread and wires the phone-code,
 * WeChat, QQ and guest buttons into toLogin; every button except the one that requests a code
 * first checks the privacy box. toLogin hands the type to LeyoLogin and passes its result on to
 * the caller's callback. The phone number and code typed in the dialog are kept in fields so other
 * classes, such as LeyoMobileLogin, can read them back; agreement links open web activities
 * through a main-looper Handler.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.login.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.core.login.activity.UserWebViewActivity;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.MobileUtil;
import com.vellalia.sdk.core.utils.NoLineClickSpan;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.core.utils.ToastUtils;

public class LeyoLoginView {

    /**
     * Shared instance returned by getInstance; its fields carry state between login(), the dialog
     * listeners and LeyoMobileLogin.
     */
    private static LeyoLoginView instance;

    public LeyoLoginView() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static LeyoLoginView getInstance() {
        if (instance == null) {
            synchronized (LeyoLoginView.class) {
                instance = new LeyoLoginView();
            }
        }
        return instance;
    }

    /**
     * Reset on every login() call from LeyoCore's current activity; hosts the dialog, the toasts
     * and the web activity launches.
     */
    private Activity mActivity;
    private LeyoLoginParam mLeyoLoginParam;
    private LeyoLoginCallback mLeyoLoginCallback;

    /**
     * Intent extra keys under which the two web activities receive the URL to open.
     */
    public static final String PRIVACY_URL = "privacy_url";
    public static final String USER_URL = "user_url";
    private ImageView mIv_login_privacy_select;
    private String mUserUrl;
    private String mPrivacyUrl;
    /**
     * Message codes for mHandler: 1 opens the privacy page and 2 opens the user agreement page.
     */
    private final int JUMP_PRIVACY_WEBVIEW = 1;
    private final int JUMP_USER_WEBVIEW = 2;

    private Button mBtn_get_code;
    /**
     * Both start empty; mPhoneNumber is set when the get-code or mobile-login button is pressed,
     * and mCode only after a six-character code passes the check.
     */
    private String mPhoneNumber = "";
    private String mCode = "";

    /**
     * Span clicks hand the activity launch to this main-looper handler; the URL field is written
     * just before the message is sent and read when it is handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_PRIVACY_WEBVIEW:
                    Intent privacyIntent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    privacyIntent.putExtra(PRIVACY_URL, mPrivacyUrl);
                    mActivity.startActivity(privacyIntent);
                    break;
                case JUMP_USER_WEBVIEW:
                    Intent userIntent = new Intent(mActivity, UserWebViewActivity.class);
                    userIntent.putExtra(USER_URL, mUserUrl);
                    mActivity.startActivity(userIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null until the dialog is first shown; the direct-login path never creates it, so callers
     * check it before dismissing.
     */
    private AlertDialog mLoginDialog = null;

    /**
     * Stores the param and callback before branching, because both paths and the dialog listeners
     * read them later.
     */
    public void login(LeyoLoginParam leyoLoginParam, LeyoLoginCallback leyoLoginCallback) {
        mLeyoLoginParam = leyoLoginParam;
        mActivity = LeyoCore.getInstance().getActivity();
        mLeyoLoginCallback = leyoLoginCallback;
        // The saved type selects which status flag is checked, since that key is LOGIN_STATUS with
        // this number appended.
        int loginType = SPUtil.getIntSP(mActivity, LeyoLogin.LOGIN_TYPE);
        //上次的登录方式仍处于登录状态时直接登录，否则弹出登录弹窗
        if (SPUtil.getBooleanSP(mActivity, LeyoLogin.LOGIN_STATUS + loginType)) {
            toLogin(loginType);
        } else {
            showLoginDialog();
        }
    }

    private void showLoginDialog() {
        // Posted so the dialog and its views are built on the UI thread, whatever thread login()
        // runs on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                // show() comes before setContentView so the custom layout replaces the content the
                // dialog has just created; the findViewById calls below depend on that layout
                // being in place.
                mLoginDialog.show();
                // Clearing this flag lets the soft keyboard appear for the phone and code fields.
                mLoginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mLoginDialog.getWindow().setGravity(Gravity.CENTER);
                mLoginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mLoginDialog.getWindow().setContentView(R.layout.leyo_login_view);
                mLoginDialog.setCanceledOnTouchOutside(false);
                // Consuming the back key, together with no cancel on an outside touch, means the
                // dialog closes only after a successful login or through dissmissLoginView.
                mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                mIv_login_privacy_select = mLoginDialog.findViewById(R.id.iv_login_privacy_select);
                mIv_login_privacy_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the selected state, which isSelectPrivacy reads as the user's
                        // consent.
                        mIv_login_privacy_select.setSelected(!mIv_login_privacy_select.isSelected());
                    }
                });

                TextView tv_privacy_desc = mLoginDialog.findViewById(R.id.tv_privacy_desc);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The span ranges below are character offsets into this text: 2 to 8 covers the
                // first bracketed title including its brackets (offsets 2–7), and 9 to 15 covers
                // the second (offsets 9–14). Changing the text means recomputing them.
                spannableStringBuilder.append("同意《用户协议》和《隐私政策》");
                ClickableSpan userClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //用户协议
                        mUserUrl = mLeyoLoginParam.mUserUrl;
                        // The URL is copied from the param at click time, so the handler opens
                        // whatever value it holds then.
                        mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
                    }
                };

                ClickableSpan privacyClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //跳转隐私政策
                        mPrivacyUrl = mLeyoLoginParam.mPrivacyUrl;
                        mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);
                    }
                };

                spannableStringBuilder.setSpan(userClick,
                        2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(privacyClick,
                        9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int color = Color.parseColor("#3880EF");
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
                        2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
                        9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableStringBuilder.setSpan(new NoLineClickSpan(""), 2, 8,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new NoLineClickSpan(""), 9, 15,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A transparent highlight keeps a tapped link from being painted with a highlight
                // background.
                tv_privacy_desc.setHighlightColor(Color.parseColor("#00000000"));
                //给 View 添加 MovementMethod，否则 ClickableSpan 不起作用
                tv_privacy_desc.setMovementMethod(LinkMovementMethod.getInstance());
                tv_privacy_desc.setText(spannableStringBuilder);

                // The fields are read inside the click listeners, so each press uses whatever is
                // typed at that moment.
                EditText et_phone = mLoginDialog.findViewById(R.id.et_phone);
                EditText et_code = mLoginDialog.findViewById(R.id.et_code);
                mBtn_get_code = mLoginDialog.findViewById(R.id.btn_get_code);

                Button btn_mobile_login = mLoginDialog.findViewById(R.id.btn_mobile_login);
                Button btn_wx_login = mLoginDialog.findViewById(R.id.btn_wx_login);
                Button btn_qq_login = mLoginDialog.findViewById(R.id.btn_qq_login);
                Button btn_tourist_login = mLoginDialog.findViewById(R.id.btn_tourist_login);
                // Requesting a code needs only a valid phone number, not the privacy box; the
                // timer keeps this button disabled until it finishes.
                mBtn_get_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPhoneNumber = et_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)) {
                            // getCode reads the number back through getPhoneNumber, so
                            // mPhoneNumber has to be assigned before this call.
                            LeyoMobileLogin.getInstance().getCode(mActivity);
                            timer.start();
                        } else {
                            ToastUtils.getInstance().toast(mActivity, "请输入正确的手机号!");
                        }
                    }
                });
                btn_mobile_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isSelectPrivacy returns true, after showing a toast, when the box is not
                        // ticked, and the click is then dropped.
                        if (isSelectPrivacy()) return;
                        mPhoneNumber = et_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)) {
                            String code = et_code.getText().toString();
                            // A code is accepted only if it is exactly six characters long; its
                            // content is not checked here.
                            if (!TextUtils.isEmpty(code) && code.length() == 6) {
                                mCode = code;
                                //手机号登录
                                toLogin(LeyoLoginType.MOBILE);
                            } else {
                                ToastUtils.getInstance().toast(mActivity, "请输入正确的验证码!");
                            }
                        } else {
                            ToastUtils.getInstance().toast(mActivity, "请输入正确的手机号!");
                        }
                    }
                });
                // The WeChat, QQ and guest buttons need only the ticked box before they call
                // toLogin with their type.
                btn_wx_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectPrivacy()) return;
                        //微信登录
                        toLogin(LeyoLoginType.WX);
                    }
                });
                btn_qq_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectPrivacy()) return;
                        //QQ登录
                        toLogin(LeyoLoginType.QQ);
                    }
                });
                btn_tourist_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectPrivacy()) return;
                        //游客登录
                        toLogin(LeyoLoginType.TOURIST);
                    }
                });
            }
        });
    }

    /**
     * Every login type goes through LeyoLogin. Success dismisses the dialog on the UI thread and
     * then reports to the caller; failure only reports, leaving the dialog open for another try.
     */
    private void toLogin(int loginType) {
        LeyoLogin.getInstance().login(loginType, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginDialog != null) mLoginDialog.dismiss();
                    }
                });
                // Runs on whichever thread LeyoLogin calls back on; only the dismiss above is
                // posted to the UI thread.
                mLeyoLoginCallback.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailed(String result) {
                mLeyoLoginCallback.onLoginFailed(result);
            }
        });
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void dissmissLoginView() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
    }

    /**
     * Returns true when the login must be blocked: it returns false if the box is ticked, and
     * otherwise shows a toast and returns true. It needs showLoginDialog to have set the checkbox
     * field first.
     */
    private boolean isSelectPrivacy() {
        if (mIv_login_privacy_select.isSelected()) return false;
        ToastUtils.getInstance().toast(mActivity, "请先勾选同意《用户协议》和《隐私政策》");
        return true;
    }

    /**
     * Returns an empty string until a number has been captured by one of the dialog buttons.
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Runs for 120000 ms with 1000 ms ticks, and each tick shows the whole seconds left; for
     * example, 45500 ms left shows "45s后重发". onFinish enables the button again and restores its
     * label.
     */
    private final CountDownTimer timer = new CountDownTimer(1000 * 120, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses the current mBtn_get_code, which is the button from the most recently built
            // dialog.
            mBtn_get_code.setEnabled(false);
            mBtn_get_code.setText(millisUntilFinished / 1000 + "s后重发");
        }

        @Override
        public void onFinish() {
            mBtn_get_code.setEnabled(true);
            mBtn_get_code.setText("获取验证码");
        }
    };

}
