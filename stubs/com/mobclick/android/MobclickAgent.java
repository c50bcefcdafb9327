/*
 * Stand-in for the analytics SDK's MobclickAgent, which no package registry serves: it reports
 * nothing and does nothing, so that the screens that call it run.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty, so no crash reporting gets installed.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
