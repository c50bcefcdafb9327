/*
 * Data holder for one keep, filled by KeepUtilityController.parse and read by the screens. kid
 * names the user's keep and sid the page, and ShowActivity looks up the cached text by that sid.
 */
package com.zentarix.read.model;

/**
 * A saved link: the page (sid) that the user kept (kid), with its read, star and cache state.
 */
public class Keep {
	/**
	 * Local id, set but with no getter.
	 */
	private String id;
	private String kid;
	private String sid;
	private String url;
	private String referer;
	private String cid;
	private String title;
	private String description;
	private String picture;
	private int app_id;
	private String app_name;
	private int privacy;
	/**
	 * star and read hold 0 or 1; ShowActivity flips star and sets read to 1 on first view.
	 */
	private int star;
	private String type;
	private int read;
	private String minitype;
	private String time;
	private String tags;
	/**
	 * cache, keeped and the other ints read 0 until parse sets them.
	 */
	private int cache;
	private int keeped;

	public void setId(String id) {
		this.id = id;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getReferer() {
		return referer;
	}
	public void setReferer(String referer) {
		this.referer = referer;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		// Never returns null; a missing description reads as "" so that callers can show it
		// without a check.
		return description == null ? "" : description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getApp_id() {
		return app_id;
	}
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public String getMinitype() {
		return minitype;
	}
	public void setMinitype(String minitype) {
		this.minitype = minitype;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getCache() {
		return cache;
	}
	public void setCache(int cache) {
		this.cache = cache;
	}
	public int getKeeped() {
		return keeped;
	}
	public void setKeeped(int keeped) {
		this.keeped = keeped;
	}
}
