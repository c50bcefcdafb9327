/*
 * Defines the SQLite schema for the category table and turns one of its rows back into a Category.
 * Each category row belongs to one username, has a cid and a name, and stores a keepcount that
 * MyService recomputes after each sync.
 */
package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.Category;

public final class CategoryTable implements BaseColumns{
	public static final String TABLE_NAME = "category";
	public static final String OWNER = "username";
	public static final String CID = "cid";
	public static final String NAME="name";
	public static final String KEEPCOUNT="keepcount";
	public static final String TAG = "CategoryTable";
	
	/**
	 * Same order as CREATE_TABLE. parseCursor looks each column up by name, so any query passed to
	 * it must include all of these.
	 */
	public static final String[] TABLE_COLUMNS ={
		_ID,OWNER,CID,NAME,KEEPCOUNT
	};
	
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
		+ BaseColumns._ID + " Integer primary key AUTOINCREMENT, "
		+ OWNER + " varchar(100), "
		+ CID + " varchar(100), "
		+ NAME + " varchar(100), "
		+ KEEPCOUNT+" Integer "+
		")";
	
	/**
	 * Reads the row the cursor already points at and does not move it, unlike
	 * KeepsTable.parseCursor. A null or empty cursor yields null.
	 */
	public static Category parseCursor(Cursor cursor) {
		Category ct = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return ct;
		}

		ct = new Category();

		ct.setId(cursor.getString(cursor.getColumnIndex(_ID)));	
		ct.setUsername(cursor.getString(cursor.getColumnIndex(OWNER)));
		ct.setCid(cursor.getString(cursor.getColumnIndex(CID)));
		ct.setText(cursor.getString(cursor.getColumnIndex(NAME)));
		// keepcount must hold integer text. NULL or non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		ct.setKeeps(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEEPCOUNT))));
		return ct;
	}
}
