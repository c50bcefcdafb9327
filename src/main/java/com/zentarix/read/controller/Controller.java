/*
 * Base of the service clients. Every subclass call goes through post, which builds a form-encoded
 * POST that always starts with the current user's token and returns the raw body for BaseExplan to
 * unpack. The two static flags are shared by the sync and the screens.
 */
package com.zentarix.read.controller;

import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the read-later service. Its address is the setting "reader.server", by default the
 * real service.
 */
public class Controller {
	// 首页正在同步
	public static boolean synced = false;
	// 服务端是否还有下一页
	public static boolean NEXT = false;

	public static String server() {
		return System.getProperty("reader.server", "http://m.reader.example/");
	}

	/**
	 * Posts the fields (name, value, name, value...) with the signed-in user's token and returns
	 * the body of the answer.
	 */
	protected static String post(String path, String... fields) throws IOException {
		UserInfo u = Reader.instance.getUserInfo();
		// With no user, the token is sent empty. Fields come in name/value pairs, a trailing odd
		// name is skipped, and a null value is sent empty; post("keep/delete", "kid", "k1") with
		// token "t" sends token=t&kid=k1.
		StringBuilder form = new StringBuilder("token=").append(u == null ? "" : URLEncoder.encode(u.Token, "UTF-8"));
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// An error status makes HttpURLConnection throw an IOException here, so callers see
		// failures as exceptions rather than bodies.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
