/*
 * Stand-in for the SDK's server (the publisher's account, pay and push backend that dkmHttp talks to).
 * A small in-memory server on the JDK's HTTP server, at the address of the AK_SERVER_URL setting:
 * accounts (register, password/token/guest/phone login with wrong passwords counted, binds and the bound phone,
 * password change and reset, real-name check),
 * SMS codes readable only by a test's own call, events recorded, pay orders that stay unpaid unless a test
 * marks them paid, push messages a test queued, the pay channels' icons (a coloured circle each), and files served
 * with Range/206 for the update downloads.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import cc.sylerel.framework.util.PlatformConfig;

public class SdkServer implements HttpHandler {
    private static SdkServer sCurrent;

    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final ArrayDeque<JSONObject> pushes = new ArrayDeque<>();
    private final JSONArray offlinePushes = new JSONArray();
    private final List<JSONObject> events = new ArrayList<>();
    private final JSONObject initData = new JSONObject();
    private final JSONObject notices = new JSONObject();
    private final JSONArray payChannels = new JSONArray();
    private final java.util.Set<String> failing = new java.util.HashSet<>();
    /**
     * Account uids count up from here, so the first account on a new server gets 10001.
     */
    private int lastId = 10000;
    /** A test may set it: the next this many account requests (/user/...) are answered state -2 (server busy). */
    public volatile int busy;
    // wrong passwords an account may try; data.limit answers how many are left
    private static final int PASSWORD_TRIES = 5;

    private static class Account {
        String uid, name = "", password = "", phone = "", token = "", sdkToken = "", guestDevice;
        int type, idCheck, wrongPasswords;
    }

    private static class Order {
        String id, uid, money, payType = "";
        boolean paid;
    }

    /** An error answered in the envelope: state 0 with this code and message. */
    private static class Refusal extends Exception {
        final int code;
        final JSONObject data;

        Refusal(int code, String message) {
            this(code, message, new JSONObject());
        }

        Refusal(int code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** Starts a new server (empty accounts) at AK_SERVER_URL; a running one is stopped first. */
    public static synchronized SdkServer start() {
        if (sCurrent != null) {
            sCurrent.stop();
        }
        sCurrent = new SdkServer(PlatformConfig.getInstance().getData("AK_SERVER_URL", ""));
        return sCurrent;
    }

    private SdkServer(String address) {
        base = address;
        URI uri = URI.create(address);
        try {
            server = bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
            initData.put("service_phone", "4008001234").put("open_user_login_bind", 1).put("open_guest_login_bind", 1)
                    .put("open_msg", 0).put("open_id_check", 0).put("push_mi_app_id", "").put("push_mi_app_key", "");
            String[][] channels = {{"微信支付", "wxpay", "09BB07"}, {"支付宝", "alipay", "1677FF"}, {"银联支付", "unionpay", "E60012"},
                    {"游娱支付", "youyu", "FF9800"}};
            for (String[] c : channels) {
                payChannels.put(new JSONObject().put("name", c[0]).put("pay", c[1]).put("ico", c[1])
                        .put("ico_url", base + "/files/ico_" + c[1] + ".png"));
                files.put("/files/ico_" + c[1] + ".png", icon(Integer.parseInt(c[2], 16)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this);
        server.start();
    }

    // The port is fixed by the setting: wait while another run on this machine still holds it.
    private static HttpServer bind(InetSocketAddress address) {
        // Retries every 100 ms and gives up after the 601st failed bind, about a minute of
        // waiting.
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (i == 600) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // not under this server's lock: stop waits for a request in handle(), which takes that lock
    public void stop() {
        server.stop(0);
        synchronized (SdkServer.class) {
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
    }

    // ---------------- test-only calls ----------------

    /** The last SMS code sent to this phone (null if none). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.paid = true;
    }

    /** A push message for the next poll; one with "offline_type" joins the offline list sent with every poll. */
    public synchronized void queuePush(JSONObject msg) {
        if (msg.has("offline_type")) {
            offlinePushes.put(msg);
        } else {
            pushes.add(msg);
        }
    }

    /** Every request received, in order: {"path": ..., each parameter, "range" for file requests}. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The init answer's data (SDK settings); a test may change it before the SDK starts. */
    public JSONObject initData() {
        return initData;
    }

    /** The red-point flags (is_email, is_info, is_gift) that online polls answer; a test may set them. */
    public JSONObject notices() {
        return notices;
    }

    /** A test may set it: files are answered whole (200), the Range ignored, as some servers do. */
    public volatile boolean wholeFiles;

    /** Serves data at the returned URL (GET, with Range/206). */
    public synchronized String serveFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return base + "/files/" + name;
    }

    /** A pay channel's icon: a 32x32 PNG, one circle in the channel's colour. */
    private static byte[] icon(int rgb) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** From now on requests to this path fail (answered 404). */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    // ---------------- HTTP ----------------

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            JSONObject event = new JSONObject(p).put("path", path);
            events.add(event);
            if (path.startsWith("/files/")) {
                event.put("range", ex.getRequestHeaders().getFirst("Range"));
                file(ex, files.get(path));
            } else if (path.startsWith("/web/")) {
                send(ex, 200, "text/html", ("<html><body><h3>" + path.substring(5) + "</h3></body></html>").getBytes("UTF-8"));
            } else if (busy > 0 && path.startsWith("/user/")) {
                busy--;
                send(ex, 200, "application/json; charset=utf-8",
                        new JSONObject().put("state", -2).put("code", 0).put("message", "服务器繁忙").toString().getBytes("UTF-8"));
            } else {
                JSONObject r = new JSONObject();
                try {
                    // A path marked by fail(), or one that answer() does not know (null), gets an
                    // empty 404 instead of the JSON envelope.
                    JSONObject data = failing.contains(path) ? null : answer(path, p);
                    if (data == null) {
                        send(ex, 404, "text/plain", new byte[0]);
                        return;
                    }
                    r.put("state", 1).put("code", 0).put("message", "ok").put("data", data);
                } catch (Refusal f) {
                    r.put("state", 0).put("code", f.code).put("message", f.getMessage())
                            .put("data", f.data);
                }
                send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Refusal, JSONException {
        String device = p.getOrDefault("device_id", "");
        Account a;
        switch (path) {
            case "/sdk/init":
                return new JSONObject(initData.toString());
            case "/user/register":
                if (empty(p, "code")) {
                    if (find(p.get("username")) != null) throw new Refusal(101, "用户名已存在");
                    return login(create(p.get("username"), p.get("password"), 1), p);
                }
                if (find(p.get("username")) != null) throw new Refusal(101, "该手机号已注册");
                checkCode(p.get("username"), p.get("code"));
                a = create(p.get("username"), p.get("password"), 2);
                a.phone = a.name;
                return login(a, p);
            case "/user/login":
                a = find(p.get("username"));
                if (a == null) throw new Refusal(102, "账号不存在");
                if (a.password.isEmpty() || !a.password.equals(p.get("password"))) {
                    a.wrongPasswords++;
                    // Each wrong password counts up and limit reports the tries left, floored at
                    // 0; after 3 wrong tries, limit is 2. The account is never locked, a right
                    // password resets the count, and an account with no password, such as a guest,
                    // is always refused.
                    throw new Refusal(103, "密码错误", new JSONObject().put("limit", Math.max(0, PASSWORD_TRIES - a.wrongPasswords)));
                }
                a.wrongPasswords = 0;
                return login(a, p);
            case "/user/token_login":
                return login(auth(p), p);
            case "/user/guest_login":
                a = guest(device);
                if (a == null) {
                    a = create("", "", 5);
                    a.name = "yk" + a.uid;
                    a.guestDevice = device;
                }
                return login(a, p);
            case "/user/phone_login":
                checkCode(p.get("phone"), p.get("code"));
                a = byPhone(p.get("phone"));
                if (a == null) throw new Refusal(102, "该手机号未注册");
                return login(a, p);
            case "/user/check_exist":
                return new JSONObject().put("is_exist", byPhone(p.get("phone")) != null ? 1 : 0);
            case "/sms/send":
                if (!p.getOrDefault("phone", "").matches("1\\d{10}")) throw new Refusal(106, "手机号格式错误");
                // Nothing is sent by SMS here. The code is only stored, six digits zero-padded (42
                // becomes 000042), for smsCode and checkCode, and a new send replaces the old
                // code.
                smsCodes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
                return new JSONObject();
            case "/user/bind_phone":
                a = auth(p);
                bindPhone(a, p);
                return login(a, p);
            case "/user/bind_phone_info":
                return new JSONObject().put("phone", auth(p).phone);
            case "/user/guest_bind_phone":
                a = guestToBind(device);
                bindPhone(a, p);
                a.name = a.phone;
                a.password = p.get("password");
                a.type = 2;
                a.guestDevice = null;
                return login(a, p);
            case "/user/guest_bind_username":
                a = guestToBind(device);
                if (find(p.get("username")) != null) throw new Refusal(101, "用户名已存在");
                a.name = p.get("username");
                a.password = p.get("password");
                a.type = 1;
                a.guestDevice = null;
                return login(a, p);
            case "/user/reset_pwd":
                a = byPhone(p.get("phone"));
                if (a == null) throw new Refusal(102, "该手机号未注册");
                checkCode(p.get("phone"), p.get("code"));
                a.password = p.get("password");
                a.sdkToken = newToken();
                return new JSONObject();
            case "/user/change_pwd":
                a = auth(p);
                if (!a.password.equals(p.get("old_password"))) throw new Refusal(107, "原密码错误");
                a.password = p.get("password");
                a.sdkToken = newToken();
                return new JSONObject();
            case "/user/id_check":
                a = auth(p);
                // Only the ID number's format and check digit are tested, and any non-empty name
                // passes; the name is never matched to the number.
                if (empty(p, "real_name") || !idCard(p.getOrDefault("id_card", ""))) throw new Refusal(108, "姓名或身份证号码有误");
                a.idCheck = 1;
                return new JSONObject();
            case "/log/event":
            case "/push/report":
            case "/push/sign":
                return new JSONObject();
            case "/log/online":
                a = byUid(p.get("user_id"));
                JSONObject poll = new JSONObject().put("is_email", notices.optInt("is_email")).put("is_info", notices.optInt("is_info"))
                        .put("is_gift", notices.optInt("is_gift"))
                        .put("is_bind", a != null && a.phone.isEmpty() ? 1 : 0).put("pushOffline", offlinePushes);
                // Each poll takes at most one queued push, oldest first, while the offline list
                // goes out whole with every poll and is never cleared.
                if (!pushes.isEmpty()) poll.put("push", pushes.poll());
                return poll;
            case "/pay/order":
                a = byUid(p.get("user_id"));
                if (a == null || a.token.isEmpty() || !a.token.equals(p.get("token"))) throw new Refusal(104, "登录已失效，请重新登录");
                if (!p.getOrDefault("money", "").matches("[1-9]\\d*")) throw new Refusal(100, "金额错误");
                Order o = new Order();
                // The id joins the current milliseconds with the order count, so the third order
                // ends in 3.
                o.id = "DK" + System.currentTimeMillis() + (orders.size() + 1);
                o.uid = a.uid;
                o.money = p.get("money");
                orders.put(o.id, o);
                return new JSONObject().put("order_id", o.id).put("pay_list", payChannels)
                        .put("user_info", new JSONObject().put("user_id", a.uid).put("username", a.name));
            case "/pay/h5":
                o = order(p);
                o.payType = p.getOrDefault("pay_type", "");
                return new JSONObject().put("order_id", o.id).put("pay_type", o.payType).put("money", o.money)
                        .put("appno", p.getOrDefault("game_id", "")).put("param", "order_id=" + o.id + "&money=" + o.money);
            case "/pay/check":
                o = order(p);
                return new JSONObject().put("orderNo", o.id).put("money", o.money).put("status", o.paid ? 1 : 0);
            default:
                return null;
        }
    }

    private JSONObject login(Account a, Map<String, String> p) throws JSONException {
        a.token = newToken();
        int openIdCheck = initData.optInt("open_id_check") == 1 && a.idCheck == 0 ? 1 : 0;
        return new JSONObject().put("user_id", a.uid).put("username", a.name).put("token", a.token)
                .put("sdk_token", a.sdkToken).put("nick_name", "").put("user_type", a.type + "")
                .put("bind_phone", a.phone.isEmpty() ? "0" : "1").put("id_check", a.idCheck + "")
                .put("open_id_check", openIdCheck + "").put("specialUser", "").put("userStatus", 0)
                .put("channelId", p.getOrDefault("partner_id", "")).put("gameId", p.getOrDefault("game_id", ""));
    }

    private Account create(String name, String password, int type) throws Refusal {
        if (type != 5 && (name == null || name.isEmpty() || password == null || password.isEmpty())) {
            throw new Refusal(100, "账号和密码不能为空");
        }
        Account a = new Account();
        a.uid = String.valueOf(++lastId);
        a.name = name;
        a.password = password;
        a.type = type;
        a.sdkToken = newToken();
        accounts.add(a);
        return a;
    }

    // by user name, else by bound phone
    private Account find(String name) {
        for (Account a : accounts) {
            if (a.name.equals(name)) return a;
        }
        return byPhone(name);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) return a;
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    private Account guest(String device) {
        for (Account a : accounts) {
            if (device.equals(a.guestDevice)) return a;
        }
        return null;
    }

    private Account guestToBind(String device) throws Refusal {
        Account a = guest(device);
        if (a == null) throw new Refusal(109, "游客账号不存在");
        return a;
    }

    private Account auth(Map<String, String> p) throws Refusal {
        Account a = byUid(p.get("user_id"));
        if (a == null || !a.sdkToken.equals(p.get("sdk_token"))) throw new Refusal(104, "登录已失效，请重新登录");
        return a;
    }

    private void bindPhone(Account a, Map<String, String> p) throws Refusal {
        String phone = p.getOrDefault("phone", "");
        Account other = byPhone(phone);
        if (other != null && other != a) throw new Refusal(110, "该手机号已被绑定");
        checkCode(phone, p.get("code"));
        a.phone = phone;
    }

    // a code is used once
    private void checkCode(String phone, String code) throws Refusal {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) throw new Refusal(105, "验证码错误");
        smsCodes.remove(phone);
    }

    private Order order(Map<String, String> p) throws Refusal {
        Order o = orders.get(p.get("order_id"));
        if (o == null) throw new Refusal(201, "订单不存在");
        return o;
    }

    // 18 characters, GB 11643 check digit
    private static boolean idCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        // The sum of the first 17 digits times their weights, taken mod 11, picks the required
        // last character from this table; a remainder of 2 requires X (either case).
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean empty(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").isEmpty();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // GET a file: whole (200) or the asked range "bytes=S-E" / "bytes=S-" (206)
    private void file(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // A Range that is not bytes=S- or bytes=S-E, such as a suffix range or several ranges,
        // gets the whole file as 200.
        if (range == null || wholeFiles || !range.matches("bytes=\\d+-\\d*")) {
            send(ex, 200, "application/octet-stream", data);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        long start = Long.parseLong(se[0]);
        // The end is clamped to the last byte. For 100 bytes, bytes=90-200 and bytes=90- both give
        // 90-99/100, while bytes=120- has its start past the end and gets 416.
        long end = se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
        if (start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // An empty body is declared as length -1, which the JDK server takes as no body at all.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
