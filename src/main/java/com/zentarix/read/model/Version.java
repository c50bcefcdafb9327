/*
 * Holds one int code; a new instance reads 0 until setCode runs.
 */
package com.zentarix.read.model;

/**
 * The version code of the local database, 0 when none is stored.
 */
public class Version {
	private int code;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
}
