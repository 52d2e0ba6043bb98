/*
 * Asks the server's version action for version information and returns the decrypted reply to the
 * listener. The request body is always the fixed map type=1, converted to JSON and AES-encrypted
 * before sending through ServiceAPIHttp. Any execute arguments are ignored.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class VersionTask extends BaseTask {

	final VersionTaskListener mTaskListener;
	private Context mContext;

	public VersionTask(Context context, boolean ui, VersionTaskListener listener) {
		super(context, ui);
		this.mTaskListener = listener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在获取版本信息,请稍候...");
		}
		Map<String, Object> maps = new HashMap<String, Object>();
		// The request never varies, so every call sends the same encrypted payload.
		maps.put("type", "1");
		String pars = ParamsToJSON.paramsJSON(maps);
		Logger.i("VersionTask", "原参数：" + pars);
		String encrypt = AES.encrypt(pars);
		String returns = ServiceAPIHttp.sendHttpRequest(encrypt,
				"http://app.shop-api.example/app.php?act=version", mContext);
		// Logs at info level, unlike the debug logging in the sibling tasks.
		Logger.i("VersionTask", "返回数据：" + returns);
		String s = AES.decrypt(returns);
		Logger.i("VersionTask", "返回数据解密：" + s);
		return s;
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null) {
			mTaskListener.onFinished(result);
		}
	}

	public interface VersionTaskListener {
		/**
		 * 当执行结果返回时的回调方法
		 */
		void onFinished(String result);
	}
}
