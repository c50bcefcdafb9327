/*
 * Maps UserInfo fields to keys of one private SharedPreferences file and back. The last known
 * version is stored there apart from the user, so removing the user leaves it.
 */
package com.zentarix.read.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentarix.read.UserInfo;

/**
 * Keeps the signed-in user and the last known service version in SharedPreferences.
 */
public class StorageController {
	private static final String PREFS = "reader";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static UserInfo getUser(Context context) {
		SharedPreferences p = prefs(context);
		// With nothing stored, every string is empty, lastupdate is "0" and sync is false, so the
		// result is never null but fails Check.
		UserInfo u = new UserInfo();
		u.UserName = p.getString("username", "");
		u.PassWord = p.getString("password", "");
		u.NickName = p.getString("nickname", "");
		u.Token = p.getString("token", "");
		u.Secret = p.getString("secret", "");
		u.LastUpdateTime = p.getString("lastupdate", "0");
		u.Sync = p.getBoolean("sync", false);
		return u;
	}

	public static void setUser(Context context, UserInfo u) {
		// commit writes at once and blocks the calling thread until the file is saved.
		prefs(context).edit().putString("username", u.UserName).putString("password", u.PassWord)
				.putString("nickname", u.NickName).putString("token", u.Token).putString("secret", u.Secret)
				.putString("lastupdate", u.LastUpdateTime).putBoolean("sync", u.Sync).commit();
	}

	public static void removeUser(Context context) {
		prefs(context).edit().remove("username").remove("password").remove("nickname").remove("token")
				.remove("secret").remove("lastupdate").remove("sync").commit();
	}

	public static int getVersion(Context context) {
		// 0 until setVersion has run once.
		return prefs(context).getInt("version", 0);
	}

	public static void setVersion(Context context, int version) {
		prefs(context).edit().putInt("version", version).commit();
	}
}
