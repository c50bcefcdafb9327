/*
 * Signs users in and registers them. login turns the sign-in data back into text for
 * registerSuccess, which takes only username, token and secret from it.
 */
package com.zentarix.read.controller;

import com.zentarix.read.model.Status;
import com.zentarix.read.model.User;
import com.zentarix.read.util.BaseExplan;
import com.zentarix.read.util.Json;

import org.json.JSONObject;

public class UserUtilityController extends Controller {
	private static final UserUtilityController instance = new UserUtilityController();

	public static UserUtilityController instance() {
		return instance;
	}

	/**
	 * Signs in. The user starts with lastupdate "0", so that the first sync pulls all its keeps.
	 */
	public User login(String username, String password) throws Exception {
		User u = registerSuccess(BaseExplan.getJsonData(post("user/login", "username", username, "password", password)).toString());
		u.setLastupdate("0");
		return u;
	}

	public Status register(String username, String password, String email) throws Exception {
		// Returns the status and data fields as they are, without checking the status, so the
		// caller decides what a failure means.
		Json j = new Json(BaseExplan.getStringNoData(post("user/register", "username", username, "password", password, "email", email)));
		Status s = new Status();
		s.setStatus(j.getInt("status"));
		s.setData(j.getString("data"));
		return s;
	}

	/**
	 * Reads the user out of the data of a successful sign-in or registration.
	 */
	public User registerSuccess(String data) throws Exception {
		Json j = new Json(new JSONObject(data));
		// id and lastupdate stay unset here.
		User u = new User();
		u.setUsername(j.getString("username"));
		u.setToken(j.getString("token"));
		u.setSecret(j.getString("secret"));
		return u;
	}
}
