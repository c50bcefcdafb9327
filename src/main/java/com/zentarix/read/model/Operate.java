/*
 * Row of the pending-operations queue. id is its local key for delete and update, kid is the keep,
 * type is "read", "star" or "delete", and statu is the value to send, as ShowActivity.addOperate
 * fills them.
 */
package com.zentarix.read.model;

/**
 * A queued read, star or delete of one keep, sent to the service by the next sync.
 */
public class Operate {
	private int id;
	private String username;
	private String kid;
	private String type;
	private int statu;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getStatu() {
		return statu;
	}
	public void setStatu(int statu) {
		this.statu = statu;
	}
}
