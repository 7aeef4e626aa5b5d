/*
 * Builds form-encoded requests for the SDK server's account, payment, event and push endpoints,
 * and either posts them or returns them as URLs for web pages. Each public method gathers its
 * fields into a sorted map through params, user or put, then hands the map to post or url. Both
 * post and url call query, which adds the shared game, partner and device fields and encodes the
 * values in key order. post sends the body through request off the caller's thread, and deliver
 * picks which callback methods to run.
 */
package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * SDK 服务器接口。
 * 服务器地址取自 PlatformConfig 的 AK_SERVER_URL；每个请求都带上公共参数（游戏、渠道、设备）。
 * 返回 {state, code, message, data}：state 为 1 回调 onSuccess(data)，否则 onMessage(message) + onFail(整个返回)；
 * 网络异常 onMessage + onFail(null)；最后 onComplete。请求在子线程，回调都在主线程。
 */
public class dkmHttp {
    /**
     * Log tag for request failures reported by post.
     */
    private static final String TAG = "dkmHttp";

    /**
     * onMessage is not called on success. onComplete fires after either branch, so shared cleanup
     * such as dismissing a progress dialog belongs there.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject data);

        /**
         * The response is also null when the reply body is not valid JSON, because post treats a
         * parse error like a network error.
         */
        void onFail(JSONObject response);

        void onMessage(String msg);

        void onComplete();
    }

    // ---------------- 账号 ----------------

    public static void SdkUserLogin(String userName, String password, HttpCallback callback) {
        // Overload with no extra fields; it starts from an empty sorted map.
        SdkUserLogin(new TreeMap<String, String>(), userName, password, callback);
    }

    public static void SdkUserLogin(SortedMap<String, String> param, String userName, String password, HttpCallback callback) {
        // Copies the caller's map, so neither these fields nor the common ones that query adds
        // later change the caller's map.
        TreeMap<String, String> p = new TreeMap<String, String>(param);
        put(p, "username", userName);
        put(p, "password", password);
        post("/user/login", p, callback);
    }

    public static void SdkUserTokenLogin(String userId, String sdkToken, HttpCallback callback) {
        post("/user/token_login", params("user_id", userId, "sdk_token", sdkToken), callback);
    }

    public static void SdkGuestLogin(HttpCallback callback) {
        // Sends no fields of its own; the body carries only the common game, partner and device
        // fields added by query.
        post("/user/guest_login", params(), callback);
    }

    public static void SdkPhoneLogin(String phone, String smsCode, HttpCallback callback) {
        post("/user/phone_login", params("phone", phone, "code", smsCode), callback);
    }

    /** 注册：smsCode 为空是用户名注册，否则 userName 是手机号 */
    public static void SdkRegister(String userName, String password, String smsCode, HttpCallback callback) {
        // All three fields are always sent; a null smsCode goes out as an empty code value through
        // put.
        post("/user/register", params("username", userName, "password", password, "code", smsCode), callback);
    }

    public static void SdkCheckUserExits(String phone, HttpCallback callback) {
        post("/user/check_exist", params("phone", phone), callback);
    }

    public static void SdkSmsCode(String phone, String smsType, HttpCallback callback) {
        post("/sms/send", params("phone", phone, "type", smsType), callback);
    }

    public static void SdkBindPhone(String phone, String smsCode, String userId, String sdkToken, HttpCallback callback) {
        post("/user/bind_phone", params("phone", phone, "code", smsCode, "user_id", userId, "sdk_token", sdkToken), callback);
    }

    // 游客：由设备号找到本机的游客账号
    public static void SdkGuestBindPhone(String phone, String password, String smsCode, HttpCallback callback) {
        post("/user/guest_bind_phone", params("phone", phone, "password", password, "code", smsCode), callback);
    }

    /** 账号绑定的手机号：data.phone，未绑定时为空 */
    public static void SdkGetBindPhone(String userId, String sdkToken, HttpCallback callback) {
        post("/user/bind_phone_info", params("user_id", userId, "sdk_token", sdkToken), callback);
    }

    public static void SdkGuestBindUserName(String userName, String password, HttpCallback callback) {
        post("/user/guest_bind_username", params("username", userName, "password", password), callback);
    }

    /** 手机验证码重置密码 */
    public static void SdkEditPwd(String phone, String smsCode, String password, HttpCallback callback) {
        post("/user/reset_pwd", params("phone", phone, "code", smsCode, "password", password), callback);
    }

    public static void SdkEditPwdByOld(String userId, String sdkToken, String oldPassword, String password, HttpCallback callback) {
        post("/user/change_pwd", params("user_id", userId, "sdk_token", sdkToken, "old_password", oldPassword, "password", password), callback);
    }

    public static void SdkIdCheck(String userId, String sdkToken, String realName, String idCard, HttpCallback callback) {
        post("/user/id_check", params("user_id", userId, "sdk_token", sdkToken, "real_name", realName, "id_card", idCard), callback);
    }

    /** 网页地址（agreement 服务协议，kefuonline 在线客服，website 官网） */
    public static String SdkOpenUrl(String userId, String token, String type) {
        // type becomes the last path segment without encoding. For example, type agreement gives
        // AK_SERVER_URL + /web/agreement? followed by device_id, game_id, partner_id, token and
        // user_id in alphabetical key order.
        return url("/web/" + type, params("user_id", userId, "token", token));
    }

    // ---------------- 初始化、支付 ----------------

    /** 初始化：data 为 SDK 配置（AkSDKConfig.AK_INITDATA） */
    public static void SdkInit(HttpCallback callback) {
        post("/sdk/init", params(), callback);
    }

    /** 下单：data 为 {order_id, pay_list:[{name, ico, ico_url, pay}], user_info:{user_id, username}} */
    public static void SdkCreateOrder(AkPayParam payParam, String userId, String token, HttpCallback callback) {
        // The numeric role_level and price are turned into strings by concatenation. Any null text
        // field is sent as an empty value.
        TreeMap<String, String> p = params("user_id", userId, "token", token, "cp_bill", payParam.getCpBill(),
                "product_id", payParam.getProductId(), "product_name", payParam.getProductName(),
                "product_desc", payParam.getProductDesc(), "server_id", payParam.getServerId(),
                "server_name", payParam.getServerName(), "role_id", payParam.getRoleId(),
                "role_name", payParam.getRoleName(), "role_level", payParam.getRoleLevel() + "",
                "money", payParam.getPrice() + "", "extension", payParam.getExtension());
        post("/pay/order", p, callback);
    }

    /** 支付页面地址 */
    public static String SdkPay(SortedMap<String, String> param, AkPayParam payParam, String payType) {
        // Copies param and adds order_id, pay_type and money, then only builds and returns a URL;
        // nothing is sent here.
        TreeMap<String, String> p = new TreeMap<String, String>(param);
        put(p, "order_id", payParam.getOrderID());
        put(p, "pay_type", payType);
        put(p, "money", payParam.getPrice() + "");
        return url("/pay/h5", p);
    }

    /** 订单状态：data 为 {orderNo, status}，status 1 已支付 */
    public static void SdkCheckOrder(String orderId, HttpCallback callback) {
        // checkOrderId calls this once for each queued order every time checkState runs.
        post("/pay/check", params("order_id", orderId), callback);
    }

    // ---------------- 事件、推送 ----------------

    public static void SdkEventLog(String type, String ext, String eventName, String userId, String userName,
                                   String roleId, String roleLevel, String roleName, String serverId, String serverName,
                                   HttpCallback callback) {
        // Same endpoint as SdkEventLogForParam, but every role field is passed as a separate
        // string, with role_level already as text.
        post("/log/event", params("type", type, "ext", ext, "event_name", eventName, "user_id", userId,
                "username", userName, "role_id", roleId, "role_level", roleLevel, "role_name", roleName,
                "server_id", serverId, "server_name", serverName), callback);
    }

    public static void SdkEventLogForParam(SortedMap<String, String> param, AkRoleParam role, String type, String ext,
                                           String eventName, String userId, String userName, HttpCallback callback) {
        // user copies param and adds the account and role fields. The event fields are put after
        // that, so a type, ext or event_name already in param is overwritten.
        TreeMap<String, String> p = user(param, userId, userName, role);
        put(p, "type", type);
        put(p, "ext", ext);
        put(p, "event_name", eventName);
        post("/log/event", p, callback);
    }

    /** 在线轮询：红点标记、推送消息 */
    public static void SdkOnlineEventLogForParam(SortedMap<String, String> param, String userId, String userName,
                                                 AkRoleParam role, HttpCallback callback) {
        // Sends the copied param plus the account and role fields, with no event fields.
        post("/log/online", user(param, userId, userName, role), callback);
    }

    public static void SdkPush(SortedMap<String, String> param, String userId, String userName, AkRoleParam role,
                               HttpCallback callback) {
        post("/push/report", user(param, userId, userName, role), callback);
    }

    public static void SdkPushSign(SortedMap<String, String> param, String userId, String userName, AkRoleParam role,
                                   HttpCallback callback) {
        // Same field set as SdkPush; only the path differs.
        post("/push/sign", user(param, userId, userName, role), callback);
    }

    // ---------------- 请求 ----------------

    private static TreeMap<String, String> params(String... kv) {
        // kv must hold alternating key and value entries, so its length must be even. A call with
        // no arguments gives an empty map, which query later fills with the common fields.
        TreeMap<String, String> p = new TreeMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            put(p, kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * A null role leaves out all five role fields instead of sending them empty. Keys already in
     * param with the same names are replaced.
     */
    private static TreeMap<String, String> user(SortedMap<String, String> param, String userId, String userName, AkRoleParam role) {
        TreeMap<String, String> p = new TreeMap<String, String>(param);
        put(p, "user_id", userId);
        put(p, "username", userName);
        if (role != null) {
            put(p, "role_id", role.getRoleId());
            put(p, "role_name", role.getRoleName());
            put(p, "role_level", role.getRoleLevel() + "");
            put(p, "server_id", role.getServerId());
            put(p, "server_name", role.getServerName());
        }
        return p;
    }

    private static void put(Map<String, String> p, String key, String value) {
        // Null values become empty strings, so every key is sent and URLEncoder never receives
        // null.
        p.put(key, value == null ? "" : value);
    }

    // 公共参数 + 参数，编码为 a=1&b=2
    private static String query(TreeMap<String, String> p) {
        // The common fields are written into the map passed in and override any key with the same
        // name; for example, a game_id in param is replaced by the configured AK_GAMEID. Callers
        // always pass a fresh copy, so this change stays local.
        put(p, "game_id", PlatformConfig.getInstance().getData("AK_GAMEID", ""));
        put(p, "partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
        put(p, "device_id", DeviceUtil.getOneDeviceId());
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys are written as they are and only values are encoded. TreeMap order makes
                // the string stable: leaving out the common fields, {b=x y, a=1} gives a=1&b=x+y.
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // UTF-8 is always supported, so this only wraps the checked exception that encode
            // declares.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String url(String path, TreeMap<String, String> p) {
        return PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path + "?" + query(p);
    }

    private static void post(final String path, TreeMap<String, String> p, final HttpCallback callback) {
        // The address and body are built on the calling thread before the background thread
        // starts, so the configuration and device id are read there.
        final String address = PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path;
        final String body = query(p);
        // The handler is bound to the main looper whichever thread calls post.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    // Any failure leaves response null and is only logged. This covers a
                    // connection error, an HTTP error status (thrown by getInputStream) and a body
                    // that is not JSON.
                    response = new JSONObject(request(address, body));
                } catch (Exception e) {
                    AKLogUtil.e(TAG, path + " " + e);
                }
                final JSONObject result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, callback);
                    }
                });
            }
        }).start();
    }

    private static String request(String address, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            // 10 s to connect and 15 s to read; a timeout throws and ends in onFail(null).
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // Closing the output stream finishes the body before getInputStream waits for the
            // reply.
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4 KB chunks until the end of the stream. The bytes are decoded as UTF-8
            // only after all have arrived, so multibyte characters split across chunks stay
            // intact.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // disconnect runs both on success and on every exception path.
            conn.disconnect();
        }
    }

    private static void deliver(JSONObject response, HttpCallback callback) {
        if (response == null) {
            callback.onMessage("网络异常，请检查网络后重试");
            callback.onFail(null);
        } else if (response.optInt("state") == 1) {
            JSONObject data = response.optJSONObject("data");
            // A missing or non-object data still reaches onSuccess as an empty object, so callers
            // can use opt methods on it without a null check.
            callback.onSuccess(data != null ? data : new JSONObject());
        } else {
            callback.onMessage(response.optString("message"));
            callback.onFail(response);
        }
        callback.onComplete();
    }
}
