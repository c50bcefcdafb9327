package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.PageSource;

/**
 * Page data for a keep, linked by sid. Stored HTML and extracted content go in text columns, and
 * the thumbnail columns in varchar(100).
 */
public final class PageSourceTable implements BaseColumns {
	public static final String TABLE_NAME = "pagesource";
	public static final String SID = "sid";
	public static final String THUMB500 = "thumb500";
	public static final String THUMB160 = "thumb160";
	public static final String CONTENT = "content";
	public static final String HTML = "html";
	public static final String TAG = "CategoryTable";

	public static final String[] TABLE_COLUMNS = { _ID, SID,THUMB500, THUMB160, CONTENT, HTML };

	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + BaseColumns._ID
			+ " Integer primary key AUTOINCREMENT, " 
			+ SID + " varchar(20), "
			+ THUMB500 +" varchar(100), "
			+ THUMB160 + " varchar(100), " 
			+ CONTENT + " text, " 
			+ HTML + " text" + ")";

	/**
	 * Maps the current row to a PageSource, or returns null for a null or empty cursor. _ID is
	 * never read, so only sid identifies the result. Each column feeds the setter of its
	 * name.
	 */
	public static PageSource parseCursor(Cursor cursor) {
		PageSource ct = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return ct;
		}

		ct = new PageSource();

		ct.setSid(cursor.getString(cursor.getColumnIndex(SID)));	
		ct.setThumb500(cursor.getString(cursor.getColumnIndex(THUMB500)));
		ct.setThumb160(cursor.getString(cursor.getColumnIndex(THUMB160)));
		ct.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
		ct.setHtml(cursor.getString(cursor.getColumnIndex(HTML)));
		return ct;
	}
}
