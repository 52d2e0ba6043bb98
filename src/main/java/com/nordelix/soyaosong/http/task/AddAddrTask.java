/*
 * Sends a new address to the server in the background and hands the reply to a listener once the
 * task finishes. performTask puts five positional strings into a map and turns it into JSON, which
 * goes through AES.encrypt and is posted. The response text then goes through AES.decrypt before
 * BaseTask delivers it on the UI thread.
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
 * 绑定保存地址信息
 * 
 */
public class AddAddrTask extends BaseTask {

	/**
	 * 添加地址任务监听
	 */
	public static interface AddAddrTaskListener {
		/**
		 * Receives the result of AES.decrypt on the reply, or BaseTask's "-1" when performTask
		 * threw.
		 */
		void onFinished(String result);
	}

	final AddAddrTaskListener mTaskListener;
	private Context mContext;

	/**
	 * 异步添加地址
	 * 
	 * @param context
	 * @param ui
	 *            是否使用进度加载
	 * @param listener
	 */
	public AddAddrTask(Context context, boolean ui, AddAddrTaskListener listener) {
		super(context, ui);
		mTaskListener = listener;
		mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在添加地址信息,请稍候...");
		}
		Map<String, Object> tel = new HashMap<String, Object>();
		// Callers pass five strings in this order: user id, city id, address, latitude, longitude;
		// fewer throw, and BaseTask turns that into "-1".
		tel.put("user_id", params[0]);
		tel.put("cityid", params[1]);
		tel.put("address", params[2]);
		tel.put("lat", params[3]);
		tel.put("lng", params[4]);
		Logger.d("AddTelTask", "原参数：" + ParamsToJSON.paramsJSON(tel));
		String url = "http://api.shop.example/app.php?act=add_addr";
		// sendHttpRequest returns null for a non-200 status or a failed request, and that null is
		// what reaches AES.decrypt below.
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(tel)), url,mContext);
		Logger.d("AddTelTask", "返回数据：" + result);
		Logger.d("AddTelTask", "返回数据解密：" + AES.decrypt(result));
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
