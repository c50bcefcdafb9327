/*
 * Pairs the integer status of a service answer with its data text; UserUtilityController.register
 * fills it.
 */
package com.zentarix.read.model;

/**
 * A status code from the service with the text of its "data" field ("" when it has none).
 */
public class Status {
	private int status;
	private String data;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
