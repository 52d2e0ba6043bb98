/*
 * Sets up the app's SQLite file with a medicine table and a search-word table, each keyed by one
 * text column. Opening an older file only creates the tables that are missing.
 */
package com.nordelix.soyaosong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库，相当于一个模板
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getName();
	
	/**
	 * Version used by the two- and three-argument constructors; a stored file with a lower version
	 * makes the framework call onUpgrade.
	 */
	private static final int VERSION = 3;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// 传入的version被忽略，始终使用VERSION
	public DBHelper(Context context, String name, int version) {
		super(context, name, null, VERSION);
	}
	
	public DBHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// goods_id is the primary key, so the table holds at most one row per goods id, whatever
		// its city.
		String sql_1 = "create table if not exists tb_my_medicine(goods_id text primary key,goods_image text,goods_name text,goods_price float,goods_num integer,CityId integer)";
		String sql_2 = "create table if not exists tb_my_search(search_words text primary key)";
		db.execSQL(sql_1);
		db.execSQL(sql_2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both statements use "if not exists", so existing tables and their rows are kept as they
		// are.
		onCreate(db);
	}
}
