/*
 * Plain holder of the session's fields; every string starts empty, so a fresh instance fails Check
 * until a name and token are set.
 */
package com.zentarix.read;

/**
 * The signed-in user's session, kept by StorageController and Reader.
 */
public class UserInfo {
	public String UserName = "";
	public String PassWord = "";
	public String NickName = "";
	public String Token = "";
	public String Secret = "";
	public String LastUpdateTime = "0";
	public boolean Sync = false;

	/**
	 * 是否已登录：用户名和令牌都不为空
	 */
	public boolean Check() {
		return UserName != null && UserName.length() > 0 && Token != null && Token.length() > 0;
	}
}
