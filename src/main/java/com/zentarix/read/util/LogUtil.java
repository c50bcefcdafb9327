/*
 * Writes the tag and message to Android's info-level log, whatever the device model.
 */
package com.zentarix.read.util;

import android.os.Build;
import android.util.Log;

public class LogUtil {
	public static void Log(String tag,String msg){
		if ("google_sdk".equals(Build.MODEL)) {
			Log.i(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}
}
