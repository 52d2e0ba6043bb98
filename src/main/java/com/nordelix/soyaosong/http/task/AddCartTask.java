/*
 * Adds a number of goods to the user's medicine box on the server in the background. Five
 * positional strings become a JSON map, which is passed through AES.encrypt and posted. The reply,
 * passed through AES.decrypt, reaches the listener on the UI thread through BaseTask.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入药箱
 * 
 */
public class AddCartTask extends BaseTask {

	/**
	 * 加入药箱任务监听
	 */
	public static interface AddCartTaskListener {
		/**
		 * Receives the result of AES.decrypt on the reply, or "-1" when performTask threw.
		 */
		void onFinished(String result);
	}

	final AddCartTaskListener mTaskListener;
	private Context mContext;

	/**
	 * 异步加入药箱
	 * 
	 * @param context
	 * @param ui
	 *            是否使用进度加载
	 * @param listener
	 */
	public AddCartTask(Context context, boolean ui, AddCartTaskListener listener) {
		super(context, ui);
		mTaskListener = listener;
		mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("加入药箱,请稍候...");
		}
		Map<String, Object> tel = new HashMap<String, Object>();
		// Expected order: user id, user name, city id, goods id, number; all are sent as strings,
		// and fewer than five make performTask throw, so the listener receives "-1".
		tel.put("user_id", params[0]);
		tel.put("user_name", params[1]);
		tel.put("cityid", params[2]);
		tel.put("goods_id", params[3]);
		tel.put("number", params[4]);
		Logger.i("AddCartTask", "原参数：" + ParamsToJSON.paramsJSON(tel));
		String url = "http://api.shop.example/app.php?act=add_cart";
		// A failed or non-200 request makes sendHttpRequest return null, and that null is what
		// AES.decrypt receives.
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(tel)), url,mContext);
		Logger.i("AddCartTask", "返回数据：" + result);
		Logger.i("AddCartTask", "返回数据解密：" + AES.decrypt(result));
		result = AES.decrypt(result);
		return result;
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null) {
			mTaskListener.onFinished(result);
		}
	}

}
