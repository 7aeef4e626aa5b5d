/*
 * Eager singleton whose hooks only write a debug log line. The ext arguments are not used, and
 * only the login-success hook logs its userId.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 登录、注册漏斗统计：只记日志
 */
public class AKStatistics {

	private static AKStatistics sInstance = new AKStatistics();

	public static AKStatistics getInstance() {
		return sInstance;
	}

	public void onLoginInter(String ext) {
		AKLogUtil.d("AKStatistics onLoginInter");
	}

	public void onLoginBtn(String ext) {
		AKLogUtil.d("AKStatistics onLoginBtn");
	}

	public void setLoginSuccessBusiness(String userId) {
		AKLogUtil.d("AKStatistics login success " + userId);
	}

	public void onRegisterInter(String ext) {
		AKLogUtil.d("AKStatistics onRegisterInter");
	}

	public void onRegisterBtn(String ext) {
		AKLogUtil.d("AKStatistics onRegisterBtn");
	}
}
