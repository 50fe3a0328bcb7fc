/*
 * Runs a real-name check and a play-time limit for a game. On start it fetches the day's holiday
 * type. It then either shows an identity form or, if an earlier success is stored in shared
 * preferences, goes straight to the play-time check. Every step runs as a message code on
 * mHandler: network callbacks post a code instead of touching dialogs, and the entered name, ID
 * number, member id and test flags live in fields that those steps share. Success stores age, a
 * verified flag and the ID in preferences, and checkCurrentTimeLimit then lets adults through,
 * lets minors in only during a 20:00–21:00 window on Friday to Sunday or a holiday, or shows a
 * dialog that exits. initSDK must run first because every later step reads mActivity.
 */
package com.vellalia.sdk.auth;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.vellalia.sdk.auth.view.RealNameInfoDialog;
import com.vellalia.sdk.auth.view.RealNameNoticeDialog;
import com.vellalia.sdk.auth.view.WarningDialog;
import com.vellalia.sdk.callback.DialogRealNameInfoCallback;
import com.vellalia.sdk.callback.LeyoRealNameInfoCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.utils.DateUtil;
import com.vellalia.sdk.core.utils.IDCardUtil;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.Md5Util;
import com.vellalia.sdk.core.utils.ResourceUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RealNameSDK {

    /**
     * mUserId stays "default" until a check response carries memberId; queryRealName and
     * uploadLoginOut send it as uid.
     */
    private String mUserId = "default", mAppid, mUserName, mIdcard;
    /**
     * mAge is written by realNameSucc, and checkCurrentTimeLimit resets mBt to 1 and mCt to 0 on
     * every call.
     */
    private int mAge, mBt, mCt;
    /**
     * isUnderAge and isGrowUp are set only by the debug test entries and are never reset, so once
     * set they override the ID-based age on every later success; no line here assigns isExitGame,
     * so it stays false.
     */
    private boolean isGrowUp, isUnderAge, isExitGame;
    private Activity mActivity;
    private WarningDialog mWarningDialog, mTipDialog;
    private RealNameInfoDialog mRealNameInfoDialog;
    private LeyoRealNameInfoCallback mLeyoRealNameInfoCallback;
    private static RealNameSDK instance;
    private AuthActivityLifeCycle mAuthActivityLifeCycle;

    public RealNameSDK() {}

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * public constructor can still make separate instances that share none of this state.
     */
    public static RealNameSDK getInstance() {
        if (instance == null) {
            synchronized(RealNameSDK.class) {
                instance = new RealNameSDK();
            }
        }
        return instance;
    }

    /**
     * queryHoliday answers asynchronously and writes its result to preferences later; an
     * already-verified user gets the time check 1500 ms after this call, while an unverified user
     * sees the form at once.
     */
    public void initSDK(Activity activity, String appid, LeyoRealNameInfoCallback leyoRealNameInfoCallback) {
        this.mActivity = activity;
        this.mAppid = appid;
        this.mLeyoRealNameInfoCallback = leyoRealNameInfoCallback;
        queryHoliday(mActivity);
        if (!isRealName(mActivity)) {
            mHandler.sendEmptyMessage(SHOW_REAL_NAME_DIALOG);
        } else {
            mHandler.sendEmptyMessageDelayed(ALREADY_REAL_NAME, 1500);
        }
    }

    /**
     * Registers at most once while mAuthActivityLifeCycle is set; the object is created and
     * registered on the UI thread.
     */
    public void registerLifeCycle(final Activity activity) {
        if (activity == null || mAuthActivityLifeCycle != null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthActivityLifeCycle = new AuthActivityLifeCycle();
                activity.getApplication().registerActivityLifecycleCallbacks(mAuthActivityLifeCycle);
            }
        });
    }

    /**
     * Undoes registerLifeCycle and clears the field so that a later registerLifeCycle call can
     * register again.
     */
    public void release(Activity activity) {
        if (activity == null || mAuthActivityLifeCycle == null) {
            return;
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(mAuthActivityLifeCycle);
        mAuthActivityLifeCycle = null;
    }

    /**
     * The form is built once and reused, including after a failed check; its submit callback
     * stores the name and ID number in fields and posts CHECK_REAL_NAME, so the check starts from
     * the handler rather than from the dialog.
     */
    private void showRealNameDialog() {
        if (mActivity == null) {
            return;
        }
        if (mRealNameInfoDialog == null) {
            mRealNameInfoDialog = new RealNameInfoDialog.Builder(mActivity)
                    .setTitle(ResourceUtil.getStringId(mActivity, "real_name_dialog_title"))
                    .setMessage(ResourceUtil.getStringId(mActivity, "real_name_dialog_des"))
                    .setDialog(new DialogRealNameInfoCallback() {
                        @Override
                        public void onGetRealNameInfo(String userName, String idCard) {
                            mUserName = userName;
                            mIdcard = idCard;
                            mHandler.sendEmptyMessage(CHECK_REAL_NAME);
                        }
                    }).setNegativeButton("取 消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isExitGame) {
                                mActivity.finish();
                            } else {
                                mHandler.sendEmptyMessage(REAL_NAME_CANCEL);
                            }
                        }
                    }).create();
        }
        // Showing a dialog for a finishing activity would attach a window to a dead token, so the
        // form is skipped then.
        if (!mActivity.isFinishing()) {
            mRealNameInfoDialog.show();
        }
    }

    /**
     * The request sends the fields mIdcard and mUserName, which hold the same values the handler
     * passes in. The sign is the MD5 of uid, time and the salt, in that order. Response mapping:
     * errcode 0 with status 0 stores pi and succeeds, status 1 posts a follow-up query, any other
     * status fails; errcode 999 succeeds without storing pi; any other errcode, a JSON error or a
     * network failure posts REAL_NAME_FAIL.
     */
    private void checkRealName(String name, String idCard) {
        String uid = IDUtil.getUserId(mActivity);
        long time = System.currentTimeMillis();
        String sKey = Md5Util.md5(uid + time + "YOUR_SIGN_SALT");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appid", mAppid);
        params.put("package", mActivity.getPackageName());
        params.put("idcard", mIdcard);
        params.put("name", mUserName);
        params.put("time", String.valueOf(time));
        params.put("sign", sKey);
        NetManager.getInstance(mActivity).doPostWithForm("", params, null, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errCode = jsonObject.getInt("errcode");
                    if (errCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject obj = data.getJSONObject("result");
                        // memberId replaces mUserId before status is read, so even a failed or
                        // pending status changes the uid used by queryRealName.
                        if (obj.has("memberId")) {
                            mUserId = obj.getString("memberId");
                        }
                        int status = obj.getInt("status");
                        if (status == 0) {
                            SPUtil.setStringSP(mActivity, "pi", obj.getString("pi"));
                            mHandler.sendEmptyMessage(REAL_NAME_SUCC);
                        } else if(status == 1) {
                            mHandler.sendEmptyMessage(QUERY_REAL_NAME);
                        } else {
                            mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                        }

                    } else if (errCode == 999) {
                        // Success here leaves any earlier stored pi unchanged.
                        mHandler.sendEmptyMessage(REAL_NAME_SUCC);
                    } else {
                        mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE(errorMsg);
                mHandler.sendEmptyMessage(REAL_NAME_FAIL);
            }
        });
    }

    /**
     * Clears the recharge_price and times counters, then picks the age: the minor test entry gives
     * 16, the adult test entry gives 20, and anything else is computed from mIdcard. For example,
     * the minor entry stores 16, so the later check takes the minor branch.
     */
    private void realNameSucc() {
        SPUtil.cleanSPData(mActivity, "recharge_price");
        SPUtil.cleanSPData(mActivity, "times");
        if (isUnderAge) {
            mAge = 16;
        } else if (isGrowUp) {
            mAge = 20;
        } else {
            mAge = IDCardUtil.calculateAge(mIdcard);
        }
        SPUtil.setIntSP(mActivity, USER_AGE, mAge);
        SPUtil.setBooleanSP(mActivity, IS_REAL_NAME, true);
        SPUtil.setStringSP(mActivity, USER_IDCARD, mIdcard);
        // The form is dismissed and dropped before the time check, because checkCurrentTimeLimit
        // returns early while the form is showing.
        if (mRealNameInfoDialog != null) {
            mRealNameInfoDialog.dismiss();
            mRealNameInfoDialog = null;
        }
        // fromRealName true makes an adult see a confirmation tip first; its button then posts the
        // result callback.
        checkCurrentTimeLimit(true, false);
    }

    private static final String IS_REAL_NAME = "is_real_name";
    private static final String USER_AGE = "user_age";
    private static final String USER_IDCARD = "user_idcard";
    private static final String HOLIDAY_TYPE = "holiday_type";

    /**
     * Short weekday names for Friday, Saturday and Sunday, matched by contains against the "E"
     * pattern formatted in Locale.CHINA.
     */
    private final String days = "周五,周六,周日";

    /**
     * Reads the stored age, not mAge. A minor inside the window gets a tip that leaves play open,
     * unless checkAlreadyRealName is set; outside the window the minor gets a tip that exits. An
     * adult gets the success tip when fromRealName is true, otherwise a direct callback unless
     * checkAlreadyRealName is set. Example: age 16 on Saturday at 20:30 gives a tip that leaves
     * play open; the same user at 19:00 gets the exit tip.
     */
    protected void checkCurrentTimeLimit(boolean fromRealName, boolean checkAlreadyRealName) {
        if (mActivity == null) {
            return;
        }

        // Returning here keeps a second dialog from opening over the identity form.
        if (mRealNameInfoDialog != null && mRealNameInfoDialog.isShowing()) {
            return;
        }
        mBt = 1;
        mCt = 0;
        int age = SPUtil.getIntSP(mActivity, USER_AGE);
        if (age < 18) {
            int holiday_type = SPUtil.getIntSP(mActivity, HOLIDAY_TYPE);
            long time = System.currentTimeMillis();
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("E", Locale.CHINA);
            String currentDay = format.format(date);
            // Only holiday type 2 counts on its own; any other stored type falls back to the
            // Friday-to-Sunday check.
            boolean holiday = holiday_type == 2 || days.contains(currentDay);
            // The window runs from 20:00 to 21:00, as the log line below states.
            boolean atCurrentTime = DateUtil.atTheCurrentTime(20, 0, 21, 0);
            LeyoLogUtil.logV("是否为周五-周日或者节假日: " + holiday);
            LeyoLogUtil.logV("是否为20:00-21:00时间段: " + atCurrentTime);
            if (holiday && atCurrentTime) {
                LeyoLogUtil.logV("游戏体验时间");
                // After a cancel, a minor inside the window gets neither a tip nor a callback,
                // because REAL_NAME_CANCEL has already reported the result.
                if (!checkAlreadyRealName) {
                    tipDialog(ResourceUtil.getStringId(mActivity, "tip_real_name_under_age"), false);
                }
            } else {
                // The exit tip appears whatever the flags are, even right after a cancel.
                tipDialog(ResourceUtil.getStringId(mActivity, "tip_cannot_enter_game"), true);
            }
        } else {
            LeyoLogUtil.logV("成年人,无限制");
            if (fromRealName) {
                tipDialog(ResourceUtil.getStringId(mActivity, "tip_real_name"), false);
            } else if (!checkAlreadyRealName) {
                mHandler.sendEmptyMessage(REAL_NAME_CALLBACK);
            }
        }
    }

    /**
     * Codes dispatched by mHandler; UPLOAD_LOG has no case in handleMessage, so posting it does
     * nothing.
     */
    private final int SHOW_REAL_NAME_DIALOG = 0;
    private final int ALREADY_REAL_NAME = 1;
    private final int CHECK_REAL_NAME = 2;
    private final int QUERY_REAL_NAME = 3;
    private final int UPLOAD_LOG = 4;
    private final int REAL_NAME_SUCC = 5;
    private final int REAL_NAME_FAIL = 6;
    private final int REAL_NAME_CANCEL = 7;
    private final int REAL_NAME_CALLBACK = 8;

    /**
     * Follow-up to a pending check, keyed by mUserId alone. Status 0 stores pi and succeeds; every
     * other status fails, and this path never posts QUERY_REAL_NAME again, so it does not loop.
     */
    private void queryRealName() {
        long time = System.currentTimeMillis();
        String sKey = Md5Util.md5(mUserId + time + "YOUR_SIGN_SALT");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserId);
        params.put("time", String.valueOf(time));
        params.put("sign", sKey);
        NetManager.getInstance(mActivity).doPostWithForm("", params, null, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("errcode") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject obj = data.getJSONObject("result");
                        int status = obj.getInt("status");
                        if (status == 0) {
                            SPUtil.setStringSP(mActivity, "pi", obj.getString("pi"));
                            mHandler.sendEmptyMessage(REAL_NAME_SUCC);
                        } else {
                            mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(REAL_NAME_FAIL);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE(errorMsg);
                mHandler.sendEmptyMessage(REAL_NAME_FAIL);
            }
        });
    }

    /**
     * Sends bt and ct with the stored pi and with mUserId as both uid and di; the response is only
     * logged.
     */
    private void uploadLoginOut(int bt, int ct) {
        long time = System.currentTimeMillis();
        String sKey = Md5Util.md5(mUserId + time + "YOUR_SIGN_SALT");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserId);
        String pi = SPUtil.getStringSP(mActivity, "pi");
        params.put("pi", pi);
        params.put("di", mUserId);
        params.put("bt", String.valueOf(bt));
        params.put("ct", String.valueOf(ct));
        params.put("time", String.valueOf(time));
        params.put("sign", sKey);
        NetManager.getInstance(mActivity).doPostWithForm("", params, null, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI(result);
            }
            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE(errorMsg);
            }
        });
    }

    private boolean isRealName(Activity activity) {
        return SPUtil.getBooleanSP(activity, IS_REAL_NAME);
    }

    /**
     * True only when the application's FLAG_DEBUGGABLE bit is set; a null activity gives false.
     */
    private boolean isDebuggable(Activity activity) {
        return activity != null
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private int getAge(Activity activity) {
        return SPUtil.getIntSP(activity, USER_AGE);
    }

    /**
     * Resets the daily counters, including the per-ID key "times_" plus the stored ID, whenever
     * the stored day string differs from today's. A missing stored day therefore also triggers the
     * reset and saves today's date.
     */
    private void cleanDayTimes(Activity activity) {
        String spDay = SPUtil.getStringSP(activity, "day");
        String currentDay = DateUtil.getTimeForYMD();
        if (!currentDay.equals(spDay)) {
            SPUtil.cleanSPData(activity, "times");
            SPUtil.cleanSPData(activity, "times_" + SPUtil.getStringSP(activity, USER_IDCARD));
            SPUtil.setStringSP(activity, "day", currentDay);
        }
    }

    /**
     * Same pattern per month: recharge_price is cleared whenever the stored month differs from the
     * current one.
     */
    private void cleanMonthPrice(Activity activity) {
        String spMonth = SPUtil.getStringSP(activity, "month");
        String currentMonth = DateUtil.getTimeForYM();
        if (!currentMonth.equals(spMonth)) {
            SPUtil.cleanSPData(activity, "recharge_price");
            SPUtil.setStringSP(activity, "month", currentMonth);
        }
    }

    /**
     * The retry button shows the same identity form again and drops this dialog, so the next
     * failure builds a fresh one.
     */
    private void showWarningDialog() {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog.Builder(mActivity)
                    .setTitle("提  示")
                    .setMessage(ResourceUtil.getStringId(mActivity, "real_name_fail"))
                    .setPositiveButton("重 新 认 证", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mHandler.sendEmptyMessage(SHOW_REAL_NAME_DIALOG);
                            mWarningDialog = null;
                        }
                    }).create();
        }
        if (!mActivity.isFinishing()) {
            mWarningDialog.show();
        }
    }

    /**
     * Only one tip exists at a time. While mTipDialog is set, later calls reuse it as it is, so
     * their message and isExit take effect only after the button clears it.
     */
    private void tipDialog(int message, boolean isExit) {
        if (mTipDialog == null) {
            mTipDialog = new WarningDialog.Builder(mActivity)
                    .setTitle("提   示")
                    .setMessage(message)
                    .setPositiveButton("确    定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The exit path unregisters the lifecycle callbacks, finishes the
                            // activity and ends the process with System.exit.
                            if (isExit) {
                                release(mActivity);
                                mActivity.finish();
                                System.exit(0);
                            } else {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(REAL_NAME_CALLBACK);
                                }
                            }
                            mTipDialog = null;
                        }
                    }).create();
        }
        if (!mActivity.isFinishing()) {
            mTipDialog.show();
        } else if (!isExit && mHandler != null) {
            mHandler.sendEmptyMessage(REAL_NAME_CALLBACK);
        }
    }

    /**
     * Builds a new notice on every call, on the UI thread; closing it opens the identity form.
     */
    private void showNoticeDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RealNameNoticeDialog.Builder(mActivity)
                        .setTitle(ResourceUtil.getStringId(mActivity, "real_name_dialog_notice"))
                        .setMessage(ResourceUtil.getStringId(mActivity, "real_name_dialog_notice_content"))
                        .setCloseButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHandler.sendEmptyMessage(SHOW_REAL_NAME_DIALOG);
                            }
                        })
                        .create().show();
            }
        });
    }

    // 查询节假日api
    private void queryHoliday(final Activity activity) {
        // Only code 0 stores a type; a failed request or a parse error keeps whatever type was
        // stored before.
        String holidayUrl = "http://timor.tech/api/holiday/info";
        NetManager.getInstance(activity).doGet(holidayUrl, null, getHeaders(), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject typeObj = jsonObject.getJSONObject("type");
                        int type = typeObj.getInt("type");
                        SPUtil.setIntSP(activity, HOLIDAY_TYPE, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE(errorMsg);
            }
        });
    }

    /**
     * Raw HashMap holding a single User-Agent header whose value is empty.
     */
    public HashMap getHeaders() {
        HashMap headers = new HashMap();
        headers.put("User-Agent", "");
        return headers;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * instance must be created on a thread that has one, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_REAL_NAME_DIALOG:
                    showRealNameDialog();
                    break;
                case ALREADY_REAL_NAME:
                    checkCurrentTimeLimit(false, false);
                    break;
                case CHECK_REAL_NAME:
                    // built-in test entries skip the server check in debuggable builds
                    boolean debuggable = isDebuggable(mActivity);
                    // A match skips the server and forces the age through the test flags in
                    // realNameSucc.
                    if (debuggable && mUserName.equals("未成年") && mIdcard.equals("00000000")) {
                        isUnderAge = true;
                        mHandler.sendEmptyMessage(REAL_NAME_SUCC);
                        return;
                    }

                    if (debuggable && mUserName.equals("成年") && mIdcard.equals("88888888")) {
                        isGrowUp = true;
                        mHandler.sendEmptyMessage(REAL_NAME_SUCC);
                        return;
                    }
                    checkRealName(mUserName, mIdcard);
                    break;
                // Status 1 shows a short toast and then polls once with queryRealName.
                case QUERY_REAL_NAME:
                    Toast.makeText(mActivity, "网络超时,请稍后重试...", Toast.LENGTH_SHORT).show();
                    queryRealName();
                    break;
                case REAL_NAME_SUCC:
                    realNameSucc();
                    break;
                case REAL_NAME_FAIL:
                    showWarningDialog();
                    break;
                // Reports false with age 0 and resets the stored state to unverified, with age 0
                // and the literal string "null" as the ID. The time check then sees age 0 and
                // takes the minor branch, so outside the window the exit tip follows.
                case REAL_NAME_CANCEL:
                    if (mLeyoRealNameInfoCallback != null) {
                        mLeyoRealNameInfoCallback.onResult(false, 0);
                    }
                    SPUtil.setIntSP(mActivity, USER_AGE, 0);
                    SPUtil.setBooleanSP(mActivity, IS_REAL_NAME, false);
                    SPUtil.setStringSP(mActivity, USER_IDCARD, "null");
                    checkCurrentTimeLimit(false, true);
                    break;
                // Reports success with the age read from preferences, which realNameSucc wrote.
                case REAL_NAME_CALLBACK:
                    if (mLeyoRealNameInfoCallback != null) {
                        mLeyoRealNameInfoCallback.onResult(true, getAge(mActivity));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
