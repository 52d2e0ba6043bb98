/*
 * Runs one local search-history database operation, chosen by the method id given at construction,
 * and hands a non-null result to the listener in onPostExecute. doInBackground initialises
 * DBManager with the stored context on every run, then switches on the id. INSERT stores the list,
 * QUERY returns the search results, DELETE clears records and returns "OK", and DELETE_SINGLE
 * deletes the word passed as the first execute argument. Any exception is printed and leaves the
 * result null.
 */
package com.nordelix.soyaosong.http.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.nordelix.soyaosong.db.DBManager;

import java.util.List;

public class SQLTask extends AsyncTask<String, Void, Object> {

	// 缓存条目方法【1：插入；2：查询；3：删除；-1：删除单个】
	public static final int INSERT = 1;
	public static final int QUERY = 2;
	public static final int DELETE = 3;
	public static final int DELETE_SINGLE = -1;

	private Context mContext;
	protected ProgressDialog mProgressDialog;
	private List<String> list;
	private SQLTaskListener listener;

	private int id;

	public SQLTask(Context context, int methodId, List<String> list,
			SQLTaskListener listener) {
		this.mContext = context;
		this.listener = listener;
		this.list = list;
		this.id = methodId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		Object obj = null;
		// A null context skips all work, so the result is null and the listener is not called.
		if (mContext != null) {
			try {
				DBManager.init(mContext);
				switch (id) {
				case INSERT:
					if (list != null && list.size() > 0) {
						DBManager.addSearchWords(list);
					}
					break;
				case QUERY:
					obj = DBManager.getSearchResults();
					break;
				case DELETE:
					DBManager.deleteRecord();
					obj = "OK";
					break;
				case DELETE_SINGLE:
					// For DELETE_SINGLE, execute must get a word; with no arguments the index
					// access throws inside the try and the result stays null.
					if (params[0] != null && !params[0].trim().isEmpty()) {
						obj = String.valueOf(DBManager
								.deleteSingleRecord(params[0]));
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		// INSERT never sets obj, so an insert never reaches the listener.
		if (listener != null && result != null) {
			listener.onSearchResult(result);
		}
	}

	public interface SQLTaskListener {
		/**
		 * 当执行结果返回时的回调方法
		 * 
		 * @param result
		 */
		void onSearchResult(Object result);
	}
}
