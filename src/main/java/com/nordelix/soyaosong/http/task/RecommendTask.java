/*
 * Requests data from the recommend action for one city. Only cityid is sent, as AES-encrypted
 * JSON, and the decrypted reply string is passed unparsed to the listener.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RecommendTask extends BaseTask {

	private Context mContext;

	final RecommendTaskListener mTaskListener;

	public interface RecommendTaskListener {
		void onFinished(String resParam);
	}

	public RecommendTask(Context context, boolean showUi,
                         RecommendTaskListener taskListener) {
		super(context, showUi);
		this.mTaskListener = taskListener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi)
			publishProgress("获取数据,请稍候...");
		Map<String, Object> map = new HashMap<String, Object>();
		// params needs only one element, the city id; any extra values are ignored.
		map.put("cityid", params[0]);
		Logger.i("aaa", "原参数：" + ParamsToJSON.paramsJSON(map));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=recommend", mContext);
		// The encrypted reply is logged before decryption.
		Logger.i("sss", "返回数据：" + result);
		Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String result) {
		// A null listener simply discards the reply.
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
