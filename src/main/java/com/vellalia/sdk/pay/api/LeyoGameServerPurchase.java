/*
 * Sends the game's payment requests to the pay server and reports each outcome through its own
 * callback type. The requests cover pay-way lookup, order creation, unified ordering, payment
 * check, consumption and order query. Each method first needs LeyoGameServerLogin to report a
 * login. It then builds a JSON payload and takes an AES key and IV from LeyoHttpParams. From those
 * it makes headers tagged with an action name and a body, and posts them through NetManager. For a
 * status-200 reply, the data is decrypted with the same key and IV; consume reads only the status.
 * Other statuses and network failures become failure values such as -1, 2 or an empty list.
 */
package com.vellalia.sdk.pay.api;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.GetPayWayCallback;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;
import com.vellalia.sdk.pay.callback.UnifiedOrderCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏服务端的支付接口
 */
public class LeyoGameServerPurchase {

    /**
     * Reports the server's "pay_way" integer through onResult. It gives -1 when there is no login,
     * when the server answers with a status other than 200, or when the request fails. What each
     * number means is left to the server and the caller.
     */
    public static void getPayWay(final Activity activity, final GetPayWayCallback callback) {
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try {
                // Each method posts to its own path on the same host.
                String url = "https://pay-server.example/api/v2.payment/getPayWay";
                JSONObject dataJSO = new JSONObject();
                dataJSO.put("package",activity.getPackageName());
                // The key and IV are read once here and captured as finals. The reply handler
                // decrypts with this same pair, so they must be taken per request and kept for its
                // callback.
                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();
                // The action name given to getHeaders is separate from the URL path; each method
                // passes its own.
                HashMap<String, String> head = LeyoHttpParams.getHeaders("getPayWay", aesKey, iv);
                String param = LeyoHttpParams.getBody(dataJSO.toString(), aesKey, iv);
                NetManager mgr = NetManager.getInstance(activity);
                mgr.doPostWithJson(url, param, head, new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase getPayWay onReqSuccess\n" + result);
                        try{
                            // The outer reply is plain JSON with a "status" field, and only a 200
                            // reply goes on to have its data decrypted.
                            JSONObject statusJSO = new JSONObject(result);
                            int status = statusJSO.getInt("status");
                            if(status == 200){
                                // The decrypted text must be a JSON object holding "pay_way". If
                                // it is not, or the key is missing, the exception is caught below
                                // and no callback fires for this request.
                                JSONObject dataJSO = new JSONObject(LeyoHttpParams.decryptData(statusJSO,aesKey,iv));
                                if(callback != null){
                                    callback.onResult(dataJSO.getInt("pay_way"));
                                }
                            }else{
                                if(callback != null){
                                    callback.onResult(-1);
                                }
                            }

                        }catch(Exception e){
                            // Exceptions here only print; for example, a reply that is not JSON or
                            // lacks "status" leaves the callback uncalled. Compare onReqFailed,
                            // which always reports -1.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LeyoLogUtil.logE("LeyoGameServerPurchase getPayWay onReqFailed\n" + errorMsg);
                        if(callback != null){
                            callback.onResult(-1);
                        }
                    }
                });
            }catch(Exception e){
                // Exceptions while building the request are printed only, so no callback fires.
                // Every method below follows this pattern except createOrder, which reports them
                // as a failure.
                e.printStackTrace();
            }
        }else {
            LeyoLogUtil.logE("LeyoGameServerPurchase getPayWay: user do not login");
            // Without a login no request is sent, and -1 is reported at once on the caller's
            // thread.
            if (callback != null) {
                callback.onResult(-1);
            }
        }
    }


    /**
     * 创建订单
     *
     * @param activity
     * @param payType
     * @param callback
     */
    public static void createOrder(final Activity activity, int payType, LeyoPayParam leyoPayParam, final CreateOrderCallback callback) {
        // Reports the new order id through onSucceed. It reports a message through onFailed for no
        // login, a non-200 status, a network failure, or an exception while building the request,
        // including a bad price.
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try {
                JSONObject jsonObject =new JSONObject();
                // The uid comes from the login singleton, so the order belongs to whoever is
                // logged in at the moment of the call.
                jsonObject.put("uid",LeyoGameServerLogin.getInstance().getUid());
                // mProdcutPrice must be a plain integer string. For example, "600" is sent as 600,
                // while "6.00" or "" throws NumberFormatException, which the outer catch reports
                // through onFailed.
                jsonObject.put("amount", Integer.parseInt(leyoPayParam.mProdcutPrice));
                // The currency is fixed. The amount is sent in whatever unit mProdcutPrice holds,
                // with no conversion.
                jsonObject.put("amount_code", "CNY");
                jsonObject.put("product_id", leyoPayParam.mProductId);
                jsonObject.put("pay_type", payType);
                jsonObject.put("package",activity.getPackageName());


                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();
                HashMap<String, String> head = LeyoHttpParams.getHeaders("createOrder",aesKey,iv);
                String param = LeyoHttpParams.getBody(jsonObject.toString(),aesKey,iv);
                NetManager mgr = NetManager.getInstance(activity);
                mgr.doPostWithJson("https://pay-server.example/api/v2.payment/createOrder",
                        param, head, new NetManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                LeyoLogUtil.logI("LeyoGameServerPurchase createOrder onReqSuccess\n" + result);
                                try{
                                    JSONObject statusJSO = new JSONObject(result);
                                    int status = statusJSO.getInt("status");
                                    if(status == 200){
                                        JSONObject dataJSO = new JSONObject(LeyoHttpParams.decryptData(statusJSO,aesKey,iv));
                                        if(callback != null){
                                            // A 200 reply's decrypted object must hold "order_id".
                                            // If decryption or this lookup throws, the exception
                                            // is only printed and neither onSucceed nor onFailed
                                            // runs.
                                            callback.onSucceed(dataJSO.getString("order_id"));
                                        }
                                    }else{
                                        if(callback != null){
                                            // A non-200 reply carries a plain "message" in the
                                            // outer object, which is passed on as-is. If that key
                                            // is missing, getString throws and no callback fires.
                                            callback.onFailed(statusJSO.getString("message"));
                                        }
                                    }

                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                LeyoLogUtil.logE("LeyoGameServerPurchase createOrder onReqFailed\n" + errorMsg);
                                if (callback != null) {
                                    callback.onFailed(errorMsg);
                                }
                            }
                });
            }catch(Exception e){
                e.printStackTrace();
                if (callback != null) {
                    // The text is the exception's own message. A price of "6.00", for example,
                    // gives the NumberFormatException text 'For input string: "6.00"'.
                    callback.onFailed(e.getMessage());
                }
            }
        } else {
            LeyoLogUtil.logE("LeyoGameServerPurchase createOrder: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
        }
    }

    /**
     * 2.统一下单，返回统一下单
     *
     * @param activity
     * @param callback
     */
    public static void unifiedOrder(final Activity activity, String orderId, final UnifiedOrderCallback callback) {
        // Success needs two layers: the outer status must be 200, and the decrypted "code" must
        // equal "SUCCESS". A 200 reply with any other code fails with the decrypted "msg". A
        // non-200 reply fails with the outer "message".
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try{
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("order_id",orderId);


                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();
                HashMap<String, String> head = LeyoHttpParams.getHeaders("unifiedOrder",aesKey,iv);
                String param = LeyoHttpParams.getBody(jsonObject.toString(),aesKey,iv);
                NetManager mgr = NetManager.getInstance(activity);
                mgr.doPostWithJson("https://pay-server.example/api/v2.payment/unifiedOrder",
                        param, head, new NetManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                LeyoLogUtil.logI("LeyoGameServerPurchase unifiedOrder onReqSuccess result\n" + result);
                                try{
                                    JSONObject statusJSO = new JSONObject(result);
                                    int status = statusJSO.getInt("status");
                                    if(status == 200){
                                        JSONObject dataJSO = new JSONObject(LeyoHttpParams.decryptData(statusJSO,aesKey,iv));
                                        LeyoLogUtil.logI("LeyoGameServerPurchase unifiedOrder onReqSuccess dataJSON\n" + dataJSO);
                                        // The null check wraps the code test, so with a null
                                        // callback the reply is still decrypted and logged but
                                        // nothing else happens.
                                        if(callback != null){
                                            if("SUCCESS".equals(dataJSO.getString("code"))){
                                                int payType = dataJSO.getInt("pay_type");
                                                // The whole decrypted object is handed on as text
                                                // next to pay_type, so the caller reads any further
                                                // fields from it itself.
                                                callback.onSucceed(payType, dataJSO.toString());
                                            }else{
                                                callback.onFailed(dataJSO.getString("msg"));
                                            }
                                        }
                                    }else{
                                        if(callback != null){
                                            callback.onFailed(statusJSO.getString("message"));
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                LeyoLogUtil.logE("LeyoGameServerPurchase unifiedOrder onReqFailed\n" + errorMsg);
                                if (callback != null) {
                                    callback.onFailed(errorMsg);
                                }
                            }
                        });
            }catch(Exception e){
                e.printStackTrace();
            }

        } else {
            LeyoLogUtil.logE("LeyoGameServerPurchase unifiedOrder: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
        }
    }

    /**
     * 3.检查订单支付成功没
     * @param activity
     * @param callback
     */
    public static void checkOrderResutl(final Activity activity, final String orderId, final OrderResultCallback callback) {
        // Every failure path that reaches the callback passes result 2 and the order id given by
        // the caller. LeyoALipayUtil treats 2 like any code other than 1 or 5, as a failure.
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_id", orderId);


                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();
                // The header action is "checkOrderResutl" while the path ends in checkOrder. Each
                // is sent exactly as written here.
                HashMap<String, String> head = LeyoHttpParams.getHeaders("checkOrderResutl",aesKey,iv);
                String param = LeyoHttpParams.getBody(jsonObject.toString(),aesKey,iv);
                NetManager mgr = NetManager.getInstance(activity);
                mgr.doPostWithJson("https://pay-server.example/api/v2.payment/checkOrder",
                        param, head, new NetManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                LeyoLogUtil.logI("LeyoGameServerPurchase checkOrderResutl onReqSuccess\n" + result);

                                try{
                                    JSONObject statusJSO = new JSONObject(result);
                                    int status = statusJSO.getInt("status");
                                    if(status == 200){
                                        JSONObject dataJSO = new JSONObject(LeyoHttpParams.decryptData(statusJSO,aesKey,iv));
                                        // The decrypted data has its own "status", separate from
                                        // the outer one checked above, and it is passed through as
                                        // the order result. For example, outer 200 with inner 1
                                        // means paid to LeyoALipayUtil.
                                        int orderResult = dataJSO.getInt("status");
                                        // This local comes from the reply and shadows the
                                        // parameter, so on success the callback gets the server's
                                        // order id, not the one sent.
                                        final String orderId = dataJSO.getString("order_id");
                                        final String resultMsg = dataJSO.getString("msg");
                                        if(callback != null){
                                            callback.orderResult(orderResult, resultMsg, orderId);
                                        }
                                    }else{
                                        if(callback != null){
                                            // A non-200 reply keeps the same shape as a server
                                            // result: code 2, the outer message and the caller's
                                            // id.
                                            callback.orderResult(2, statusJSO.getString("message"), orderId);
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                LeyoLogUtil.logE("LeyoGameServerPurchase checkOrderResutl onReqFailed\n" + errorMsg);
                                if (callback != null) {
                                    callback.orderResult(2, errorMsg, orderId);
                                }
                            }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            LeyoLogUtil.logE("LeyoGameServerPurchase checkOrderResutl: user do not login");
            if (callback != null) {
                // Without a login no request is sent, and result 2 is reported at once on the
                // caller's thread.
                callback.orderResult(2, "user do not login", orderId);
            }
        }
    }

    /**
     * 4.消耗订单
     */
    public static void consume(final Activity activity, String orderId,
                               final LeyoConsumeCallback callback) {
        // Success here means a reply with status 200. The reply data is neither decrypted nor
        // read, only the outer status and, on failure, its "message".
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_id", orderId);
                // Both the order id and the current uid are sent, so the request depends on the
                // same login as the order it names.
                jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());

                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();

                HashMap<String, String> head = LeyoHttpParams.getHeaders("consume",aesKey,iv);
                String param = LeyoHttpParams.getBody(jsonObject.toString(),aesKey,iv);
                NetManager mgr = NetManager.getInstance(activity);
                // The endpoint path is "cost" while the header action is "consume".
                mgr.doPostWithJson("https://pay-server.example/api/v2.payment/cost",
                        param, head, new NetManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                LeyoLogUtil.logI("LeyoGameServerPurchase consume onReqSuccess\n" + result);

                                try{
                                    JSONObject statusJSO = new JSONObject(result);
                                    int status = statusJSO.getInt("status");
                                    if(callback != null){
                                        if(status == 200){
                                            callback.onSuccess();
                                        }else{
                                            callback.onFailed(statusJSO.getString("message"));
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                LeyoLogUtil.logE("LeyoGameServerPurchase consume onReqFailed\n" + errorMsg);
                                if (callback != null) {
                                    callback.onFailed(errorMsg);
                                }
                            }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            LeyoLogUtil.logE("LeyoGameServerPurchase consume: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
        }
    }

    /**
     * 5.查询订单
     */
    public static void queryOrder(final Activity activity, final LeyoQueryOrderCallback callback) {
        // The callback always gets an object of the form {"data":[...]}. A non-200 reply, a
        // network failure or a missing login gives {"data":[]}, so callers never need to handle a
        // missing key.
        if (LeyoGameServerLogin.getInstance().isLogin()) {
            try{
                /**
                 * {
                 *     "uid" : "", 用户uid
                 * }
                 */
                JSONObject jsonObject =new JSONObject();
                // The uid is the only filter sent; the block comment above shows the whole
                // payload.
                jsonObject.put("uid",LeyoGameServerLogin.getInstance().getUid());

                final String aesKey = LeyoHttpParams.getAesKey();
                final String iv = LeyoHttpParams.getIv();
                HashMap<String, String> head = LeyoHttpParams.getHeaders("queryOrder",aesKey,iv);
                String param = LeyoHttpParams.getBody(jsonObject.toString(),aesKey,iv);
                NetManager mgr = NetManager.getInstance(activity);
                mgr.doPostWithJson("https://pay-server.example/api/v2.payment/queryOrder",
                        param, head, new NetManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder onReqSuccess\n" + result);
                                try{
                                    JSONObject statusJSO = new JSONObject(result);
                                    int status = statusJSO.getInt("status");
                                    JSONObject outMostJSO = new JSONObject();
                                    if(status == 200){
                                        // On 200 the decrypted text must be a JSON array, and it
                                        // is wrapped under "data". A reply of [{...},{...}]
                                        // reaches the caller as {"data":[{...},{...}]}. If the
                                        // text is not an array, JSONArray throws, the catch prints
                                        // it and no callback fires.
                                        String dataStr = LeyoHttpParams.decryptData(statusJSO,aesKey,iv);
                                        outMostJSO.put("data",new JSONArray(dataStr));
                                        if(callback != null){
                                            callback.onResult(outMostJSO.toString());
                                        }
                                    }else{
                                        //状态不是200时返回空数组
                                        outMostJSO.put("data",new JSONArray());
                                        if(callback != null){
                                            callback.onResult(outMostJSO.toString());
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder onReqFailed\n" + errorMsg);
                                // JSONObject.put declares JSONException, hence this try even
                                // though nothing here depends on the reply.
                                try{
                                    JSONObject outMostJSO = new JSONObject();
                                    outMostJSO.put("data", new JSONArray());
                                    if(callback != null){
                                        callback.onResult(outMostJSO.toString());
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }catch(Exception e){
                e.printStackTrace();
            }

        }else {
            LeyoLogUtil.logE("LeyoGameServerPurchase getPayWay: user do not login");
            if (callback != null) {
                // The literal has the same shape the other branches build with JSONObject, and it
                // reaches the caller on the caller's own thread.
                callback.onResult("{\"data\":[]}");
            }
        }
    }
}
