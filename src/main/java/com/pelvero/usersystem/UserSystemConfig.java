/*
 * Lists the kinds of action that the user system reports back to the C++ layer.
 */
package com.pelvero.usersystem;

//用户系统的配置: 回调给c++层的动作类型
public interface UserSystemConfig {
    enum USAction {
        kActionInit,
        kActionLogin,
        kActionLogout,
        kActionPurchase,
        kActionExtraApi
    }
}
