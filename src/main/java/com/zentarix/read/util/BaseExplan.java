/*
 * Static helpers that parse a JSON response string with org.json and return a fixed part of it:
 * the "data" object, the "source" object, the whole object, or an array. Each call parses its
 * input afresh and lets parse or missing-key exceptions reach the caller.
 */
package com.zentarix.read.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseExplan {

	public static JSONArray getArrayData(String str) throws Exception {
		JSONObject json = new JSONObject(str);
		JSONObject d = json.getJSONObject("data");
		// The "list" value is read with getString and parsed again, so it must be a JSON array or
		// the text of one.
		JSONArray jo = new JSONArray(d.getString("list"));
		return jo;
	}

	public static JSONArray getArrayDataNoList(String str) throws Exception {
		JSONObject json = new JSONObject(str);
		JSONArray jo = new JSONArray(json.getString("data"));
		return jo;
	}

	public static JSONObject getJsonData(String str) throws Exception {
		JSONObject d = new JSONObject(str).getJSONObject("data");
		return d;
	}

	public static JSONObject getStringData(String str) throws Exception {
		JSONObject d = new JSONObject(str).getJSONObject("data");
		return d;
	}

	public static JSONObject getStringNoData(String str) throws Exception {
		JSONObject d = new JSONObject(str);
		return d;
	}

	public static JSONObject getKeepDataFromUrl(String str) throws Exception {
		JSONObject d = new JSONObject(str).getJSONObject("source");
		return d;
	}

}
