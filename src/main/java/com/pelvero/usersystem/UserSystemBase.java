/*
 * Bridges the Cocos2d-x game and a channel SDK. init stores the Activity and then calls the
 * subclass's initSDK, so initSDK can already use mActivity. update and gameEnd are shared helpers,
 * and each SDK action is left abstract for a subclass to implement.
 */
package com.pelvero.usersystem;

import android.app.Activity;

import com.flamingo.download.UpdateManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

//cocos与java代码交互的用户系统基类，子类通过继承实现各渠道SDK的抽象方法。
public abstract class UserSystemBase implements UserSystemConfig {
    protected Activity mActivity = null;

    public void init(Activity act) {
        mActivity = act;
        // initSDK runs only after mActivity is assigned. Methods called before init see mActivity
        // as null.
        initSDK();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void update(String url) {
        UpdateManager.getInstance(mActivity).startUpdate(url);
    }

    //在渲染线程上通知引擎结束
    public void gameEnd() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
               Cocos2dxHelper.nativeEnd();
            }
        });
    }

    //SDK初始化函数
    public abstract void initSDK();

    //支付接口
    public abstract void purchase(JSONObject jsonData);

    //登出接口(游戏主动登出、切换账号)
    public abstract void logout();

    //登录接口
    public abstract void login();

    //判断是否有用户中心
    public abstract boolean hasUserCenter();

    //打开渠道的用户中心
    public abstract void openUserCenter();

    //额外的接口实现:角色选择后提交角色信息,渠道登录等
    //参数说明:
    //flag为事件标识
    //msg使用json协议
    public abstract void extraAPI(int flag, String msg);

    //获取渠道ID
    public abstract String getChannelId();
}
