/*
 * Defines the SQLite schema for a dbversion table holding an integer vcode, and reads that value
 * back into a Version.
 */
package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.Version;

public class VersionTable  implements BaseColumns{
	public static final String TABLE_NAME = "dbversion";
	public static final String VCODE = "vcode";

	public static final String TAG = "CategoryTable";

	public static final String[] TABLE_COLUMNS = { _ID, VCODE};

	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" 
			                                 + BaseColumns._ID+ " Integer primary key AUTOINCREMENT, " 
			                                 + VCODE +" Integer "
			                                 + ")";

	/**
	 * Copies only vcode and ignores _ID. A null or empty cursor returns null. A NULL vcode makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static Version parseCursor(Cursor cursor) {
		Version version = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return version;
		}

		version = new Version();

		version.setCode(Integer.valueOf(cursor.getString(cursor.getColumnIndex(VCODE))));
		return version;
	}
}
