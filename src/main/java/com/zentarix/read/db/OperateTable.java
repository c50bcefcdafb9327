/*
 * Defines the SQLite schema for the operate table, a per-user queue of pending actions on a kid,
 * and maps one row back into an Operate. MyService replays each row as a delete, a star or another
 * update using ostatu, and deletes the row once the remote call succeeds.
 */
package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.Operate;

public final class OperateTable implements BaseColumns{
	public static final String TABLE_NAME = "operate";
	public static final String OWNER = "username";
	public static final String O_KID = "kid";
	public static final String O_TYPE = "otype";
	public static final String O_STATU="ostatu";
	
	public static final String TAG = "OperateTable";
	
	public static final String[] TABLE_COLUMNS ={
		_ID,OWNER,O_KID,O_TYPE,O_STATU
	};
	
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
		+ BaseColumns._ID + " Integer primary key AUTOINCREMENT, "
		+ OWNER + " varchar(100), "
		+ O_KID + " varchar(50), "
		+ O_TYPE + " varchar(10), "
		+ O_STATU+" Integer "+
		")";
	
	/**
	 * Reads the row the cursor already points at and does not move it. A null or empty cursor
	 * yields null.
	 */
	public static Operate parseCursor(Cursor cursor) {
		Operate ct = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return ct;
		}

		ct = new Operate();

		// _ID is read as an int here, while CategoryTable keeps it as a string.
		ct.setId(cursor.getInt(cursor.getColumnIndex(_ID)));	
		ct.setUsername(cursor.getString(cursor.getColumnIndex(OWNER)));
		ct.setKid(cursor.getString(cursor.getColumnIndex(O_KID)));
		ct.setType(cursor.getString(cursor.getColumnIndex(O_TYPE)));
		// ostatu must hold integer text, or Integer.valueOf throws NumberFormatException.
		ct.setStatu(Integer.valueOf(cursor.getString(cursor.getColumnIndex(O_STATU))));
		return ct;
	}
}
