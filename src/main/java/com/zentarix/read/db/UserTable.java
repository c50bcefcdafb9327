/*
 * Defines the SQLite schema for the user table and maps one row back into a User. A row holds a
 * username with its token and secret, plus lastupdate: epoch milliseconds stored as text.
 * MyService reads lastupdate to decide whether to sync and which keeps are new, and rewrites it
 * after each keep sync.
 */
package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.User;

public final class UserTable implements BaseColumns {
	public static final String TABLE_NAME = "user";
	public static final String OWNER = "username";
	public static final String TOKEN = "token";
	public static final String SECRET = "secret";
	public static final String LASTUPDATETIME = "lastupdate";
	public static final String TAG = "CategoryTable";

	public static final String[] TABLE_COLUMNS = { _ID, OWNER, TOKEN, SECRET, LASTUPDATETIME };

	/**
	 * lastupdate is varchar, but MyService parses it with Long.valueOf. It must hold a millisecond
	 * count such as the one updateUser writes.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + BaseColumns._ID
			+ " Integer primary key AUTOINCREMENT, " 
			+ OWNER + " varchar(100), " 
			+ TOKEN + " varchar(100), " 
			+ SECRET + " varchar(100), " 
			+ LASTUPDATETIME + " varchar(50) " 
			+ ")";
			
	/**
	 * Reads the row the cursor already points at and does not move it. A null or empty cursor
	 * yields null.
	 */
	public static User parseCursor(Cursor cursor) {
		User ct = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return ct;
		}

		ct = new User();

		ct.setId(cursor.getInt(cursor.getColumnIndex(_ID)));	
		ct.setUsername(cursor.getString(cursor.getColumnIndex(OWNER)));
		ct.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
		ct.setSecret(cursor.getString(cursor.getColumnIndex(SECRET)));
		ct.setLastupdate(cursor.getString(cursor.getColumnIndex(LASTUPDATETIME)));
		return ct;
	}
}
