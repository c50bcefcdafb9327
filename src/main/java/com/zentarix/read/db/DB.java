/*
 * Stores a reading app's saved items, categories, page sources, users, pending operations and a
 * schema version in one SQLite file at a fixed path. Every public method opens that file itself
 * with openOrCreateDatabase, runs its statements and closes it before returning, so no connection
 * or cursor outlives a call and the file is the only shared state. createDataBase checks whether
 * the file opens and, if it does not, builds all six tables through createTable and records
 * DATABASE_VERSION in dbversion; the other methods assume those tables exist. Rows are turned into
 * ContentValues by the private make*Values helpers and read back through the parseCursor methods
 * of the *Table classes, so column names must agree across createTable, the helpers and those
 * parsers.
 */
package com.zentarix.read.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zentarix.read.model.Category;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.Operate;
import com.zentarix.read.model.PageSource;
import com.zentarix.read.model.User;
import com.zentarix.read.model.Version;
import com.zentarix.read.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DB {

	/**
	 * Written into the single dbversion row by createTable; checkUpgrade returns the stored value
	 * and updateVersion overwrites it.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public static final String DB_NAME = "ikuread.db";
	
	/**
	 * Absolute directory of the database file; every method builds its path as DB_PATH + DB_NAME
	 * instead of asking the Context.
	 */
	public static final String DB_PATH = "/data/data/com.zentarix.read/databases/";
	

	
	
	/**
	 * Removes all six tables, dbversion included; IF EXISTS lets it run on a file where some or
	 * all of them were never made. The file stays on disk, so checkDataBase still reports it
	 * present and createDataBase will not rebuild the tables until the file itself is deleted.
	 */
	public void dropAllTables(){
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		
		String sqlString = "DROP TABLE IF EXISTS keeps";
		
			mDb.execSQL(sqlString);
		
		
		String sqlString2 = "DROP TABLE IF EXISTS category";
		
			mDb.execSQL(sqlString2);
		
		
		String sqlString3 = "DROP TABLE IF EXISTS pagesource";
		
			mDb.execSQL(sqlString3);
		
		
		String sqlString4 = "DROP TABLE IF EXISTS user";
		
			mDb.execSQL(sqlString4);
		
		
		String sqlString5 = "DROP TABLE IF EXISTS operate";
		
			mDb.execSQL(sqlString5);
		
		String Versionsql = "DROP TABLE IF EXISTS dbversion";
		
		mDb.execSQL(Versionsql);
		
		mDb.close();
	}
	
	
	/**
	 * Reads every dbversion row and keeps the last one; an empty table yields a fresh Version with
	 * whatever code its constructor sets.
	 */
	public Version checkUpgrade(){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		Cursor cursor = mDb.query("dbversion", null, null , null, null, null, null);
		
		Version v = new Version();
		
		while(cursor.moveToNext()){
			v = VersionTable.parseCursor(cursor);
		}
		
		cursor.close();
		
		mDb.close();
		
		return v;
	}
	
	
	/**
	 * The null where clause makes this set vcode on every dbversion row; createTable inserts just
	 * one. Any exception is swallowed and 0 comes back, the same value as when no row exists, so
	 * callers cannot tell the two cases apart.
	 */
	public int updateVersion(int vcode){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		int result = 0 ;
		
		try {
			
			Version v = new Version();
			
			v.setCode(vcode);
			
			ContentValues initialValues = makeVersionValues(v);
			
			result = mDb.update("dbversion", initialValues, null, null);
		}catch (Exception e) {
		}
		
		mDb.close();
		
		return result;
		
	}
	
	/**
	 * Builds the database only when checkDataBase cannot open it. A file that exists but failed to
	 * open is deleted first, so createTable starts from nothing; a file that opens, even one with
	 * missing tables, is left untouched.
	 */
	public  void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();
		if (!dbExist) {
			
			
			// openOrCreateDatabase needs the parent directory to exist before it can create the
			// file.
			File dir = new File(DB_PATH);
			if(!dir.exists()){
				dir.mkdirs();				
			}
			
			File dbf = new File(DB_PATH + DB_NAME);
			
			if(dbf.exists()){
				
				dbf.delete();
			}
			
			createTable(dbf);

		}

	}
	
	
	/**
	 * Creates the tables one statement at a time, with no transaction, and seeds dbversion with
	 * DATABASE_VERSION. A failure midway leaves some tables behind until the catch below removes
	 * the file, and the original exception is passed on as the cause of an IOException. Run
	 * against a file that already holds these tables, the first CREATE TABLE fails and the file is
	 * then deleted.
	 */
	public  void createTable(File file) throws IOException {

		SQLiteDatabase mDb = null;
		try {
			
			
			mDb  = SQLiteDatabase.openOrCreateDatabase(file, null);
			
			// Each keeps row is one saved item: kid and sid are the keys other methods match on,
			// time is text and is the sort key for lists, and read, star and cache are integers
			// compared with 0 and 1 in the queries.
			String sqlString = "CREATE TABLE keeps (";
			sqlString += "_id Integer primary key AUTOINCREMENT,";
			sqlString += "owner varchar(100), ";
			sqlString += "kid varchar(100), ";
			sqlString += "sid varchar(100), ";
			sqlString += "url varchar(300), ";
			sqlString += "referer varchar(100), ";
			sqlString += "cid varchar(100), ";
			sqlString += "title varchar(200), ";
			sqlString += "description text, ";
			sqlString += "picture varchar(100), ";
			sqlString += "appid varchar(50), ";
			sqlString += "appname varchar(50),";
			sqlString += "privacy integer, " ;
			sqlString += "star integer, ";
			sqlString += "type varchar(30), ";
			sqlString += "read integer, " ;
			sqlString += "minitype varchar(30), ";
			sqlString += "time varchar(30), ";
			sqlString += "tags varchar(300), ";
			sqlString += "cache integer";
			sqlString += " )";
			
			mDb.execSQL(sqlString);
			
			
			String sqlString2 = "create table category ("; 
			
			sqlString2 += "_id Integer primary key AUTOINCREMENT, ";
			sqlString2 += "username varchar(100), ";
			sqlString2 += "cid varchar(100), ";
			sqlString2 += "name varchar(100), ";
			sqlString2 += "keepcount Integer ";
			
			sqlString2 += ")";
			
			
			mDb.execSQL(sqlString2);
			
			
			String sqlString3 = "create table pagesource (";
				sqlString3 += "_id Integer primary key AUTOINCREMENT, " ;
				sqlString3 += "sid varchar(20), " ;
				sqlString3 += "thumb500 varchar(100), " ;
				sqlString3 += "thumb160 varchar(100), " ;
				sqlString3 += "content text, " ;
				sqlString3 += "html text)";
			mDb.execSQL(sqlString3);
			
			
			String sqlString4 = "create table user (";
				sqlString4 += "_id Integer primary key AUTOINCREMENT, " ;
				sqlString4 += "username varchar(100), " ;
				sqlString4 += "token varchar(100), " ;
				sqlString4 += "secret varchar(100), " ;
				sqlString4 += "lastupdate varchar(50) )" ;
			
			mDb.execSQL(sqlString4);
			
			String sqlString5 = "create table operate (";
				sqlString5 += "_id Integer primary key AUTOINCREMENT, " ;
				sqlString5 += "username varchar(100), " ;
				sqlString5 += "kid varchar(50), " ;
				sqlString5 += "otype varchar(10), " ;
				sqlString5 += "ostatu Integer ";
			sqlString5 += ")";
			
			mDb.execSQL(sqlString5);
			
			
				String Versionsql = "create table dbversion (";
					Versionsql += "_id Integer primary key AUTOINCREMENT, " ;
					Versionsql += "vcode Integer " ;
				Versionsql += ")";
			
				mDb.execSQL(Versionsql);
				
				// The one row inserted here is the row checkUpgrade reads and updateVersion
				// overwrites.
				Version v = new Version();
				
				v.setCode(DATABASE_VERSION);
				
				ContentValues initialValues = makeVersionValues(v);
				
				mDb.insert("dbversion", null, initialValues);
			
			
			
			mDb.close();
			

		} catch (Exception e) {
			// A half-built database is removed, so that the next start builds it again.
			if (mDb != null) {
				mDb.close();
			}
			SQLiteDatabase.deleteDatabase(file);
			throw new IOException(e);
		}

	}
	
	
	
	
	
	/**
	 * Reports whether the file can be opened read-only; a missing or unreadable file raises
	 * SQLiteException, which leaves checkDB null. It says nothing about which tables the file
	 * holds.
	 */
	public  boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}
	
	
	
	
		private static DB instance = null;

	private DB(Context context) {
		
	}

	/**
	 * Returns the stored instance when there is one and otherwise a new DB; the object carries no
	 * state of its own, so every instance works on the same file.
	 */
	public synchronized static DB getInstance(Context context) {

		return instance == null ? new DB(context) : instance;
	}

	/**
	 * Empties the five data tables but keeps dbversion and all table definitions, so the stored
	 * version survives and later inserts work without a rebuild.
	 */
	public void clearData() {

			
	
			File dbf = new File(DB_PATH + DB_NAME);
			
			SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
			
			String sql = "DELETE FROM keeps";
			
			mDb.execSQL(sql);
			
			String sql2 = "DELETE FROM user";
			mDb.execSQL(sql2);
			
			String sql3 = "DELETE FROM category";
			mDb.execSQL(sql3);
			
			String sql4 = "DELETE FROM pagesource";
			mDb.execSQL(sql4);
			
			String sql5 = "DELETE FROM operate";
			mDb.execSQL(sql5);
			
			mDb.close();
	}
	
	
	
	
	/**
	 * Returns the new row's _id narrowed to int, or -1 when the insert fails, which is how
	 * SQLiteDatabase.insert reports failure.
	 */
	public int addOperate(Operate o){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);	
		
		ContentValues initialValues = makeOperateValue(o);
		
		long i = mDb.insert("operate", null, initialValues);
		mDb.close();
		
		return (int) i;
	}
	
	/**
	 * Returns 0 without opening the file when o is null or its kid is empty. The row is matched on
	 * kid and username together and every column from makeOperateValue is rewritten, those two
	 * included; exceptions are swallowed and also give 0.
	 */
	public int updateOperate(Operate o){
		
		int result = 0;
		
		if(o==null ||"".equals(o.getKid()) ){
			return result;
		}
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		try {
			ContentValues initialValues = makeOperateValue(o);
			result = mDb.update("operate", initialValues, "kid=? and username=?" , new String[]{o.getKid(),o.getUsername()});
		} catch (Exception e) {
		}

		mDb.close();
		
		return result;
	}
	
	
	
	public int deleteOperate(int id){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		String where = "_id=? ";
		
		long i = mDb.delete("operate", where, new String[]{String.valueOf(id)});	
		
		mDb.close();
		
		return (int)i;
	}
	
	/**
	 * The parameters come as kid then username, but the where clause binds username first, and the
	 * argument array below follows the clause. When several rows match the loop keeps the last
	 * one; with none an empty Operate is returned, never null.
	 */
	public Operate fetchOperateByUserIdAndKid(String kid , String username){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);

		String query = "username=? ";
		query += "and kid=? ";
		
		// String.valueOf turns a null argument into the text "null", so a null value matches only
		// rows holding that literal text.
		Cursor cursor = mDb.query("operate", null, query, new String[]{String.valueOf(username), String.valueOf(kid)}, null, null, null);
		
		Operate o = new Operate();
		
		while(cursor.moveToNext()){
			o = OperateTable.parseCursor(cursor);
		}
		
		cursor.close();
		
		mDb.close();
		return o;
				
		
	}
	
	/**
	 * Returns all operations stored for this username, newest first by _id.
	 */
	public ArrayList<Operate> fetchAllOperateByUserId(String userid){
		
	
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		String query = "username=? ";
		// The ordering rides in the selection text: SQLiteDatabase.query places the selection
		// right after WHERE, so the statement ends in WHERE username=? order by _id desc.
		query += " order by _id desc";
		
		Cursor cursor = mDb.query("operate", null, query, new String[]{String.valueOf(userid)}, null, null, null);
		
			ArrayList<Operate> olist = new ArrayList<Operate>();
				
			while(cursor.moveToNext()){
				Operate o = OperateTable.parseCursor(cursor);
				olist.add(o);			
			}
			
			cursor.close();
			
			mDb.close();
			
			return olist;
	}
	
	/**
	 * Deletes every saved item owned by this user and returns how many rows were removed.
	 */
	public int deleteAllKeepsByUserid(String owner){
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);	
		
		String where = "owner =?";
		
		long i = mDb.delete("keeps", where ,new String[] {owner});
		
		mDb.close();
		
		return (int)i;		
	}
	
	/**
	 * Matches kid across all owners, so a kid stored for two users is removed for both.
	 */
	public int deleteKeepByKid(String kid){
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);	
		
		String where = "kid=? ";
		
		long i = mDb.delete("keeps", where ,new String[] {kid});
		
		mDb.close();
		
		return (int)i;		
	}
	
	public int deleteUserCategoryByUserId(String userId){
		

		File dbf =new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		// Returns the number of deleted category rows, which is also written to the log.
		long i = mDb.delete("category", "username = ?", new String[]{String.valueOf(userId)});		

		mDb.close();
		
		LogUtil.Log("Operate", "delete category" + i);
		
		return (int)i;	
	}
	
	
	/**
	 * Inserts the whole list in one transaction and returns how many inserts succeeded; a null or
	 * empty list returns 0 without opening the file. insert reports a rejected row as -1 instead
	 * of throwing, so that row is only left out of the count while the rest commit; a thrown
	 * exception skips setTransactionSuccessful and endTransaction rolls the whole batch back.
	 */
	public int putKeeps(ArrayList<Keep> kList , String owner){
		
		int result = 0;
		
		if(kList == null || kList.size() == 0){
			
			return result;
		}
		
		File dbf =new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		try {
			
			mDb.beginTransaction();
			// The list is walked from its end, as in putCategory, so its first element receives
			// the highest _id.
			for(int i=kList.size()-1;i>=0;--i){
				Keep keep = kList.get(i);
				
				ContentValues initialValues = makeKeepsValues(keep , owner);
				
				long id = mDb.insert("keeps",null,initialValues);
				
			
				
				if(-1 != id)
				{
					++result;
				}
			}
			mDb.setTransactionSuccessful();
		}finally{
			
			mDb.endTransaction();
		}
		
		LogUtil.Log("Operate", "insert keeps" + result);
		
		mDb.close();
		
		return result;
		
	}
	
	/**
	 * Follows the same rules as putKeeps: one transaction, rows rejected with -1 are not counted,
	 * null or empty input returns 0.
	 */
	public int putCategory(ArrayList<Category> cList){
		
		int result = 0;
		
		if(cList == null || cList.size() == 0){
			return result;
		}
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		try {
			mDb.beginTransaction();
			// Inserting in reverse keeps list order under an _id desc read: for [A, B, C] the
			// inserts run C, B, A and receive rising _id values, so fetchAllCategoryByUserId reads
			// back A, B, C.
			for(int i=cList.size()-1;i>=0;--i){
				Category category = cList.get(i);
				
				ContentValues initialValues = makeCategoryValues(category);
				
				long id = mDb.insert("category", null , initialValues);
				
					if(-1!=id){
						++result;
					}
				
			}
			
			mDb.setTransactionSuccessful();
			
		}finally{
			mDb.endTransaction();
		}
		
		mDb.close();
		
		LogUtil.Log("Operate", "insert categorys" + result);
		
		return result;
	}
	/**
	 * Returns the user's categories with the highest _id first, which is the order of the list
	 * last passed to putCategory as long as nothing was inserted since.
	 */
	public ArrayList<Category> fetchAllCategoryByUserId(String userid){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		
		Cursor cursor = mDb.query("category", CategoryTable.TABLE_COLUMNS
				, "username =?  order by _id desc"
				, new String[]{userid}, null,null, null);
		
		ArrayList<Category> cList = new ArrayList<Category>();
		
		while(cursor.moveToNext()){
			
			Category category = CategoryTable.parseCursor(cursor);
			
			cList.add(category);
		}
		
		cursor.close();
		
		mDb.close();
		
		return cList;
	}
	
	
	/**
	 * Builds the same query and list as fetchAllCategoryByUserId.
	 */
	public ArrayList<Category> fetchCategoryByUserId(String userid){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		
		Cursor cursor = mDb.query("category", CategoryTable.TABLE_COLUMNS
				, "username =?  order by _id desc"
				, new String[]{userid}, null,null, null);
		
		ArrayList<Category> cList = new ArrayList<Category>();
		
		while(cursor.moveToNext()){
			
			Category category = CategoryTable.parseCursor(cursor);
			
			cList.add(category);
		}
		
		cursor.close();
		
		mDb.close();
		return cList;
		
	}
	
	/**
	 * Matches on username and cid together; the last matching row wins, and no match yields an
	 * empty Category, never null.
	 */
	public Category fetchCategoryByCid(String cid ,String userid){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		
		Cursor cursor = mDb.query("category", CategoryTable.TABLE_COLUMNS
				, "username =?  and cid=?"
				, new String[]{userid,cid}, null,null, null);
		
		
		Category category = new Category();
		while(cursor.moveToNext()){
			
			
			
			category = CategoryTable.parseCursor(cursor);
			
			
		}
		
		cursor.close();
		
		mDb.close();
		
		return category;
		
	}
	
	/**
	 * cid is either a real category id or one of four filter words: noread and read test the read
	 * flag, star keeps starred items and mycategory keeps items with a non-empty cid. Only a real
	 * id adds a second bound argument. cid must not be null, because equals is called on it.
	 */
	public ArrayList<Keep> fetchAllKeepsByUserId(String cid , String userid, int page ,int count){
		
		
		
		SQLiteDatabase mDb  = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME), null);
		
		
		String query = "owner=? " ;
		String[] args = new String[]{String.valueOf(userid)};
		
		if( cid.equals("noread")){
			query += " and read=0 " ;
		}else if(cid.equals("read")){
			query += " and read=1 " ;
		}else if(cid.equals("star")){
			query += " and star=1 ";			
		}else if(cid.equals("mycategory")){
			// In SQL, NULL compared with '' gives NULL, so rows whose cid is NULL are excluded
			// along with empty ones.
			query += " and cid !='' ";
		}else {
			query += " and cid=? " ;
			args = new String[]{String.valueOf(userid), cid};
		}
		
		// time is a text column, so this sorts by string comparison of the stored values.
		query += " order by time desc"; 
		
		// Paging is off only when page and count are both 0. Otherwise page is zero-based: page 2
		// with count 20 gives limit 20 offset 40, rows 41 to 60, while page 3 with count 0 gives
		// limit 0 and an empty list.
		if(page !=0 || count != 0){
			int c = page*count;
			// Like the order by, the limit clause is appended to the selection text and works
			// because query places the selection straight after WHERE.
			query +=  "  limit " + count +" offset "+c ;
		}
		
		Cursor cursor = mDb.query("keeps", null, query , args,null, null, null);
		
		ArrayList<Keep> klist = new ArrayList<Keep>();
		
		while(cursor.moveToNext()){
			Keep keep = KeepsTable.parseCursor(cursor);	
			
			klist.add(keep);
			
		}
		
		cursor.close();
		
		mDb.close();
		
		return klist;
	}
	
	/**
	 * Counts the rows that fetchAllKeepsByUserId would return without paging, using the same
	 * filter words. Any exception yields 0; that includes a null cid, since equals is called
	 * inside the try.
	 */
	public Integer fetchKeepCountByUserIdAndCategory(String cid , String userid){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		Integer dataCount = 0;
		
		try {
			String query = "owner=? ";
			String[] args = new String[]{String.valueOf(userid)};
			
			if(cid.equals("noread")){
				query += " and read=0 ";
			}else if(cid.equals("read")){
				query += " and read=1 " ;				
			}else if(cid.equals("star")){
				query += " and star=1 ";
			}else if(cid.equals("mycategory")){
				query += " and cid !='' ";
			}else{
				query += " and cid=? ";
				args = new String[]{String.valueOf(userid), cid};
			}
			
			// queryNumEntries runs a COUNT over keeps with this selection; its long result is
			// narrowed to int.
			dataCount = (int) DatabaseUtils.queryNumEntries(mDb, "keeps", query, args);
		} catch (Exception e) {
		}
		
		mDb.close();
		
		return dataCount;
		
	}
	
	/**
	 * Looks up one saved item by owner and sid; the last matching row wins, and no match gives an
	 * empty Keep instead of null.
	 */
	public Keep fetchKeepByUidAndSid(String sid , String username){
		
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		String query = "owner=? ";
		query += "and sid =? ";
		
		Cursor cursor = mDb.query("keeps",null, query , new String[]{String.valueOf(username), String.valueOf(sid)},null,null,null );
		
		Keep k = new Keep();
		
		while(cursor.moveToNext()){
			k = KeepsTable.parseCursor(cursor);
			
			
		}

		cursor.close();

		mDb.close();
		
		return k;
		
	}
	
	/**
	 * Returns this user's items whose cache flag is 0, newest time first; a row whose cache is
	 * NULL does not match cache=0.
	 */
	public ArrayList<Keep> fetchNoCacheKeep(String userid){

		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);
		
		
		String query = "owner=? ";
		query += "and cache=0 ";
		query += " order by time desc"; 
		
		Cursor cursor = mDb.query("keeps", null, query , new String[]{String.valueOf(userid)}, null, null, null);

		
		ArrayList<Keep> sidList = new ArrayList<Keep>();
		
		while(cursor.moveToNext()){
			
			Keep keep = KeepsTable.parseCursor(cursor);
			
			sidList.add(keep);
			
		}
		
		cursor.close();
		
		mDb.close();
		

		return sidList;
		
		
	}
	
	/**
	 * Applies the same filter words as fetchAllKeepsByUserId, without paging, and parses each full
	 * row only to keep its sid, so the ids come back in the same time order.
	 */
	public ArrayList<String> fetchAllSidFromKeepByUidAndCid(String cid , String userid){
		
		

		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);
		
		

		String query = "owner=? ";
		String[] args = new String[]{String.valueOf(userid)};
		
		
		
		if( cid.equals("noread")){
			query += " and read=0 " ;
		}else if(cid.equals("read")){
			query += " and read=1 " ;
		}else if(cid.equals("star")){
			query += " and star=1 ";			
		}else if(cid.equals("mycategory")){
			query += " and cid !='' ";
		}else {
			query += " and cid=? " ;
			args = new String[]{String.valueOf(userid), cid};
		}
		
		query += " order by time desc"; 

		Cursor cursor = mDb.query("keeps",null, query, args, null, null, null);
		
		
		ArrayList<String> sidList = new ArrayList<String>();
		
		while(cursor.moveToNext()){
			
			Keep keep = KeepsTable.parseCursor(cursor);
			
			sidList.add(keep.getSid());
			
		}
		
		cursor.close();
		
		mDb.close();
		
		

		return sidList;
		
		
	}

	/**
	 * Returns 0 without opening the file for a null keep or an empty kid. The row is matched on
	 * kid and owner, and all columns, owner included, are rewritten from keep and username;
	 * exceptions are swallowed and give 0.
	 */
	public int updateKeep(Keep keep , String username){
		
		int result = 0;
		
		if(keep==null||"".equals(keep.getKid())){
			return result;
		}
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);	
		
		try {
			ContentValues initialValues =  makeKeepsValues(keep , username);			
			result = mDb.update("keeps", initialValues, "kid=? and owner=?",new String[]{keep.getKid(),username});
		} catch (Exception e) {
		}

		mDb.close();

		
		return result;
		
	}
	
	
	/**
	 * Matches on sid alone, so every pagesource row with that sid is overwritten; returns the
	 * number of rows changed, 0 when none matched, when ps is null, when its sid is empty or when
	 * an exception occurred.
	 */
	public int updatePageSource(PageSource ps){
		
		int result = 0;
		if(ps == null || "".equals(ps.getSid())){
			return result;
		}
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);	
		
		
		try {

			ContentValues initialValues = makePageSourceValues(ps);
			result = mDb.update("pagesource", initialValues, "sid=? " ,new String[]{ps.getSid()});		
			
		} catch (Exception e) {
		}
		
		mDb.close();
		
		
		return result;
	}
	
	
	/**
	 * Matched on cid and the category's own username; null input or an empty cid returns 0 without
	 * opening the file.
	 */
	public int updateCategory(Category cate){
		
		int result = 0;
		
		if(cate == null || "".equals(cate.getCid())){
			return result;
		}
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);				
		
		
		try {
			ContentValues initialValues = makeCategoryValues(cate);
			result = mDb.update("category", initialValues, "cid=? and username=?"
					, new String[]{cate.getCid() , cate.getUsername()});
		} catch (Exception e) {
		}

		
		mDb.close();
		
		
		return result;
	}
	
	/**
	 * Returns the new _id, or -1 when the insert fails.
	 */
	public int addCategory(Category cate){
		
		File dbf =new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb  =  SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		
		
		ContentValues initialValues = makeCategoryValues(cate);
		
		long i = mDb.insert("category", null,initialValues);
		
		
		mDb.close();
		return (int) i;
		
	}
	
	
	/**
	 * The owner column is filled from username through makeKeepsValues, not from the Keep; returns
	 * the new _id or -1.
	 */
	public int addKeep(Keep keep , String username){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);
		
		ContentValues initialValues = makeKeepsValues(keep , username);
		
		
		
		
		long i = mDb.insert("keeps", null, initialValues);	
		mDb.close();
		
		return (int)i ;
		
	}
	
	
	

	/**
	 * Refuses a null user or one with an empty token, then matches on username only and rewrites
	 * all four columns; returns rows changed, or 0 after an exception.
	 */
	public int updateUser(User user){
		int result = 0;
		
		if (user == null || "".equals(user.getToken())) {
			return result;
		}
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(new File(DB_PATH + DB_NAME),null);	
		
		try {
			ContentValues initialValues = makeUserValues(user);
			
			result = mDb.update("user", initialValues, "username=?",new String[]{user.getUsername()});			
		} catch (Exception e) {
		}
		
		
		mDb.close();
		
		
		return result;
		
	}
	
	public int addUser(User user){
		
		
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		
		ContentValues initialValues = makeUserValues(user);
		
		long i = mDb.insert("user", null, initialValues);	
		
		mDb.close();
		
		return (int) i;
		
	}
	
	/**
	 * Reads only the columns in UserTable.TABLE_COLUMNS; the last match wins, and no match gives
	 * an empty User instead of null.
	 */
	public User fetchUserByUserName(String username){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);
		
		Cursor cursor = mDb.query("user", UserTable.TABLE_COLUMNS, "username = ? ", new String[]{String.valueOf(username)},null,null,null);
		
		User user = new User();
		
		while(cursor.moveToNext()){
			user = UserTable.parseCursor(cursor);			
		}
		
		cursor.close();
		
		mDb.close();
		
		return user;

	}
	

	/**
	 * Keyed by sid; with several matches the last one wins, and no match returns an empty
	 * PageSource instead of null.
	 */
	public PageSource fetchPageSourceBySid(String sid){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);	
		
		Cursor cursor = mDb.query("pagesource", PageSourceTable.TABLE_COLUMNS, "sid = ? ", new String[]{String.valueOf(sid)}, null,null, null);
		
		PageSource p = new PageSource();
		while(cursor.moveToNext()){
			p = PageSourceTable.parseCursor(cursor);
		}
		
		cursor.close();
		
		mDb.close();
		
		return p;
		
	}
	
	public int addPageSource(PageSource p){
		
		File dbf = new File(DB_PATH + DB_NAME);
		
		SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(dbf,null);
		
		ContentValues initialValues = makePageSourceValues(p);
		
		long i = mDb.insert("pagesource", null, initialValues);

		
		mDb.close();
		
		return (int) i;
		
	}

	
	/**
	 * Maps a Keep onto the keeps columns made in createTable; owner comes from the argument, so
	 * the same Keep can be stored under different owners.
	 */
	private static ContentValues makeKeepsValues(Keep keep , String owner){
		
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("owner", owner);		
		initialValues.put("kid", keep.getKid());
		initialValues.put("sid", keep.getSid());
		initialValues.put("url", keep.getUrl());
		initialValues.put("referer", keep.getReferer());
		initialValues.put("cid", keep.getCid());
		initialValues.put("title", keep.getTitle());
		initialValues.put("description", keep.getDescription());
		initialValues.put("picture", keep.getPicture());		
		initialValues.put("appid", keep.getApp_id());
		initialValues.put("appname", keep.getApp_name());
		initialValues.put("privacy", keep.getPrivacy());
		initialValues.put("star", keep.getStar());
		initialValues.put("type", keep.getType());
		initialValues.put("read", keep.getRead());
		initialValues.put("minitype", keep.getMinitype());
		initialValues.put("time", keep.getTime());
		initialValues.put("tags", keep.getTags());		
		initialValues.put("cache", keep.getCache());
		
		return initialValues;
	}
	
	/**
	 * Only vcode is set; _id is left to AUTOINCREMENT.
	 */
	private static ContentValues makeVersionValues(Version version){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("vcode", version.getCode());
		
		return initialValues;
		
	}
	
	/**
	 * getKeeps fills keepcount and getText fills name; these names must match the category table
	 * and CategoryTable's parser.
	 */
	private static ContentValues makeCategoryValues(Category category){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("username", category.getUsername());
		initialValues.put("cid", category.getCid());
		initialValues.put("keepcount", category.getKeeps());
		initialValues.put("name", category.getText());
		
		return initialValues ;
		
	}
	
	private static ContentValues makePageSourceValues(PageSource pagesource){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("sid", pagesource.getSid());
		initialValues.put("thumb500", pagesource.getThumb500());
		initialValues.put("thumb160", pagesource.getThumb160());
		initialValues.put("content", pagesource.getContent());
		initialValues.put("html", pagesource.getHtml());
		
		return initialValues;
	}
	
	/**
	 * Column names follow the user table; because username is included, updateUser rewrites the
	 * key it matched on with the same value.
	 */
	private static ContentValues makeUserValues(User user){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("username", user.getUsername());
		initialValues.put("token", user.getToken());
		initialValues.put("secret", user.getSecret());
		initialValues.put("lastupdate", user.getLastupdate());
		
		return initialValues;
	}
	
	
	/**
	 * getStatu goes to ostatu and getType to otype, the column names of the operate table.
	 */
	private static ContentValues makeOperateValue(Operate operate){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("username", operate.getUsername());
		initialValues.put("kid", operate.getKid());
		initialValues.put("ostatu", operate.getStatu());
		initialValues.put("otype", operate.getType());
		
		return initialValues;
	}
	
	
	
}
