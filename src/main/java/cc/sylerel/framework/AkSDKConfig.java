/*
 * Process-wide mutable state held in static fields. The string fields start as empty strings,
 * while AK_INITDATA and onEnterRoleInfo stay null until something assigns them.
 */
package cc.sylerel.framework;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkRoleParam;

/**
 * SDK 运行时的全局数据：登录用户、初始化返回数据、当前角色
 */
public class AkSDKConfig {
    public static String sUid = "";
    public static String sAccount = "";
    public static String sNewUid = "";
    public static String sToken = "";
    public static String sUserName = "";
    // 初始化接口返回的 data
    public static JSONObject AK_INITDATA;
    // 最近一次上报的角色信息
    public static AkRoleParam onEnterRoleInfo;
}
