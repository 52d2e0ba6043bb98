/*
 * Base for the app's server tasks. A subclass supplies performTask, which runs off the UI thread,
 * and may override onTaskFinished, which runs on the UI thread with the returned text. When ui is
 * true, a spinner that cannot be cancelled is shown before the work, updated through
 * publishProgress, and dismissed after completion or cancellation.
 */
package com.nordelix.soyaosong.http.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务基类
 * 
 * 
 */
public abstract class BaseTask extends AsyncTask<String, String, String> {
	/**
	 * Handed to onTaskFinished in place of a reply when performTask throws.
	 */
	protected static final String FAIL = "-1";
	protected static final String SUCCESS = "0";
	// 处理中显示的提示对话框
	protected ProgressDialog mProgressDialog;
	// 上下文
	protected Context mContext;
	// 是否使用ui
	protected boolean mUi;

	public BaseTask(Context context, boolean ui) {
		mContext = context;
		mUi = ui;
		if (mUi) {
			// The dialog exists only when ui is true, and every later use of it checks mUi first.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The user cannot close the dialog; only onPostExecute or onCancelled dismiss it.
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * 任务提交后台后调用的方法
	 * 
	 * @param params
	 * @return
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			return performTask(params);
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	/**
	 * 执行任务调用的方法
	 * 
	 * @param params
	 * @return
	 */
	protected abstract String performTask(String... params);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mUi) {
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// Exceptions from the subclass are caught here, so the dialog below is still
			// dismissed.
			onTaskFinished(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mUi) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onProgressUpdate(String... progresses) {
		super.onProgressUpdate(progresses);
		if (mUi) {
			if (progresses != null && progresses.length > 0) {
				// Only the first string of each publishProgress call is shown.
				mProgressDialog.setMessage(progresses[0]);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mUi) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 当后台任务执行完成之后调用的方法
	 * 
	 * @param result
	 */
	protected void onTaskFinished(String result) {

	}
}
