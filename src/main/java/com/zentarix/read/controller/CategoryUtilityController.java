/*
 * Fetches the signed-in user's categories from category/list and turns each element of the data
 * array into a Category.
 */
package com.zentarix.read.controller;

import com.zentarix.read.model.Category;
import com.zentarix.read.util.BaseExplan;
import com.zentarix.read.util.Json;

import org.json.JSONArray;

import java.util.ArrayList;

public class CategoryUtilityController extends Controller {
	private static final CategoryUtilityController instance = new CategoryUtilityController();

	public static CategoryUtilityController instance() {
		return instance;
	}

	/**
	 * The user's categories with their counts; the sync asks for all of them (skip and limit 0).
	 */
	public ArrayList<Category> list(String username, String type, int skip, int limit) throws Exception {
		JSONArray list = BaseExplan.getArrayData(post("category/list"));
		ArrayList<Category> categorys = new ArrayList<Category>();
		// Each element's cid, name and count fill the category's cid, text and keeps, and the
		// given username goes on all of them; an empty array gives an empty list.
		for (int i = 0; i < list.length(); i++) {
			Json j = new Json(list.getJSONObject(i));
			Category c = new Category();
			c.setUsername(username);
			c.setCid(j.getString("cid"));
			c.setText(j.getString("name"));
			c.setKeeps(j.getInt("count"));
			categorys.add(c);
		}
		return categorys;
	}
}
