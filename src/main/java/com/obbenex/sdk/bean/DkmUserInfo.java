/*
 * Holds the logged-in account's data as a plain mutable bean: setters store values without checks
 * and getters hand them back. Every String field starts as "", so a new object reads empty strings
 * rather than null. Some fields (specialUser, userStatus, channelId, gameId, mobile) have setters
 * but no getters here.
 */
package com.obbenex.sdk.bean;

/**
 * 登录用户信息
 */
public class DkmUserInfo {
	private String userId = "";
	private String userName = "";
	private String specialUser = "";
	/**
	 * Starts at 0 until set, as do bindPhone, userType and idCheck.
	 */
	private int userStatus;
	private String nickName = "";
	private String channelId = "";
	private String gameId = "";
	private String password = "";
	private String token = "";
	private String sdkToken = "";
	/**
	 * Starts false.
	 */
	private boolean mobile;
	private int bindPhone;
	private int userType;
	private int idCheck;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setSpecialUser(String specialUser) { this.specialUser = specialUser; }
	public void setUserStatus(int userStatus) { this.userStatus = userStatus; }
	public String getNickName() { return nickName; }
	/**
	 * Only this setter turns null into "", so with the "" start value getNickName never returns
	 * null. The other String setters store null as given.
	 */
	public void setNickName(String nickName) { this.nickName = nickName == null ? "" : nickName; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public void setGameId(String gameId) { this.gameId = gameId; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getSdkToken() { return sdkToken; }
	public void setSdkToken(String sdkToken) { this.sdkToken = sdkToken; }
	public void setMobile(boolean mobile) { this.mobile = mobile; }
	public int getBindPhone() { return bindPhone; }
	public void setBindPhone(int bindPhone) { this.bindPhone = bindPhone; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getIdCheck() { return idCheck; }
	public void setIdCheck(int idCheck) { this.idCheck = idCheck; }
}
