/*
 * Reads and updates word rows in the database table named at construction, through DBHelper. Each
 * method opens its own DBHelper and runs one SQL statement. Query results are walked into
 * WordModel objects built from _id, lang_from and lang_to, and then the cursor and the helper are
 * closed, so no connection is held between calls. The fav column marks favourites with 1 or 0.
 */
package com.cylafen.dict.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cylafen.dict.common.Constants;
import com.cylafen.dict.common.DBHelper;

import java.util.ArrayList;

public class WordService {	
	
	/**
	 * Values written to and matched against the fav column.
	 */
	static final int IS_FAV = 1;
	static final int IS_NOT_FAV = 0;	
	/**
	 * Row cap for search and getAll; getFav has no cap.
	 */
	private static int MAX_RESULT_COUNT = 20;
	private Context context;
	private String tableName;
	
	public WordService(Context context,String tableName){
		this.context = context;
		this.tableName = tableName;
	}

	/**
	 * Returns null when no row has the id; otherwise builds the model from the first row.
	 */
	public WordModel getById(int id){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		String sql = "SELECT _id,lang_from,lang_to FROM "+tableName+" WHERE _id=" +id;
		Cursor cursor = dbHelper.rawQuery(sql);
		cursor.moveToFirst();
		WordModel word = null;
		if (!cursor.isAfterLast()) {
			word = new WordModel(cursor.getInt(0), cursor.getString(1),cursor.getString(2));
		}
		cursor.close();
		dbHelper.close();
		return word;
	}
	
	public ArrayList<WordModel> search(String keyword) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		ArrayList<WordModel> dataList = new ArrayList<WordModel>();
		// escape single quotes so the keyword stays inside the SQL literal
		String safeKeyword = String.valueOf(keyword).replace("'", "''");
		// Prefix match: returns rows whose lang_from starts with the keyword, at most 20 of them.
		String sql = "select _id,lang_from,lang_to from "+tableName+" where lang_from like '"+safeKeyword+"%' LIMIT "+MAX_RESULT_COUNT;
		Log.v(Constants.TAG,sql);
		Cursor cursor = dbHelper.rawQuery(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WordModel wordModel = new WordModel(cursor.getInt(0), cursor.getString(1),cursor.getString(2));
			dataList.add(wordModel);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		return dataList;
	}	
	
	public void addToFav(int id){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		// Sets fav to 1 for that id; an id with no row updates nothing.
		String sql = "update "+tableName+" SET fav="+IS_FAV+" where _id="+id;		
		dbHelper.execute(sql);	
		dbHelper.close();
	}
	
	public void removeFromFav(int id){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		// Sets fav back to 0 for that id; an id with no row updates nothing.
		String sql = "update "+tableName+" SET fav="+IS_NOT_FAV+" where _id="+id;		
		dbHelper.execute(sql);	
		dbHelper.close();
	}	

	/**
	 * Returns the first 20 rows in whatever order the database gives.
	 */
	public ArrayList<WordModel> getAll() {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		ArrayList<WordModel> dataList = new ArrayList<WordModel>();
		String sqlString = "select _id,lang_from,lang_to from "+tableName+" limit "+MAX_RESULT_COUNT;
		Cursor cursor = dbHelper.rawQuery(sqlString);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WordModel wordModel = new WordModel(cursor.getInt(0), cursor.getString(1),cursor.getString(2));
			dataList.add(wordModel);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		return dataList;
	}	
	
	public ArrayList<WordModel> getFav() {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.openDatabase();
		ArrayList<WordModel> dataList = new ArrayList<WordModel>();
		// Returns every favourite row, with no limit.
		String sqlString = "select _id,lang_from,lang_to from "+tableName+" WHERE fav="+IS_FAV;
		Log.v(Constants.TAG,sqlString);
		Cursor cursor = dbHelper.rawQuery(sqlString);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WordModel wordModel = new WordModel(cursor.getInt(0), cursor.getString(1),cursor.getString(2));
			dataList.add(wordModel);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		return dataList;
	}		
}
