package com.cylafen.dict.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt read-only dictionary assembled from asset pieces rather than created through
 * onCreate and onUpgrade.
 */
public class DBHelper extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String APP_PATH        = "/data/data/com.cylafen.dict/databases/";	
	/**
	 * Evaluated once when the class loads; the constructor prefers this path when external storage
	 * is mounted.
	 */
	private static String SDCARD_PATH     = Environment.getExternalStorageDirectory().getPath()+"/dict/";
	
	private static final String DATABASE_NAME = "deen.db";
	
	private static String 	ASSETS_NAME       = "deen.db";
	
	/**
	 * Pieces are concatenated in this exact array order into one database file, so renaming or
	 * reordering them corrupts the result.
	 */
	private static final String[] DB_ASSETS = new String[]{
		"db0","db1","db2","db3","db4","db5","db6","db7","db8","db9",
		"db10","db11","db12","db13","db14","db15","db16","db17","db18","db19",
		"db20","db21","db22","db23","db24","db25","db26","db27","db28","db29",
		"db30","db31","db32"
	};
	
	private static String   TEST_SQL       = "SELECT * FROM words LIMIT 1";
	private static final int DATABASE_VERSION = 3;
	private String DB_PATH = "";
	
	private final Context myContext;
	private SQLiteDatabase db;
	
	
	public DBHelper(Context currentContext, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is ignored and null is always passed up.
		super(currentContext, name, null, version);
		this.myContext = currentContext;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DB_PATH = SDCARD_PATH;
		}else{
			DB_PATH = APP_PATH;
		}
	}
	
	public DBHelper(Context currentContext, String name, int version) {
		this(currentContext, name, null, version);
	}
	
	public DBHelper(Context currentContext, String name) {
		this(currentContext, name, DATABASE_VERSION);
	}


	public DBHelper(Context currentContext) {
		this(currentContext, DATABASE_NAME);
	}
	
	/**
	 * Copies the database from the assets unless a usable one already exists.
	 * 
	 */
	public void createDataBase() throws Exception {
		 boolean dbExist = checkDataBase();
		 if(dbExist){
			 Log.v(Constants.TAG,"Db exits");
		 }else{
			 File dir = new File(DB_PATH);
			 if (!dir.exists()){
				 // mkdir creates only the last directory level, so a missing parent leaves the
				 // copy to fail.
				 dir.mkdir();
			 }

			 //If an old db file exists then delete. 
			 File dbf = new File(DB_PATH + DATABASE_NAME);
			 // A file that exists but fails checkDataBase is treated as damaged and replaced.
			 if (dbf.exists()){
				 dbf.delete();				 
			 }
			 
			 // Copy the database from assets
			 copyDataBase();
		 }
	}
	
	/**
	* Check if the database already exist to avoid re-copying the file each time you open the application.
	* @return true if it exists, false if it doesn't
	*/
	public boolean checkDataBase(){
	   boolean result            = false;
	   String myPath = DB_PATH + DATABASE_NAME;
	   File dbf = new File(myPath);
	   if (dbf.exists()) {
			SQLiteDatabase checkDB = null;
			try {
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
				try{
					// A file that opens but lacks a readable words table counts as absent, which
					// makes createDataBase recopy it.
					checkDB.rawQuery(TEST_SQL, null).close();
				}catch(Exception e){
					checkDB.close();
					return result;
				}
			} catch (SQLiteException e) {
				return result;
			} catch (Exception e) {
				return result;
			}

			if (checkDB != null) {
				checkDB.close();
			}
			// Reached only when open and query succeeded, so checkDB is non-null here and the
			// result is true.
			result =  checkDB == null ? false : true;
		}
		return result;
	}
	
	public SQLiteDatabase getReadableDataBase() {
			SQLiteDatabase result;
		       // Reuses one open connection; the file is opened read-write despite the method
		       // name.
		       if (db != null && db.isOpen()) {
		           result = db;
		       }else{
		           db = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null,
		                   SQLiteDatabase.OPEN_READWRITE);
		           result = db;
		       }
	        return result;	       
	}
	
	/**
	* copyDataBase - Copy the database parts from the assets-folder into a single
	* database file, from where it can be accessed and handled.
	* 
	* It is done by transferring bytestream.
	* */
	
	private void copyDataBase() throws Exception{
		 String outFileName = DB_PATH + DATABASE_NAME;
		 // Opening the stream creates or truncates the target, so the directory must already exist
		 // at this point.
		 OutputStream myOutput = new FileOutputStream(outFileName);
		 
		 File dir = new File(DB_PATH);
		 if(!dir.exists()){
			 dir.mkdir();
		 }
		 File  dbFile           = new File(DB_PATH, DATABASE_NAME);
		 dbFile.createNewFile();
		 /**
		 * Open your local db as the input stream,
		 * which is placed in the assets-folder 
		 * */
		 for (String dbAsset : DB_ASSETS){
			 InputStream myInput = myContext.getAssets().open(dbAsset);
			 
			 /**
			 * Transfer bytes from the input file to the output file
			 * */
			 byte[]   buffer    = new byte[1024];
			 int   length;
			 while ((length = myInput.read(buffer)) != -1){
			   myOutput.write(buffer, 0, length);
			 }
			 myInput.close();
			 // Flushing after each piece keeps the written output in step with the asset order.
			 myOutput.flush();
		 }

		 /**
		 * Close the streams
		 * */
		 myOutput.close();
	}
	
	
	/**
	 * These helpers use the field db, which stays null until openDatabase or getReadableDataBase
	 * has run.
	 */
	public Cursor rawQuery(String sql) {
		return db.rawQuery(sql, null);
	}
	
	public long insert(String tableName, ContentValues values) {
		return db
				.insert(tableName, null, values);
	}

	public Cursor select(String tableName, String whereString, String[] selectionArguments,
			String orderField, String limitNum) {
		return db.query(tableName, new String[] { "*" }, whereString, selectionArguments,
				null, null, orderField, limitNum);
	}
	
	public void execute(String sql){
		db.execSQL(sql);
	}
	
	public int update(String tableName, ContentValues values, String whereString, String[] whereArgs) {

		// whereString is appended directly after "1=1 ", so callers must start it with a connector
		// such as "AND".
		return db.update(tableName, values, "1=1 "+whereString, whereArgs);
	}
	
	public int delete(String tableName, int id) {
		String[] whereArgs = { Integer.toString(id) };
		return db.delete(tableName, "id=?", whereArgs);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	@Override
	public synchronized void close() {
		if (db != null)
			db.close();
		super.close();
	}
	
	
	public void openDatabase() {
		try {
			db = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception ex) {
			// A failed open only prints a trace and leaves db unchanged.
			ex.printStackTrace();
		}	
		
	}


}
