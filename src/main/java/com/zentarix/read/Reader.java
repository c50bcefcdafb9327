/*
 * Keeps the running app in a static field and the current user in memory, loaded from
 * SharedPreferences at start, for screens and controllers to read or replace.
 */
package com.zentarix.read;

import android.app.Application;

import com.zentarix.read.controller.StorageController;

/**
 * The application: it holds the current user's session for the screens and the sync service.
 */
public class Reader extends Application {
	public static Reader instance;
	// 客户端版本号
	public static int version = 40;
	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		userInfo = StorageController.getUser(this);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Changes memory only; StorageController.setUser is what writes the prefs.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void removeUserInfo() {
		userInfo = null;
	}

	/**
	 * 是否有已登录的用户
	 */
	public boolean isConnected() {
		return userInfo != null && userInfo.Check();
	}
}
