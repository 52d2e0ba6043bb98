/*
 * Saves a contact phone number for the user on the server in the background. Four positional
 * strings become a JSON map that goes through AES.encrypt and is posted. The reply goes through
 * AES.decrypt and is handed to the listener on the UI thread.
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
 * 保存联系电话信息
 * 
 */
public class AddTelTask extends BaseTask {

	/**
	 * 保存电话监听
	 */
	public static interface AddTelTaskListener {
		/**
		 * Receives the result of AES.decrypt on the reply, or "-1" when performTask threw.
		 */
		void onFinished(String result);
	}

	final AddTelTaskListener mTaskListener;
	private Context mContext;

	/**
	 * 异步保存联系电话
	 * 
	 * @param context
	 * @param ui
	 *            是否使用进度加载
	 * @param listener
	 */
	public AddTelTask(Context context, boolean ui, AddTelTaskListener listener) {
		super(context, ui);
		mTaskListener = listener;
		mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在添加电话信息,请稍候...");
		}
		Map<String, Object> tel = new HashMap<String, Object>();
		// Expected order: user id, user name, city id, mobile number; fewer than four make
		// performTask throw, and BaseTask turns that into "-1".
		tel.put("user_id", params[0]);
		tel.put("user_name", params[1]);
		tel.put("cityid", params[2]);
		tel.put("mobile", params[3]);
		Logger.d("AddTelTask", "原参数：" + ParamsToJSON.paramsJSON(tel));
		String url = "http://api.shop.example/app.php?act=teladd";
		// sendHttpRequest returns null after a failed or non-200 request, and that null reaches
		// AES.decrypt.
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
