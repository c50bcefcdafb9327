/*
 * Singleton that posts the client name to app/version with the user's token and reads the integer
 * "version" field from the data of the answer.
 */
package com.zentarix.read.controller;

import com.zentarix.read.util.BaseExplan;
import com.zentarix.read.util.Json;

public class AppUtilityController extends Controller {
	private static final AppUtilityController instance = new AppUtilityController();

	public static AppUtilityController instance() {
		return instance;
	}

	/**
	 * The newest version of the app that the service has.
	 */
	public Integer getVersion(String client) throws Exception {
		return new Json(BaseExplan.getJsonData(post("app/version", "client", client))).getInt("version");
	}
}
