/*
 * Wraps an org.json JSONObject and reads typed values without throwing. Every getter swallows
 * lookup and conversion errors and returns a fixed default instead, such as an empty string, zero,
 * false or an empty array. Callers therefore cannot tell a missing key from a stored default.
 */
package com.zentarix.read.util;

import java.math.BigInteger;
import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
	private JSONObject json;

	public Json(JSONObject json) {
		this.json = json;
	}

	public String getString(String key) {
		String r = "";
		try {
			r = json.getString(key);
		} catch (Exception e) {
		}
		return r;
	}

	public Integer getInt(String key) {
		Integer r = 0;
		try {
			r = json.getInt(key);
		} catch (Exception e) {
		}

		return r;
	}

	public Boolean getBoolean(String key) {
		Boolean r = false;
		try {
			r = json.getBoolean(key);
		} catch (Exception e) {
		}
		return r;
	}

	public Double getDouble(String key) {
		Double r = 0.0;
		try {
			r = json.getDouble(key);
		} catch (Exception e) {
		}

		return r;
	}

	public Date getDate(String key) {
		Date r = new Date(109, 2, 9);
		try {
			r = Date.valueOf(json.getString(key));
		} catch (Exception e) {
		}
		return r;
	}

	public BigInteger getBigInteger(String key) {
		BigInteger r = BigInteger.ZERO;
		try {
			r = BigInteger.valueOf(json.getInt(key));
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * If any element cannot be read as a string, the whole result is discarded and an empty array
	 * is returned.
	 */
	public String[] getStrings(String key) {
		String r[] = {};
		try {
			JSONArray array = json.getJSONArray(key);
			r = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				r[i] = array.getString(i);
			}
		} catch (Exception e) {
			r = new String[0];
		}
		return r;
	}

	/**
	 * Joins the elements with a comma after each one, so ["a","b"] gives "a,b,". On error, any
	 * partial text is dropped.
	 */
	public String getStringByArray(String key) {
		String r = "";
		try {
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				r += array.getString(i) + ",";
			}
		} catch (Exception e) {
			r = "";
		}
		return r;
	}
}
