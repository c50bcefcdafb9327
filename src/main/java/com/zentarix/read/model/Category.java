/*
 * Data holder for a category: cid is the service's id, text its name and keeps its count, with
 * username tying it to its owner; id has a setter but no getter.
 */
package com.zentarix.read.model;

/**
 * One of the user's categories and the number of keeps in it.
 */
public class Category {
	private String id;
	private String username;
	private String cid;
	private String text;
	private int keeps;

	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getKeeps() {
		return keeps;
	}
	public void setKeeps(int keeps) {
		this.keeps = keeps;
	}
}
