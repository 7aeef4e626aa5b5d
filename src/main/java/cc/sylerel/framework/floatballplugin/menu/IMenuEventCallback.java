/*
 * Defines the actions the user-center menu can ask its host to perform, such as verification
 * codes, password changes, logout, real-name checks, phone binding and event upload. Most methods
 * take the DkmUserInfo they act for. The String-returning ones give a value back to the caller; in
 * MenuManager each of these comes from a Module getter. The void ones report no result through
 * this interface.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.content.Context;

import com.obbenex.sdk.bean.DkmUserInfo;

import java.util.HashMap;

/**
 * 用户操作时处理函数，跟用户中心相关操作可由此处理
 */
public interface IMenuEventCallback {

	// 送验证码
	void setIdentifyingCode(DkmUserInfo userEntity, String phoneNum, String codeType);

	// 我的邮件
	String onMyEmail(DkmUserInfo userEntity);

	// 通过电话修改密码
	void onModifyPasswordByMob(DkmUserInfo userEntity, String code,
                               String phoneNum, String pass);

	// 通过原密码修改新密码
	void onModifyPasswordByOld(DkmUserInfo userEntity, String pass_old,
                               String pass_new);

	// 注销
	void onLogout();

	// 官网
	String onGameRootWeb(DkmUserInfo userEntity);

	// 礼包
	String onGameGift(DkmUserInfo userEntity);

	// 实名认证
	void onCertification(DkmUserInfo userEntity, String name, String cardID);

	/**
	 * Takes a verification code, phone number and new password together for one binding request.
	 */
	void onBindPhone(DkmUserInfo userEntity, String verCode, String phoneNum,
                     String newPwd);

	// 在线提问
	String getServerOnlineAskH5Url(DkmUserInfo userEntity);

	// 服务主页
	String getServerPrefectureH5Url(DkmUserInfo userEntity);

	// 电话咨询
	void callServerPhone(Context context, DkmUserInfo userEntity);

	// 数据上报
	void upEvent(String evt_name,HashMap<String,Object> map);

	/**
	 * Takes a local user id rather than DkmUserInfo and returns nothing, so the number never comes
	 * back through this call.
	 */
	void getBindPhoneNum(String localUId);
}
