/*
 * Small state kept across launches in three preference files. data holds flags, login_users holds
 * names and per-name values, and third_user holds one third-party account.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cc.sylerel.framework.utils.x;

/**
 * 登录状态缓存：自动登录、最近登录账号、第三方登录账号
 */
public class UserDateCacheUtil {
    private static final String DATA = "data";
    private static final String LOGIN_USERS = "login_users";
    private static final String THIRD_USER = "third_user";

    private static SharedPreferences data() {
        return x.app().getSharedPreferences(DATA, 0);
    }

    /** 与修改密码时写入的 data/autoLogin 相同 */
    public static boolean getCanAutoLogin() {
        // Stored as the strings YES and NO. Any other value, or none, reads as false.
        return "YES".equals(data().getString("autoLogin", "NO"));
    }

    public static void setCanAutoLogin(boolean can) {
        data().edit().putString("autoLogin", can ? "YES" : "NO").apply();
    }

    public static boolean isThirdLogin() {
        return data().getBoolean("thirdLogin", false);
    }

    public static void setThirdLoginType(boolean third) {
        data().edit().putBoolean("thirdLogin", third).apply();
    }

    public static SharedPreferences getThirdLoginUser() {
        return x.app().getSharedPreferences(THIRD_USER, 0);
    }

    public static void saveThirdLoginUser(int userType, String userId, String userName, String token,
                                          String sdkToken, String nickName) {
        // Key names are used as written. Readers must use the same spellings, including sdkToekn.
        getThirdLoginUser().edit().putInt("user_type", userType).putString("user_id", userId)
                .putString("user_name", userName).putString("token", token)
                .putString("sdkToekn", sdkToken).putString("nickName", nickName).apply();
        // Also sets the flag in the data file, so isThirdLogin returns true afterwards.
        setThirdLoginType(true);
    }

    public static String getLastLoginUser(Context context) {
        return context.getSharedPreferences(LOGIN_USERS, 0).getString("last_user", "");
    }

    public static void saveLoginUser(Context context, String userName, String pwdOrToken, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_USERS, 0);
        // Copies the stored set because Android asks that the set returned by getStringSet not be
        // modified. Adding a name that is already present changes nothing.
        Set<String> users = new HashSet<String>(sp.getStringSet("users", new HashSet<String>()));
        users.add(userName);
        // Example: saving amy with x sets last_user to amy and pwd_amy to x, replacing any earlier
        // value.
        sp.edit().putString("last_user", userName).putString("pwd_" + userName, pwdOrToken)
                .putStringSet("users", users).apply();
    }

    public static String getPasswordByUsername(Context context, String userName) {
        return context.getSharedPreferences(LOGIN_USERS, 0).getString("pwd_" + userName, "");
    }

    public static Set<String> getAllLoginUserBySDCard(Context context) {
        // Returns the stored set itself, so callers should not modify it.
        return context.getSharedPreferences(LOGIN_USERS, 0).getStringSet("users", new HashSet<String>());
    }

    /** 最近登录的是游客（user_type 5） */
    public static boolean isGuestLogin(Context context) {
        // Reads a string user_type from the data file, not the int user_type kept in third_user.
        // Only "5" counts as a guest.
        return "5".equals(context.getSharedPreferences(DATA, 0).getString("user_type", ""));
    }
}
