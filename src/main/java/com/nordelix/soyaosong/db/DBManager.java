/*
 * Static store over one shared helper and database handle, which init opens once and every other
 * method uses, so init must run first. Medicine rows are read and deleted by the current city,
 * taken from preferences, while search words are shared by all cities. Statements run directly on
 * the shared handle with no transactions.
 */
package com.nordelix.soyaosong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理类
 */
public class DBManager {
	private static final String TAG = "DBManager";
	
	/**
	 * Set together in init and shared by every caller of this class.
	 */
	private static DBHelper helper = null;
	private static SQLiteDatabase DB = null;
	
	/**
	 * Current city id is the "city_id" preference, or APPConfig.SJZ_CITY_ID when none is stored.
	 */
	public static String getCityId(Context context) {
		return PreferencesManager.initialize(context).getString(
				"city_id", APPConfig.SJZ_CITY_ID);
	}
	
	public static synchronized void init(Context context) {
		// Only the first call opens the database and later calls reuse it; synchronized stops two
		// threads from each creating a helper.
		if (helper == null) {
			helper = new DBHelper(context, APPConfig.DB_NAME);
			DB = helper.getReadableDatabase();
		}
	}
	
	public static void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
	
	public static void closeCursor(Cursor cursor){
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public static void addMedicine(String goods_id, String goods_image, String goods_name, Float goods_price, int goods_num,Context context) {
		int his_goods_num = 0;
		String CityId = getCityId(context);
		// goods_id is the primary key, so at most one row matches and the loop leaves its count,
		// or 0 when the goods is new.
		Cursor cursor = DB.query("tb_my_medicine", new String[] { "goods_num" }, "goods_id=?", new String[] { String.valueOf(goods_id) }, null, null, null);
		while(cursor.moveToNext()){
			his_goods_num = cursor.getInt(0);
		}
		closeCursor(cursor);
		// REPLACE overwrites the row with the summed count and the current city, so 2 stored plus
		// 3 added saves 5.
		DB.execSQL("REPLACE INTO tb_my_medicine(CityId, goods_id,goods_image,goods_name,goods_price,goods_num) VALUES(?,?,?,?,?,?)",
				new Object[] { CityId, goods_id, goods_image, goods_name, goods_price, (goods_num+his_goods_num) });
	}
	
	public synchronized static int delMedicineById(String goods_id,Context context) {
		String CityId = getCityId(context);
		// Deletes the goods only when its row belongs to the current city, and returns the number
		// of rows removed, 0 or 1.
		return DB.delete("tb_my_medicine", "CityId="+ CityId +" and goods_id = ?", new String[] {goods_id});
	}
	
	/**
	 * 判断某一张表中是否不存在某一字段
	 * 作用：判断表中是否存在CityId字段
	 * @param tableName 表名 
	 * @param columnName 字段名
	 */ 
	public static boolean checkColumnNotExit(String tableName,String columnName) {
		boolean result = false ;
		// The filter matches no row, but the cursor still carries the table's column names, which
		// is all getColumnIndex needs.
		Cursor cursor = DB.query(tableName, null, "1=2", null, null, null, null);
		result = (cursor.getColumnIndex(columnName) == -1)?true:false;
		cursor.close();
		return result;
    }
	
	/**
	 * 创建CityId数据库字段(tb_my_medicine表中不存在时）
	 */ 
	public static void CreateCityColumn(){
		// Adds CityId only to a medicine table that lacks it; a table made by onCreate already has
		// the column, so nothing runs.
		if (checkColumnNotExit("tb_my_medicine","CityId")) {
			DB.execSQL("ALTER TABLE `tb_my_medicine` ADD `CityId` INT;");
		}
	}

	public synchronized static int delMedicineAll(Context context) {
		String CityId = getCityId(context);
		// Clears only the current city's medicine rows and returns how many were removed.
		return DB.delete("tb_my_medicine", "CityId="+CityId, null);
	}

	public static List<Map<String, Object>> getMedicineData(Context context) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		String CityId = getCityId(context);
		// Each row becomes a map keyed by column name, price as float and count as int; a city
		// with no rows gives an empty list.
		Cursor cursor = DB.query("tb_my_medicine", new String[] { "goods_id",
				"goods_image", "goods_name", "goods_price", "goods_num" }, "CityId="+CityId, null, null, null, null);
		while (cursor.moveToNext()) {
			Map<String, Object> tempmap = new HashMap<String, Object>();
			tempmap.put("goods_id", cursor.getString(0));
			tempmap.put("goods_image", cursor.getString(1));
			tempmap.put("goods_name", cursor.getString(2));
			tempmap.put("goods_price", cursor.getFloat(3));
			tempmap.put("goods_num", cursor.getInt(4));
			datas.add(tempmap);
		}
		cursor.close();// 关闭资源
		return datas;
	}
	
	public static void addSearchWords(List<String> val){
		// Stored words are read once, before the loop, so a word given twice in val passes
		// contains both times and its second insert meets the primary key, which insert reports by
		// returning -1.
		List<String>words = getSearchResults();
		ContentValues values = new ContentValues();
		if(null != val && val.size() >0){
			for (String s1 : val) {
				//判断是否存在
				if (null != s1 && !words.contains(s1)) {
					// One ContentValues is reused, and put replaces the previous word, so each
					// insert carries only the current one.
					values.put("search_words", s1);
					DB.insert("tb_my_search", null, values);
					Logger.i(TAG, "插入记录："+s1);
				}
			}
		}
	}
	
	public static List<String> getSearchResults(){
		// Collects every stored word in the order the query yields them; the list is null only
		// when query gives no cursor.
		Cursor c = DB.query("tb_my_search", null, null, null, null,null, null);
		List<String> results = null;
		if(null != c){
			results = new ArrayList<String>();
			while(c.moveToNext()){
				results.add(c.getString(c.getColumnIndex("search_words")));
			}
			closeCursor(c);
		}
		return results;
	}
	/**
	 * 删除数据--清空
	 */
	public static void deleteRecord(){
		DB.delete("tb_my_search", null, null);
	}
	public synchronized static int deleteSingleRecord(String val){
		// search_words is the primary key, so this removes at most one row and returns 0 or 1.
		return DB.delete("tb_my_search", "search_words=?", new String[]{val});
	}
}
