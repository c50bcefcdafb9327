/*
 * Text helpers: the host of a link, and the MD5 of bytes as lowercase hex.
 */
package com.zentarix.read.util;

import java.net.URI;
import java.security.MessageDigest;

public class StringUtil {

	/**
	 * The host of a link, or "" when it has none.
	 */
	public static String getHostName(String url) {
		try {
			// Trimmed first; a relative link such as a bare path has no host and gives "".
			String host = new URI(url.trim()).getHost();
			return host == null ? "" : host;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// %02x turns each byte, including negative ones, into two digits, so the result is
				// always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
