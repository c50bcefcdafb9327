/*
 * Parses a keep's time in the device's default time zone; text that doesn't match the pattern
 * throws ParseException.
 */
package com.zentarix.read.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

	/**
	 * A keep's time, "yyyy-MM-dd HH:mm:ss", in milliseconds since the epoch.
	 */
	public static long getTime(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}
}
