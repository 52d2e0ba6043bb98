/*
 * Fetches the user's cart from the mycart action using a user id, user name and city id. The JSON
 * request is AES-encrypted and posted, and the decrypted reply reaches the listener unparsed.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MyCartTask extends BaseTask {

	private Context mContext;

	final MyCartTaskListener mTaskListener;

	public interface MyCartTaskListener {
		void onFinished(String resParam);
	}

	public MyCartTask(Context context, boolean showUi,
                      MyCartTaskListener taskListener) {
		super(context, showUi);
		this.mTaskListener = taskListener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi)
			publishProgress("加入药箱,请稍候...");
		Map<String, Object> map = new HashMap<String, Object>();
		// params order is user_id, user_name, cityid.
		map.put("user_id", params[0]);
		map.put("user_name", params[1]);
		map.put("cityid", params[2]);
		Logger.i("MyCartTask", "原参数：" + ParamsToJSON.paramsJSON(map));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=mycart", mContext);
		// Both the encrypted and the decrypted reply are logged for debugging.
		Logger.i("MyCartTask", "返回数据：" + result);
		Logger.i("MyCartTask", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String result) {
		// With no listener the reply is dropped.
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
