/*
 * Data holder for a signed-in user. UserUtilityController fills username, token and secret from
 * the service and sets lastupdate on login; id has a setter only.
 */
package com.zentarix.read.model;

/**
 * The signed-in user as the service returns it and the user table stores it.
 */
public class User {
	private int id;
	private String username;
	private String token;
	private String secret;
	private String lastupdate;

	public void setId(int id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
}
