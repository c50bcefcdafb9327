/*
 * Fetches a kept page from the service by sid and url: getHtml returns the "html" field and
 * getContent the "text" field of the answer, both posted with the user's token.
 */
package com.zentarix.read.controller;

import com.zentarix.read.util.BaseExplan;
import com.zentarix.read.util.Json;

/**
 * The page of a kept source: its html and its text.
 */
public class PageSourceController extends Controller {
	private static final PageSourceController instance = new PageSourceController();

	public static PageSourceController instance() {
		return instance;
	}

	public String getHtml(String sid, String url) throws Exception {
		return new Json(BaseExplan.getStringData(post("source/html", "sid", sid, "url", url))).getString("html");
	}

	public String getContent(String sid, String url) throws Exception {
		return new Json(BaseExplan.getStringData(post("source/text", "sid", sid, "url", url))).getString("text");
	}
}
