/*
 * Runs every HTTP call off the caller's thread: the three public methods all lead into request,
 * which queues a task on a pool of three daemon threads. That task builds the URL and body, sends
 * them with HttpURLConnection and reads the whole reply. The result goes back through
 * MainThreadExecutor, as onReqSuccess for a 2xx status and onReqFailed for any other status or any
 * exception. One instance and its pool serve the whole process, and LeyoHttpParams switches the
 * static logging flag.
 */
package com.vellalia.sdk.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.MainThreadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：HttpURLConnection跑在一个小线程池里，回调都post到主线程。
 * The system property leyo.server (for example http://127.0.0.1:8080), when set, replaces the
 * scheme, host and port of every URL; path and query stay as written.
 */
public class NetManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile NetManager instance;
    /**
     * Volatile because it is set from a caller's thread and read on the pool threads.
     */
    private static volatile boolean isLogger = false;

    /**
     * At most three requests run at once; later ones wait in the pool's queue and start in
     * submission order.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads, so an idle pool never keeps the process alive.
            Thread thread = new Thread(r, "NetManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * onReqSuccess gets the raw reply text; onReqFailed gets the error body, "HTTP <code>" or the
     * exception's message.
     */
    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }

    private NetManager() {
    }

    /**
     * The context is not kept: callers may pass LeyoCore's activity before it is set.
     */
    public static NetManager getInstance(Context context) {
        // The unlocked read skips the lock once the instance exists; the second read inside the
        // lock stops two threads that both saw null from making two pools.
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    /**
     * 网络日志开关，LeyoHttpParams.setLogger设置；日志经LeyoLogUtil输出
     */
    public static void setLogger(boolean enable) {
        isLogger = enable;
    }

    /**
     * A null json goes into the form branch of request and, because params is null here, sends an
     * empty form body.
     */
    public void doPostWithJson(String url, String json, HashMap<String, String> headers, ReqCallBack<String> callBack) {
        request("POST", url, null, json, headers, callBack);
    }

    /**
     * The body is always written, and it is empty when params is null or empty.
     */
    public void doPostWithForm(String url, HashMap<String, String> params, HashMap<String, String> headers, ReqCallBack<String> callBack) {
        request("POST", url, params, null, headers, callBack);
    }

    /**
     * json is null here, so a GET never writes a body.
     */
    public void doGet(String url, HashMap<String, String> params, HashMap<String, String> headers, ReqCallBack<String> callBack) {
        request("GET", url, params, null, headers, callBack);
    }

    /**
     * params go into the query for GET and into a form body for POST; json, when given, is the
     * body.
     */
    private void request(final String method, final String url, final HashMap<String, String> params, final String json,
                         final HashMap<String, String> headers, final ReqCallBack<String> callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String query = encodeParams(params);
                    String fullUrl = url;
                    String body = json;
                    String contentType = "application/json; charset=utf-8";
                    if ("GET".equals(method)) {
                        if (query.length() > 0) {
                            // Joins with '&' when the URL already has a query, e.g. "/a?x=1" plus
                            // "y=2" gives "/a?x=1&y=2".
                            fullUrl = url + (url.contains("?") ? "&" : "?") + query;
                        }
                    } else if (json == null) {
                        body = query;
                        contentType = "application/x-www-form-urlencoded; charset=utf-8";
                    }
                    // Rewritten before logging, so the log shows the host actually contacted.
                    URL target = toTarget(fullUrl);
                    log(method + " " + target + "\nheaders: " + headers + "\nbody: " + body);
                    conn = (HttpURLConnection) target.openConnection();
                    conn.setRequestMethod(method);
                    // 15 seconds each for connecting and for reading; a timeout throws and ends in
                    // the catch block.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // The body must be written before getResponseCode, which sends the request and
                    // waits for the reply.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    boolean success = code >= 200 && code < 300;
                    // For a non-2xx status the error stream may be null, and readAll turns that
                    // into "".
                    String reply = readAll(success ? conn.getInputStream() : conn.getErrorStream());
                    log(method + " " + target + "\nreply " + code + ": " + reply);
                    if (success) {
                        succeed(callBack, reply);
                    } else {
                        // An empty error body is replaced by the status, e.g. a bare 404 gives
                        // "HTTP 404".
                        fail(callBack, TextUtils.isEmpty(reply) ? "HTTP " + code : reply);
                    }
                } catch (Exception e) {
                    log(method + " " + url + "\nfailed: " + e);
                    // Throwable.toString is never null, so the failure text is never null even
                    // when the message is.
                    fail(callBack, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    if (conn != null) {
                        // Releases the connection on every path, failures included.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * A URL that cannot be used, such as "", throws MalformedURLException here.
     */
    private static URL toTarget(String url) throws Exception {
        URL target = new URL(url);
        String server = System.getProperty("leyo.server");
        if (TextUtils.isEmpty(server)) {
            return target;
        }
        URL base = new URL(server);
        // e.g. a target with path /v1/x and query y=1 keeps "/v1/x?y=1" from getFile and takes the
        // scheme, host and port from leyo.server; any fragment is dropped, and a server with no
        // port passes -1, meaning the default port.
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
    }

    /**
     * Pairs are URL-encoded as UTF-8 and joined with '&' in HashMap iteration order, which is not
     * fixed, e.g. {q=a b} gives "q=a+b"; a null value throws NullPointerException, which request
     * reports through onReqFailed.
     */
    private static String encodeParams(HashMap<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Collects all bytes in 4 KB reads and decodes UTF-8 only once at the end, so a character
     * split between two reads stays whole.
     */
    private static String readAll(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void succeed(final ReqCallBack<String> callBack, final String result) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(result);
            }
        });
    }

    private static void fail(final ReqCallBack<String> callBack, final String errorMsg) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errorMsg);
            }
        });
    }

    private static void log(String msg) {
        if (isLogger) {
            LeyoLogUtil.logI("NetManager " + msg);
        }
    }
}
