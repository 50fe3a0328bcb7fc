// Stand-in for the game's servers that the SDK calls (the *.example hosts) and for the holiday API
// that RealNameSDK asks: a plain in-memory server for tests and the demo start; see the class comment.
package com.vellalia.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for every server the SDK calls: the game, login, tracking, mail, redeem-code and pay
 * servers at the *.example hosts (data.gameserver.example, api.gamesvc.example, service.example,
 * data.game-service.example, data.sdk.example, data.sdk-backend.example, data.tracking-sdk.example,
 * pay-server.example) and the holiday API that RealNameSDK asks (/api/holiday/info).
 * <p>
 * A plain stand-in that lets the SDK's code run: the JDK's HttpServer on 127.0.0.1, state in
 * memory, each answer computed from the request, dispatched on the path alone (NetManager points
 * every host here through the system property leyo.server). Wire format: config is
 * plain; every other call carries X-LEYO-KEY (RSA of aesKey + iv under the key that config hands
 * out) and a body {"data": AES-CBC of the request JSON}; the answer is
 * {"status":200,"message":"ok","data": AES of the payload JSON} or {"status":N,"message":why},
 * always with HTTP 200. Billing: an order stays unpaid until a test calls {@link #markPaid}.
 * JSON goes through org.json, from android-all on the test class path (and on main's).
 */
public class LeyoServerStub {
    private static final List<String> WORDS = Arrays.asList("赌博", "毒品", "色情", "傻逼", "fuck");
    private static final Map<String, List<Object>> CODES = new HashMap<>();

    static {
        CODES.put("LEYO2024", list(item("gold", "金币", "888")));
        CODES.put("VIP666", list(item("diamond", "钻石", "66"), item("gold", "金币", "666")));
    }

    private final HttpServer server;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    /**
     * A new random appid on each run, where WeChat Pay takes the appid that WeChat assigned to the
     * registered app.
     */
    private final String merchantAppId = "wx" + text(16, "0123456789abcdef");
    private final String merchantId = text(10, "0123456789");
    /**
     * Random on each run and known only to this object; WeChat Pay's real key is the merchant's
     * API key set on WeChat's side, which WeChat uses to check the sign.
     */
    private final String merchantKey = text(32, "0123456789abcdefghijklmnopqrstuvwxyz");
    private int seq;
    private final Map<String, String> requests = new HashMap<>();              // path -> last request JSON

    private final Map<String, String> userIds = new HashMap<>();                // uid -> userid
    private final Map<String, Long> onlineSeconds = new HashMap<>();            // user_id -> total length
    private final Map<String, String> accounts = new HashMap<>();               // account_id -> password
    private final Map<String, String> smsCodes = new HashMap<>();               // phone -> code
    private final Map<String, String> openIds = new HashMap<>();                // WeChat code -> openid
    private final Map<String, Map<String, Object>> saves = new HashMap<>();     // user_id -> save
    private final Map<String, Map<String, Object>> records = new HashMap<>();   // user_id -> record
    private final Map<String, List<Object>> events = new HashMap<>();           // path + " " + user_id -> events
    private final Map<String, List<Map<String, Object>>> mails = new HashMap<>(); // user_id -> mailbox
    private final Set<String> redeemed = new HashSet<>();                       // user_id + " " + code
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // order_id -> order

    private LeyoServerStub(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024); // 128-byte blocks, as the SDK's RSAUtil chunks them
            rsa = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static LeyoServerStub start() throws IOException {
        return new LeyoServerStub(0);
    }

    /** Runs the stand-in alone: args[0] is the port (8090 when absent). */
    public static void main(String[] args) throws IOException {
        LeyoServerStub stub = new LeyoServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("LeyoServerStub listening at " + stub.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The billing side's word that an order was paid: checkOrder answers 1 from now on. */
    public synchronized void markPaid(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        order.put("paid", true);
    }

    /** The last code that send_code made for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last request JSON text (decrypted where it was encrypted) that reached this path, or null. */
    public synchronized String lastRequest(String path) {
        return requests.get(path);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        requests.put(path, body);
        try {
            // Only the day of the week decides here: Saturday and Sunday give type 1 and every
            // other day gives 0. So a public holiday on a Wednesday gives 0, and a weekend workday
            // gives 1, where a holiday service knows both. The answer also carries nothing but
            // code and type.type.
            if (path.equals("/api/holiday/info")) {
                DayOfWeek day = LocalDate.now().getDayOfWeek();
                int type = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 1 : 0;
                reply = json(map("code", 0, "type", map("type", type)));
            } else if (path.equals("/api/v2.index/config")) {
                String appId = exchange.getRequestHeaders().getFirst("X-LEYO-APP-ID");
                if (appId == null || appId.isEmpty()) {
                    throw new Fail(400, "X-LEYO-APP-ID is empty");
                }
                String key = Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
                reply = json(map("status", 200, "message", "ok", "data", map("key", key, "xml_key", "leyo_" + appId)));
            } else {
                String[] keyIv = sessionKey(exchange.getRequestHeaders().getFirst("X-LEYO-KEY"));
                String data = new JSONObject(body).getString("data");
                requests.put(path, aes(Cipher.DECRYPT_MODE, data, keyIv));
                Object payload = answer(path, new JSONObject(requests.get(path)));
                reply = json(map("status", 200, "message", "ok", "data", aes(Cipher.ENCRYPT_MODE, json(payload), keyIv)));
            }
        } catch (Fail f) {
            reply = json(map("status", f.status, "message", f.getMessage()));
        } catch (Exception e) {
            reply = json(map("status", 500, "message", String.valueOf(e)));
        }
        System.out.println("LeyoServerStub " + path + " " + requests.get(path));
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The decrypted payload of one encrypted call; a Fail gives {"status":N,"message":why}. */
    private Object answer(String path, JSONObject req) throws Exception {
        String user = req.optString("user_id");
        switch (path) {
            case "/api/v2.index/params": {
                String channel = req.optString("channel");
                return map("param", "channel=" + channel, "information", "channel " + channel + " of the game",
                        "email", "service@" + channel + ".example", "qq", "10000", "realname_type", 1, "isShowDebugger", true);
            }
            case "/api/v2.index/login":
            case "/api/v2.index/lyLogin":
                return login(req.optString("uid"));
            case "/api/v2.index/online":
                onlineSeconds.merge(user, req.getLong("length"), Long::sum);
                return map();
            case "/api/v2.Oauth/create_account": {
                String accountId = "ly" + (10000000 + ++seq);
                String password = text(8, "abcdefghijklmnopqrstuvwxyz0123456789");
                accounts.put(accountId, password);
                return map("account_id", accountId, "password", password);
            }
            case "/api/v2.Oauth/send_code": {
                String phone = req.optString("phone");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("LeyoServerStub send_code " + phone + ": " + code);
                return map();
            }
            case "/api/v2.Oauth/wx_openid":
                return map("openid", openIds.computeIfAbsent(req.optString("code"), k -> "o" + text(27, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")));
            case "/api/v2.Oauth/login": {
                long type = req.getLong("login_type");
                String uid = req.optString("uid");
                if (type == 1 && !req.optString("password").equals(accounts.get(uid))) {
                    throw new Fail(400, "wrong account or password");
                }
                if (type == 2 && req.getLong("need_verify_code") == 1 && !req.optString("verify_code").equals(smsCodes.get(uid))) {
                    throw new Fail(400, "wrong verify code");
                }
                return login(uid);
            }
            case "/api/v2.user/saveFile": {
                Map<String, Object> old = saves.get(user);
                long now = now();
                saves.put(user, map("data", req.optString("data"), "ver", req.optString("ver"), "last_time", now));
                return map("last_time", old == null ? 0L : old.get("last_time"), "cur_time", now);
            }
            case "/api/v2.user/getFile": {
                Map<String, Object> save = new LinkedHashMap<>(found(saves.get(user), "no save for this user"));
                save.put("cur_time", now());
                return save;
            }
            case "/api/v2.user/logout":
                found(saves.remove(user), "no save for this user");
                return map();
            case "/api/v2.User/checkwork": {
                List<Object> words = new ArrayList<>();
                for (String word : WORDS) {
                    if (req.optString("name").contains(word)) {
                        words.add(word);
                    }
                }
                return words.isEmpty() ? map("is_pass", 1) : map("is_pass", 0, "keyword_list", words);
            }
            case "/api/v2.Game/updateRecord":
                records.put(user, map("login_md5", req.optString("login_md5"), "is_pay", req.getLong("is_pay")));
                return map();
            case "/api/v2.Game/getRecord":
                return records.get(user); // null when none: the caller reads the text "null"
            case "/api/v2.Game/getTimestamp":
                return map("cur_time", now());
            case "/api/v2.index/bxLog":
            case "/api/v2.index/messageFlow":
            case "/api/v2.index/eventLog":
            case "/api/v2.index/eventPay":
                events.computeIfAbsent(path + " " + user, k -> new ArrayList<>()).add(req);
                return map();
            case "/api/v2.User/querySdkBehaviors":
                return events.getOrDefault("/api/v2.index/eventLog " + user, new ArrayList<>());
            case "/api/v2.Payment/querySdkPurchase": {
                List<Object> pays = new ArrayList<>();
                for (Object event : events.getOrDefault("/api/v2.index/eventPay " + req.optString("userid"), new ArrayList<>())) {
                    if (req.optString("order_id").equals(((JSONObject) event).optString("order_id"))) {
                        pays.add(event);
                    }
                }
                return pays;
            }
            case "/api/v2.email/lists":
                return mailbox(user);
            case "/api/v2.email/read":
            case "/api/v2.email/receive":
            case "/api/v2.email/del": {
                Map<String, Object> mail = null;
                for (Map<String, Object> m : mailbox(user)) {
                    if (((Number) m.get("id")).longValue() == req.getLong("id")) {
                        mail = m;
                    }
                }
                found(mail, "no such mail");
                if (path.endsWith("read")) {
                    mail.put("is_read", 1);
                } else if (path.endsWith("receive")) {
                    mail.put("is_receive", 1);
                } else {
                    mailbox(user).remove(mail);
                }
                return map();
            }
            case "/api/v2.Code/sub": {
                List<Object> award = found(CODES.get(req.optString("code")), "unknown code");
                if (!redeemed.add(user + " " + req.optString("code"))) {
                    throw new Fail(400, "this code was already used");
                }
                return map("content", award);
            }
            case "/api/v2.Code/checkOpen":
                return map("is_open", 1);
            case "/api/v2.payment/getPayWay":
                return map("pay_way", 0); // 0: both Alipay and WeChat
            case "/api/v2.payment/createOrder": {
                long amount = req.getLong("amount");
                if (amount <= 0) {
                    throw new Fail(400, "amount must be above 0");
                }
                String orderId = "LY" + now() + (1000 + ++seq);
                orders.put(orderId, map("order_id", orderId, "uid", req.optString("uid"), "product_id", req.optString("product_id"),
                        "amount", amount, "pay_type", req.getLong("pay_type"), "paid", false, "consumed", false));
                return map("order_id", orderId);
            }
            case "/api/v2.payment/unifiedOrder": {
                Map<String, Object> order = orders.get(req.optString("order_id"));
                if (order == null) {
                    return map("code", "FAIL", "msg", "order not found");
                }
                long payType = (Long) order.get("pay_type");
                if (payType == 2) {
                    return map("code", "SUCCESS", "pay_type", payType, "payInfo", alipayOrder(order));
                } else if (payType == 7) {
                    return map("code", "SUCCESS", "pay_type", payType, "payInfo", wechatPay(order));
                }
                return map("code", "FAIL", "msg", "unknown pay_type " + payType);
            }
            case "/api/v2.payment/checkOrder": {
                Map<String, Object> order = found(orders.get(req.optString("order_id")), "order not found");
                boolean paid = (Boolean) order.get("paid");
                return map("status", paid ? 1 : 0, "order_id", order.get("order_id"), "msg", paid ? "paid" : "unpaid");
            }
            case "/api/v2.payment/cost": {
                Map<String, Object> order = orders.get(req.optString("order_id"));
                if (order == null || !(Boolean) order.get("paid") || (Boolean) order.get("consumed")) {
                    throw new Fail(400, "no paid order to consume");
                }
                order.put("consumed", true);
                return map();
            }
            case "/api/v2.payment/queryOrder": {
                List<Object> paid = new ArrayList<>();
                for (Map<String, Object> o : orders.values()) {
                    if (o.get("uid").equals(req.optString("uid")) && (Boolean) o.get("paid") && !(Boolean) o.get("consumed")) {
                        paid.add(map("order_id", o.get("order_id"), "product_id", o.get("product_id"), "amount", o.get("amount")));
                    }
                }
                return paid;
            }
            default:
                throw new Fail(404, "no such path " + path);
        }
    }

    private Map<String, Object> login(String uid) {
        String userId = userIds.computeIfAbsent(uid, k -> String.valueOf(100001 + userIds.size()));
        return map("token", text(32, "0123456789abcdef"), "userid", userId, "cur_time", now(), "is_open", 1);
    }

    private List<Map<String, Object>> mailbox(String user) {
        return mails.computeIfAbsent(user, k -> new ArrayList<>(Arrays.asList(
                mail("欢迎", "欢迎来到游戏，送上新手礼包。", item("gold", "金币", "100")),
                mail("开服福利", "开服福利，请查收。", item("diamond", "钻石", "10")))));
    }

    private Map<String, Object> mail(String title, String content, Map<String, Object> award) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return map("id", ++seq, "title", title, "content", content, "award_prop", list(award),
                "is_read", 0, "is_receive", 0, "create_date", date);
    }

    /** Alipay's app order string, signed RSA2 with this server's key. */
    private String alipayOrder(Map<String, Object> order) throws Exception {
        TreeMap<String, String> p = new TreeMap<>();
        // app_id gets the 10-digit merchantId here; Alipay's app_id is the id Alipay gives the
        // app, separate from the merchant's own id.
        p.put("app_id", merchantId);
        p.put("biz_content", json(map("out_trade_no", order.get("order_id"), "subject", order.get("product_id"),
                "total_amount", String.format("%.2f", (Long) order.get("amount") / 100.0), "product_code", "QUICK_MSECURITY_PAY")));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("version", "1.0");
        Signature signature = Signature.getInstance("SHA256withRSA");
        // The order is signed with the same key pair whose public half config hands out. A real
        // order string is signed with the merchant's app private key, whose public key Alipay
        // holds to check it.
        signature.initSign(rsa.getPrivate());
        signature.update(joined(p, false).getBytes(StandardCharsets.UTF_8));
        p.put("sign", Base64.getEncoder().encodeToString(signature.sign()));
        return joined(p, true);
    }

    /** WeChat's app pay request, signed MD5 with this merchant's key. */
    private Map<String, Object> wechatPay(Map<String, Object> order) throws Exception {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", merchantAppId);
        p.put("partnerid", merchantId);
        // Made up from the time and the order id; a real prepayid comes back from WeChat Pay's
        // unified-order call, and the WeChat app checks it when paying.
        p.put("prepayid", "wx" + now() + order.get("order_id"));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", text(32, "0123456789abcdefghijklmnopqrstuvwxyz"));
        p.put("timestamp", String.valueOf(now()));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((joined(p, false) + "&key=" + merchantKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b));
        }
        p.put("sign", sign.toString());
        return new LinkedHashMap<>(p);
    }

    private static String joined(Map<String, String> p, boolean encode) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return b.toString();
    }

    // ---- crypto: X-LEYO-KEY is RSA (PKCS#1, 128-byte blocks) of aesKey + iv; data is AES/CBC/PKCS5 ----

    private String[] sessionKey(String header) throws Exception {
        if (header == null || header.isEmpty()) {
            throw new Fail(400, "X-LEYO-KEY is missing");
        }
        byte[] in = Base64.getDecoder().decode(header);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += 128) {
            out.write(cipher.doFinal(in, off, Math.min(128, in.length - off)));
        }
        String keyIv = out.toString(StandardCharsets.UTF_8);
        return new String[]{keyIv.substring(0, 16), keyIv.substring(16, 32)};
    }

    private static String aes(int mode, String text, String[] keyIv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyIv[0].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keyIv[1].getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---- small helpers ----

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static <T> T found(T value, String why) {
        if (value == null) {
            throw new Fail(404, why);
        }
        return value;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String text(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Map<String, Object> item(String productId, String productName, String num) {
        return map("productId", productId, "productName", productName, "num", num);
    }

    /** Maps, lists and values as JSON text; null gives "null". */
    private static String json(Object v) {
        return String.valueOf(JSONObject.wrap(v));
    }
}
