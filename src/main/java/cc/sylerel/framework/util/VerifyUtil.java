/*
 * Validates phone-number strings with a regular expression; null is rejected.
 */
package cc.sylerel.framework.util;

import java.util.regex.Pattern;

public class VerifyUtil {
    /**
     * 是否为手机号：1 开头的 11 位数字
     */
    public static boolean isPhone(String s) {
        return s != null && Pattern.matches("^1\\d{10}$", s);
    }
}
