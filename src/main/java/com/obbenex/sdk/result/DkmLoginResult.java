/*
 * Adds the logged-in user's info to the base code-and-message result; all three values are fixed
 * at construction and can only be read back.
 */
package com.obbenex.sdk.result;

import com.obbenex.sdk.bean.DkmUserInfo;

public class DkmLoginResult extends DkmBaseResult {
	private DkmUserInfo userInfo;

	public DkmLoginResult(int code, String message, DkmUserInfo userInfo) {
		super(code, message);
		this.userInfo = userInfo;
	}

	public DkmUserInfo getUserInfo() {
		return userInfo;
	}
}
