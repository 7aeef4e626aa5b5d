package com.pelvero;

/**
 * 扩展api常量
 */
public class ExtraApiConstants {

    /**************************** 以下为扩展api常数，游戏端定义时不可冲突 **************************/
    //游戏客户端->服务端

    /**
     * 记录角色创建
     */
    public static final int SDK_RECORD_CREATE_ROLE = 100;

    /**
     * 记录进入服务器
     */
    public static final int SDK_RECORD_ENTER_SERVER = 101;

    /**
     * 记录角色升级
     */
    public static final int SDK_RECORD_LEVEL_UPDATE = 102;

    /**
     * 记录登录验证
     */
    public static final int SDK_LOGIN_VERIFICATION = 103;

    /**
     * 记录充值
     */
    public static final int SDK_RECORD_PAY = 104;

    /**
     * 记录消费
     */
    public static final int SDK_RECORD_CONSUME = 105;

    /**
     * 查询用户是否通过了实名认证
     */
    public static final int SDK_GET_USER_CERTIFICATION = 106;

    /**
     * 注册帐号,完成新手引导
     */
    public static final int SDK_REGISTER_ACCOUNTS = 200;

    /**
     * 登录游戏,进入游戏
     */
    public static final int SDK_LOGIN_SDK = 201;


    /**
     * 开启facebook分享
     */
    public static final int SDK_FB_BTN = 300;

    /**
     * facebook分享带一张图片
     */
    public static final int SDK_FB_SHARE_IMG_ACTION = 310;

    /**
     * 渠道事件统计
     */
    public static final int JH_EVENT_TRACK = 312;

    /**
     * 打开客服
     */
    public static final int SDK_OPEN_CUSTOMERSERVICE = 150;


}
