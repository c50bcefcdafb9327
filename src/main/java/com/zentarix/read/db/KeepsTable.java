/*
 * Defines the SQLite schema for the keeps table and maps one row back into a Keep. Each row is one
 * saved page for an owner, identified remotely by kid and sid. It also holds the page's url,
 * category cid, text fields and the integer flags privacy, star, read and cache. MyService sets
 * cache to 1 once it has stored the page's html and content. It compares time against the user's
 * lastupdate to find new keeps.
 */
package com.zentarix.read.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.zentarix.read.model.Keep;

public class KeepsTable implements BaseColumns {
	public static final String TABLE_NAME = "keeps";
	public static final String OWNER = "owner";
	public static final String K_KID = "kid";
	public static final String K_SID = "sid";
	public static final String K_URL = "url";
	public static final String K_REFERER = "referer";
	public static final String K_CID = "cid";
	public static final String K_TITLE = "title";
	public static final String K_DESC = "description";
	public static final String K_PICTURE = "picture";
	public static final String K_APPID = "appid";
	public static final String K_APPNAME = "appname";
	public static final String K_CACHE = "cache";
	public static final String K_PRIVACY = "privacy";
	public static final String K_STAR = "star";
	public static final String K_TYPE = "type";
	public static final String K_READ = "read";
	public static final String K_MINITYPE = "minitype";
	public static final String K_TIME = "time";
	public static final String K_TAGS = "tags";

	public static final String TAG = "SourceTable";

	public static final int MAX_ROW_NUM = 20000;

	/**
	 * Same order as CREATE_TABLE. parseCursor resolves columns by name, so the order matters only
	 * to callers that index by position.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, OWNER, K_KID, K_SID, K_URL, K_REFERER, K_CID, K_TITLE, K_DESC,
			 K_PICTURE,K_APPID, K_APPNAME,K_PRIVACY, K_STAR, K_TYPE,K_READ,K_MINITYPE,K_TIME,K_TAGS,K_CACHE };

	/**
	 * time is stored as text. MyService turns it into a number with TimeUtil.getTime before
	 * comparing it with the user's lastupdate.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID
			+ " Integer primary key AUTOINCREMENT," 
			+ OWNER + " varchar(100), " 
			+ K_KID + " varchar(100), " 
			+ K_SID + " varchar(100), " 
			+ K_URL	+ " varchar(300), " 
			+ K_REFERER	+ " varchar(100), " 
			+ K_CID + " varchar(100), " 
			+ K_TITLE + " varchar(200), " 
			+ K_DESC + " text, " 
			+ K_PICTURE	+ " varchar(100), "		
			+ K_APPID	+ " varchar(50), "
			+ K_APPNAME	+ " varchar(50),"
			+ K_PRIVACY+" integer, "
			+ K_STAR+" integer, "
			+ K_TYPE+" varchar(30), "
			+ K_READ + " integer, "
			+ K_MINITYPE + " varchar(30), "
			+ K_TIME + " varchar(30), "
			+ K_TAGS + " varchar(300), "
			+ K_CACHE + " integer "			
			+ ")";

	/**
	 * Builds a Keep from one row and returns null for a null or empty cursor. The owner column is
	 * not copied into the Keep. Callers such as MyService pass the username separately when
	 * writing keeps back.
	 */
	public static Keep parseCursor(Cursor cursor) {
		Keep keep = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return keep;
		} else if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		keep = new Keep();
		keep.setId(cursor.getString(cursor.getColumnIndex(_ID)));
		keep.setKid(cursor.getString(cursor.getColumnIndex(K_KID)));
		keep.setSid(cursor.getString(cursor.getColumnIndex(K_SID)));
		keep.setUrl(cursor.getString(cursor.getColumnIndex(K_URL)));
		keep.setReferer(cursor.getString(cursor.getColumnIndex(K_REFERER)));
		keep.setCid(cursor.getString(cursor.getColumnIndex(K_CID)));
		keep.setTitle(cursor.getString(cursor.getColumnIndex(K_TITLE)));
		keep.setDescription(cursor.getString(cursor.getColumnIndex(K_DESC)));
		keep.setPicture(cursor.getString(cursor.getColumnIndex(K_PICTURE)));
		// appid is a varchar column but must hold decimal digits. Integer.parseInt throws
		// NumberFormatException on NULL or non-numeric text, and the privacy, star, read and cache
		// reads below behave the same way.
		keep.setApp_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(K_APPID))));
		keep.setApp_name(cursor.getString(cursor.getColumnIndex(K_APPNAME)));
		keep.setPrivacy(Integer.parseInt(cursor.getString(cursor.getColumnIndex(K_PRIVACY))));
		keep.setStar(Integer.parseInt(cursor.getString(cursor.getColumnIndex(K_STAR))));
		keep.setType(cursor.getString(cursor.getColumnIndex(K_TYPE)));
		keep.setRead(Integer.parseInt(cursor.getString(cursor.getColumnIndex(K_READ))));
		keep.setMinitype(cursor.getString(cursor.getColumnIndex(K_MINITYPE)));
		keep.setTime(cursor.getString(cursor.getColumnIndex(K_TIME)));
		keep.setTags(cursor.getString(cursor.getColumnIndex(K_TAGS)));
		keep.setCache(Integer.parseInt(cursor.getString(cursor.getColumnIndex(K_CACHE))));
		return keep;
	}
	

}
