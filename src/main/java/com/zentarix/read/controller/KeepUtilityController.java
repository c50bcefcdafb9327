/*
 * Client for the keep endpoints: adding, looking up, listing, deleting, and marking keeps read or
 * starred. Each call posts through Controller.post and unpacks the body with BaseExplan. Single
 * keeps go through parse and yes/no answers through ok, and getPages also sets the shared NEXT
 * flag that paging code reads.
 */
package com.zentarix.read.controller;

import com.zentarix.read.model.Keep;
import com.zentarix.read.util.BaseExplan;
import com.zentarix.read.util.Json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class KeepUtilityController extends Controller {
	private static final KeepUtilityController instance = new KeepUtilityController();

	public static KeepUtilityController instance() {
		return instance;
	}

	/**
	 * Keeps a page that the service already holds, by its sid.
	 */
	public Keep keep(String sid) throws Exception {
		return parse(BaseExplan.getJsonData(post("keep/add", "sid", sid)));
	}

	public Keep keep(String url, String sid, String referer, String type, String title, String description,
			String cid, String tags, String picture, boolean share, String sites) throws Exception {
		// share goes as the text "true" or "false", and post sends any null field as empty.
		return parse(BaseExplan.getJsonData(post("keep/add", "url", url, "sid", sid, "referer", referer, "type", type,
				"title", title, "description", description, "cid", cid, "tags", tags, "picture", picture,
				"share", String.valueOf(share), "sites", sites)));
	}

	/**
	 * The service looks the page up; its "keeped" is 1 when the user has kept it already.
	 */
	public Keep getUrl(String url) throws Exception {
		return parse(BaseExplan.getKeepDataFromUrl(post("keep/lookup", "url", url)));
	}

	public boolean delete(String kid) throws Exception {
		// delete, update and updateStar report true only when the answer's status is 1.
		return ok(post("keep/delete", "kid", kid));
	}

	public boolean update(String kid, int statu) throws Exception {
		return ok(post("keep/read", "kid", kid, "status", String.valueOf(statu)));
	}

	public boolean updateStar(String kid, int statu) throws Exception {
		return ok(post("keep/star", "kid", kid, "status", String.valueOf(statu)));
	}

	/**
	 * One page of the user's keeps, newest first; NEXT tells whether another page follows, and is
	 * false when the service can't be reached.
	 */
	public ArrayList<Keep> getPages(String cid, String tags, String type, int read, int star, int skip, int limit)
			throws Exception {
		// Cleared before the request, so that any exception on the way leaves NEXT false.
		NEXT = false;
		String body = post("keep/list", "cid", cid, "tags", tags, "type", type, "read", String.valueOf(read), "star",
				String.valueOf(star), "skip", String.valueOf(skip), "limit", String.valueOf(limit));
		JSONArray list = BaseExplan.getArrayData(body);
		ArrayList<Keep> keeps = new ArrayList<Keep>();
		for (int i = 0; i < list.length(); i++) {
			keeps.add(parse(list.getJSONObject(i)));
		}
		// The same body is read twice: its array gives the keeps and its data object gives the
		// next flag.
		NEXT = new Json(BaseExplan.getJsonData(body)).getBoolean("next");
		return keeps;
	}

	private static boolean ok(String body) throws Exception {
		// Any status other than 1, including 0, counts as failure.
		return new Json(BaseExplan.getStringNoData(body)).getInt("status") == 1;
	}

	/**
	 * Copies each service field onto a Keep by name, with appid and appname mapped to app_id and
	 * app_name; the local id is left unset.
	 */
	private static Keep parse(JSONObject o) {
		Json j = new Json(o);
		Keep k = new Keep();
		k.setKid(j.getString("kid"));
		k.setSid(j.getString("sid"));
		k.setUrl(j.getString("url"));
		k.setReferer(j.getString("referer"));
		k.setCid(j.getString("cid"));
		k.setTitle(j.getString("title"));
		k.setDescription(j.getString("description"));
		k.setPicture(j.getString("picture"));
		k.setApp_id(j.getInt("appid"));
		k.setApp_name(j.getString("appname"));
		k.setPrivacy(j.getInt("privacy"));
		k.setStar(j.getInt("star"));
		k.setType(j.getString("type"));
		k.setRead(j.getInt("read"));
		k.setMinitype(j.getString("minitype"));
		k.setTime(j.getString("time"));
		k.setTags(j.getString("tags"));
		k.setCache(j.getInt("cache"));
		k.setKeeped(j.getInt("keeped"));
		return k;
	}
}
